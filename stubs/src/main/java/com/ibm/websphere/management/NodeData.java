/*
 * Plain stand-in for WebSphere (the host application server): the in-memory node that the JMX,
 * PMI and admin stand-ins serve. Cell, node, servers, connector ports and clusters are read from
 * the sample configuration tree (serverindex.xml, cluster.xml); each process's runtime side
 * (state, pid, start time, applications, PMI modules and statistics, instrumentation levels) from
 * a small node data file. It holds and returns that data and nothing more; as on a running node,
 * each running server of the tree has its {@code <server>.pid} file in its log folder.
 */
package com.ibm.websphere.management;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The node data. The file is named by the system property {@code websphere.node.data}
 * (default {@code stubs/was/node-data.txt}). Its lines, fields split by blanks, '#' after a blank starts a comment:
 * <pre>
 * config  PATH                         configuration tree (the folder holding cells/), relative to the file
 * cell    NAME / node NAME / host NAME when no configuration tree says them
 * server  NAME key=value ...           type, state, pid, started (millis or yyyy-MM-dd'T'HH:mm:ss), soap, rmi,
 *                                      cluster, weight, apps=a,b (running) and any other key (kept in props)
 * stat    SERVER PATH ID [NAME] KIND VALUE...  PATH = module&gt;instance&gt;..., KIND and values:
 *                                      count N | int N | double N | time COUNT TOTAL MIN MAX
 *                                      | range CURRENT LOW HIGH INTEGRAL | uptime (seconds since start)
 * level   SERVER PATH LEVEL            instrumentation level of a module path (0 none .. 7 max)
 * datasource NAME MAXPOOLSIZE          a data source and the maximum size of its connection pool
 * </pre>
 */
public class NodeData
{
	public static final String PROPERTY = "websphere.node.data";

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	private static final List KINDS = Arrays.asList(new String[] {"count", "int", "double", "time", "range", "uptime"});

	private static NodeData current;

	public final File file;
	public File configRoot;
	public String cellName = "";
	public String nodeName = "";
	public String hostName = "localhost";
	/** Process name to process, in file order. */
	public final LinkedHashMap servers = new LinkedHashMap();
	/** Data source name to Integer maximum pool size, in file order. */
	public final LinkedHashMap dataSources = new LinkedHashMap();

	/**
	 * One process of the node: its configuration and runtime data.
	 */
	public static class Server
	{
		public final String name;
		public String type = "APPLICATION_SERVER";
		public String nodeName;
		public String host;
		public String soapPort;
		public String rmiPort;
		public String state = "STOPPED";
		public String pid = "";
		public long started;
		public String cluster;
		public int weight = 2;
		/** Application name to Boolean running. */
		public final LinkedHashMap apps = new LinkedHashMap();
		public final Properties props = new Properties();
		/** The PMI tree; its children are the modules. */
		public final Module pmi = new Module(new String[0]);

		Server(String name)
		{
			this.name = name;
		}

		public boolean isRunning()
		{
			return "STARTED".equals(state);
		}
	}

	/**
	 * A PMI module or one of its instances: a path, a level, statistics and children.
	 */
	public static class Module
	{
		public final String[] path;
		public int level = -1;
		/** Ids of the statistics enabled one by one (null: all, as the level says). */
		public int[] enabled;
		public final List stats = new ArrayList();
		public final LinkedHashMap children = new LinkedHashMap();

		Module(String[] path)
		{
			this.path = path;
		}

		public String getName()
		{
			return path.length == 0 ? "server" : path[path.length - 1];
		}

		/**
		 * The module at a path below this one, made when absent.
		 */
		public Module child(String[] sub, boolean create)
		{
			Module m = this;
			for (int i = 0; i < sub.length && m != null; i++)
			{
				Module next = (Module) m.children.get(sub[i]);
				if (next == null && create)
				{
					String[] p = Arrays.copyOf(m.path, m.path.length + 1);
					p[p.length - 1] = sub[i];
					next = new Module(p);
					m.children.put(sub[i], next);
				}
				m = next;
			}
			return m;
		}

		/**
		 * Level of this module, inherited from the nearest parent that has one.
		 */
		public int getLevel(Module root)
		{
			int lvl = 0;
			Module m = root;
			for (int i = 0; i <= path.length && m != null; i++)
			{
				if (m.level >= 0)
				{
					lvl = m.level;
				}
				m = i < path.length ? (Module) m.children.get(path[i]) : null;
			}
			return lvl;
		}
	}

	/**
	 * One statistic: data id, kind and the values the kind names.
	 */
	public static class Stat
	{
		public final int id;
		public final String name;
		public final String kind;
		public final long[] values;

		Stat(int id, String name, String kind, long[] values)
		{
			this.id = id;
			this.name = name;
			this.kind = kind;
			this.values = values;
		}

		public long value(int i)
		{
			return i < values.length ? values[i] : 0;
		}
	}

	private NodeData(File file)
	{
		this.file = file;
	}

	/**
	 * The node named by the system property, read once.
	 */
	public static synchronized NodeData get()
	{
		if (current == null)
		{
			current = load(new File(System.getProperty(PROPERTY, "stubs/was/node-data.txt")));
		}
		return current;
	}

	/**
	 * Forget the node read so far: the next get() reads the file again.
	 */
	public static synchronized void reset()
	{
		current = null;
		NodeMBean.reset();
	}

	public static NodeData load(File file)
	{
		NodeData node = new NodeData(file);
		try
		{
			node.read();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("cannot read node data " + file + ": " + ex, ex);
		}
		return node;
	}

	public Server getServer(String name)
	{
		return (Server) servers.get(name);
	}

	/**
	 * The process whose SOAP or RMI connector has the port (the host is not compared: the sample
	 * node is local).
	 */
	public Server findByConnector(String host, String port, String type)
	{
		for (Iterator it = servers.values().iterator(); it.hasNext(); )
		{
			Server s = (Server) it.next();
			String p = "RMI".equalsIgnoreCase(type) ? s.rmiPort : s.soapPort;
			if (port != null && port.equals(p))
			{
				return s;
			}
		}
		return null;
	}

	private Server server(String name)
	{
		Server s = getServer(name);
		if (s == null)
		{
			s = new Server(name);
			s.nodeName = nodeName;
			s.host = hostName;
			servers.put(name, s);
		}
		return s;
	}

	private void read() throws Exception
	{
		BufferedReader in = new BufferedReader(new FileReader(file));
		List lines = new ArrayList();
		try
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				// a comment starts with '#' after a blank: names (app#module.war) hold '#' too
				String[] f = line.replaceAll("(^|\\s)#.*", "").trim().split("\\s+");
				if (f[0].length() > 0)
				{
					lines.add(f);
				}
			}
		}
		finally
		{
			in.close();
		}
		for (Iterator it = lines.iterator(); it.hasNext(); )
		{
			String[] f = (String[]) it.next();
			if (f[0].equals("config"))
			{
				configRoot = new File(file.getAbsoluteFile().getParentFile(), f[1]);
			}
			else if (f[0].equals("cell"))
			{
				cellName = f[1];
			}
			else if (f[0].equals("node"))
			{
				nodeName = f[1];
			}
			else if (f[0].equals("host"))
			{
				hostName = f[1];
			}
		}
		readConfig();
		for (Iterator it = lines.iterator(); it.hasNext(); )
		{
			String[] f = (String[]) it.next();
			if (f[0].equals("server"))
			{
				readServer(server(f[1]), f);
			}
			else if (f[0].equals("stat"))
			{
				// NAME may be left out: the statistic is then named by its module and id
				int k = KINDS.contains(f[4]) ? 4 : 5;
				String[] path = f[2].split(">");
				long[] v = new long[f.length - k - 1];
				for (int i = 0; i < v.length; i++)
				{
					v[i] = Long.parseLong(f[i + k + 1]);
				}
				String name = k == 5 ? f[4] : path[0] + "." + f[3];
				server(f[1]).pmi.child(path, true).stats.add(new Stat(Integer.parseInt(f[3]), name, f[k], v));
			}
			else if (f[0].equals("datasource"))
			{
				dataSources.put(f[1], Integer.valueOf(f[2]));
			}
			else if (f[0].equals("level"))
			{
				Server s = server(f[1]);
				Module m = f[2].equals("*") ? s.pmi : s.pmi.child(f[2].split(">"), true);
				m.level = Integer.parseInt(f[3]);
			}
		}
		writePidFiles();
	}

	/**
	 * Writes the pid of each running server of the node's tree into LOG_ROOT/SERVER/SERVER.pid,
	 * LOG_ROOT resolved from the node's variables.xml, when the folder holding LOG_ROOT exists.
	 */
	private void writePidFiles() throws Exception
	{
		File nodeDir = new File(configRoot, "cells/" + cellName + "/nodes/" + nodeName);
		if (configRoot == null || !new File(nodeDir, "variables.xml").isFile())
		{
			return;
		}
		Properties vars = new Properties();
		NodeList entries = parse(new File(nodeDir, "variables.xml")).getElementsByTagName("entries");
		for (int i = 0; i < entries.getLength(); i++)
		{
			Element e = (Element) entries.item(i);
			vars.setProperty(e.getAttribute("symbolicName"), e.getAttribute("value"));
		}
		String root = "${LOG_ROOT}";
		for (Matcher m; (m = VARIABLE.matcher(root)).find() && vars.containsKey(m.group(1)); )
		{
			root = root.substring(0, m.start()) + vars.getProperty(m.group(1)) + root.substring(m.end());
		}
		File logRoot = new File(root);
		for (Iterator it = servers.values().iterator(); it.hasNext(); )
		{
			Server s = (Server) it.next();
			File dir = new File(logRoot, s.name);
			if (s.isRunning() && new File(nodeDir, "servers/" + s.name).isDirectory()
				&& logRoot.getAbsoluteFile().getParentFile().isDirectory() && (dir.isDirectory() || dir.mkdirs()))
			{
				FileWriter out = new FileWriter(new File(dir, s.name + ".pid"));
				out.write(s.pid + "\n");
				out.close();
			}
		}
	}

	private void readServer(Server s, String[] f) throws Exception
	{
		for (int i = 2; i < f.length; i++)
		{
			int eq = f[i].indexOf('=');
			String key = f[i].substring(0, eq);
			String value = f[i].substring(eq + 1);
			if (key.equals("type"))
			{
				s.type = value;
			}
			else if (key.equals("state"))
			{
				s.state = value;
			}
			else if (key.equals("pid"))
			{
				s.pid = value;
			}
			else if (key.equals("started"))
			{
				s.started = value.indexOf('T') > 0 ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value).getTime() : Long.parseLong(value);
			}
			else if (key.equals("soap"))
			{
				s.soapPort = value;
			}
			else if (key.equals("rmi"))
			{
				s.rmiPort = value;
			}
			else if (key.equals("cluster"))
			{
				s.cluster = value;
			}
			else if (key.equals("weight"))
			{
				s.weight = Integer.parseInt(value);
			}
			else if (key.equals("apps"))
			{
				String[] apps = value.split(",");
				for (int a = 0; a < apps.length; a++)
				{
					s.apps.put(apps[a], Boolean.TRUE);
				}
			}
			else
			{
				s.props.setProperty(key, value);
			}
		}
	}

	/**
	 * Servers, types and connector ports from every serverindex.xml of the cell; cluster members
	 * and weights from every cluster.xml.
	 */
	private void readConfig() throws Exception
	{
		if (configRoot == null)
		{
			return;
		}
		File cells = new File(configRoot, "cells");
		File[] cellDirs = cells.listFiles();
		if (cellDirs == null)
		{
			return;
		}
		File cell = cellDirs[0];
		for (int i = 0; i < cellDirs.length; i++)
		{
			if (cellDirs[i].getName().equals(cellName))
			{
				cell = cellDirs[i];
			}
		}
		cellName = cell.getName();
		File[] nodes = new File(cell, "nodes").listFiles();
		for (int n = 0; nodes != null && n < nodes.length; n++)
		{
			File index = new File(nodes[n], "serverindex.xml");
			if (!index.isFile())
			{
				continue;
			}
			if (nodeName.length() == 0)
			{
				nodeName = nodes[n].getName();
			}
			Element root = parse(index);
			String host = root.getAttribute("hostName");
			NodeList entries = root.getElementsByTagName("serverEntries");
			for (int e = 0; e < entries.getLength(); e++)
			{
				Element entry = (Element) entries.item(e);
				Server s = server(entry.getAttribute("serverName"));
				s.nodeName = nodes[n].getName();
				s.type = entry.getAttribute("serverType");
				if (host.length() > 0)
				{
					s.host = host;
				}
				NodeList eps = entry.getElementsByTagName("specialEndpoints");
				for (int p = 0; p < eps.getLength(); p++)
				{
					Element ep = (Element) eps.item(p);
					NodeList pts = ep.getElementsByTagName("endPoint");
					String port = pts.getLength() > 0 ? ((Element) pts.item(0)).getAttribute("port") : null;
					if (ep.getAttribute("endPointName").equals("SOAP_CONNECTOR_ADDRESS"))
					{
						s.soapPort = port;
					}
					else if (ep.getAttribute("endPointName").equals("BOOTSTRAP_ADDRESS"))
					{
						s.rmiPort = port;
					}
				}
			}
		}
		File[] clusters = new File(cell, "clusters").listFiles();
		for (int c = 0; clusters != null && c < clusters.length; c++)
		{
			File xml = new File(clusters[c], "cluster.xml");
			if (!xml.isFile())
			{
				continue;
			}
			NodeList members = parse(xml).getElementsByTagName("members");
			for (int m = 0; m < members.getLength(); m++)
			{
				Element member = (Element) members.item(m);
				Server s = server(member.getAttribute("memberName"));
				s.cluster = clusters[c].getName();
				if (member.getAttribute("weight").length() > 0)
				{
					s.weight = Integer.parseInt(member.getAttribute("weight"));
				}
			}
		}
	}

	private static Element parse(File xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		return f.newDocumentBuilder().parse(xml).getDocumentElement();
	}
}
