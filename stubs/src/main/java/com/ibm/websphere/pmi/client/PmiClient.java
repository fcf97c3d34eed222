/*
 * Plain stand-in for WebSphere (the host application server): its PMI client, serving the
 * statistics and instrumentation levels of the stand-in node (NodeData) as Cpd collections and
 * pmi.stat Stats. It also answers the operations of the node's Perf and JVM MBeans. It holds and
 * returns the node's data; sample values are computed by the caller.
 */
package com.ibm.websphere.pmi.client;

import com.ibm.websphere.management.NodeData;
import com.ibm.websphere.pmi.PmiDataInfo;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.PmiModuleConfig;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.StatDescriptor;
import com.ibm.websphere.pmi.stat.StatLevelSpec;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.StatisticImpl;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.ws.pmi.client.CpdLoadImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.management.ObjectName;

/**
 * PMI client of one node.
 */
public class PmiClient
{
	/** Statistic sets of the Perf MBean and the levels they stand for. */
	private static final String[] SETS = {"none", "basic", "extended", "all"};
	private static final int[] SET_LEVELS = {0, 1, 3, 7};

	private String errorMessage = "";
	private int errorCode;
	/** The separator of the full names of the descriptors this client gives. */
	private String separator = ",";

	/**
	 * A client of the process whose connector has the port.
	 */
	public PmiClient(String host, String port, String version, boolean remote, String connectorType) throws RemoteException
	{
		NodeData.Server s = NodeData.get().findByConnector(host, port, connectorType);
		if (s == null || !s.isRunning())
		{
			throw new RemoteException("PMI: no process listens on " + host + ":" + port);
		}
	}

	/**
	 * A client through the naming service at host:port.
	 */
	public PmiClient(String host, String port) throws RemoteException
	{
		NodeData.get();
		separator = "/";
	}

	public static PerfDescriptor createPerfDescriptor(String[] path)
	{
		return new PerfDescriptor(path, null);
	}

	public static PerfDescriptor createPerfDescriptor(String[] path, int[] dataIds)
	{
		return new PerfDescriptor(path, dataIds);
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	private PmiException fail(int code, String message)
	{
		errorCode = code;
		errorMessage = message;
		return new PmiException(message);
	}

	private NodeData.Server server(String serverName) throws PmiException
	{
		NodeData.Server s = NodeData.get().getServer(serverName);
		if (s == null || !s.isRunning())
		{
			throw fail(2, "PMI: server " + serverName + " is not running");
		}
		return s;
	}

	private NodeData.Module module(NodeData.Server s, String[] path, int from) throws PmiException
	{
		NodeData.Module m = s.pmi.child(Arrays.copyOfRange(path, from, path.length), false);
		if (m == null)
		{
			throw fail(3, "PMI: no data for " + String.join("/", path));
		}
		return m;
	}

	public CpdCollection get(PerfDescriptor pd, boolean recursive) throws PmiException
	{
		NodeData.Server s = server(pd.getServerName());
		return collection(s, module(s, pd.getPath(), 2), pd.getNodeName(), pd.getDataIds(), recursive, separator);
	}

	public CpdCollection[] gets(PerfDescriptorList list, boolean recursive) throws PmiException
	{
		PerfDescriptor[] pds = list.getDescriptors();
		CpdCollection[] cols = new CpdCollection[pds.length];
		for (int i = 0; i < pds.length; i++)
		{
			cols[i] = get(pds[i], recursive);
		}
		return cols;
	}

	public Stats getStats(String nodeName, String serverName, ObjectName on, boolean recursive) throws PmiException
	{
		// The node name is ignored in this stub; only the server name picks the process, while
		// WebSphere's client addresses the server on the named node.
		NodeData.Server s = server(serverName);
		return stats(s, mbeanModule(s, on), recursive);
	}

	public Stats getStats(String nodeName, String serverName, MBeanStatDescriptor msd, boolean recursive) throws PmiException
	{
		NodeData.Server s = server(serverName);
		return stats(s, below(s, msd), recursive);
	}

	public PmiModuleConfig getConfig(String moduleName)
	{
		for (Iterator it = NodeData.get().servers.values().iterator(); it.hasNext(); )
		{
			NodeData.Module m = (NodeData.Module) ((NodeData.Server) it.next()).pmi.children.get(moduleName);
			if (m != null)
			{
				return config(m);
			}
		}
		return null;
	}

	public PmiModuleConfig getConfig(String nodeName, String serverName, ObjectName on) throws PmiException
	{
		NodeData.Server s = server(serverName);
		return config(mbeanModule(s, on));
	}

	/**
	 * The level of the server's PMI root, then of every module and instance below it.
	 */
	public PerfLevelSpec[] getInstrumentationLevel(String nodeName, String serverName) throws PmiException
	{
		NodeData.Server s = server(serverName);
		List specs = new ArrayList();
		levels(s, s.pmi, specs);
		return (PerfLevelSpec[]) specs.toArray(new PerfLevelSpec[specs.size()]);
	}

	private static void levels(NodeData.Server s, NodeData.Module m, List specs)
	{
		String[] path = new String[m.path.length + 1];
		path[0] = "pmi";
		System.arraycopy(m.path, 0, path, 1, m.path.length);
		String sub = path.length > 1 ? path[1] : "pmi";
		for (int i = 2; i < path.length; i++)
		{
			if (path[i].startsWith(path[1] + "."))
			{
				sub = path[i];
			}
		}
		specs.add(new PerfLevelSpec(path, m.getLevel(s.pmi), sub));
		for (Iterator it = m.children.values().iterator(); it.hasNext(); )
		{
			levels(s, (NodeData.Module) it.next(), specs);
		}
	}

	public void setInstrumentationLevel(String nodeName, String serverName, PerfLevelSpec[] specs, boolean recursive) throws PmiException
	{
		NodeData.Server s = server(serverName);
		for (int i = 0; i < specs.length; i++)
		{
			String[] path = specs[i].getPath();
			setLevel(module(s, path, path.length > 0 && path[0].equals("pmi") ? 1 : 0), specs[i].getLevel(), recursive);
		}
	}

	private static void setLevel(NodeData.Module m, int level, boolean recursive)
	{
		m.level = level;
		m.enabled = null;
		for (Iterator it = m.children.values().iterator(); recursive && it.hasNext(); )
		{
			setLevel((NodeData.Module) it.next(), level, true);
		}
	}

	/**
	 * The module an MBean stands for: the server root for Server and Perf MBeans.
	 */
	private NodeData.Module mbeanModule(NodeData.Server s, ObjectName on) throws PmiException
	{
		String type = on == null ? "Server" : on.getKeyProperty("type");
		String[] modules = {"JVM", "jvmRuntimeModule", "DynaCache", "cacheModule", "ORB", "orbPerfModule", "ThreadPool", "threadPoolModule",
			"SessionManager", "servletSessionsModule", "WLMAppServer", "wlmModule"};
		for (int i = 0; i < modules.length; i += 2)
		{
			if (modules[i].equals(type))
			{
				return module(s, new String[] {modules[i + 1]}, 0);
			}
		}
		return s.pmi;
	}

	/**
	 * The module below an MBean that a path names; a path starting with a module name is taken
	 * from the server root.
	 */
	private NodeData.Module below(NodeData.Server s, MBeanStatDescriptor msd) throws PmiException
	{
		NodeData.Module base = mbeanModule(s, msd.getObjectName());
		String[] path = msd.getStatDescriptor() == null ? new String[0] : msd.getStatDescriptor().getPath();
		if (path.length > 0 && s.pmi.children.containsKey(path[0]))
		{
			base = s.pmi;
		}
		NodeData.Module m = base.child(path, false);
		if (m == null)
		{
			throw fail(3, "PMI: no data for " + String.join("/", path));
		}
		return m;
	}

	private static boolean served(NodeData.Server s, NodeData.Module m, NodeData.Stat st)
	{
		if (m.getLevel(s.pmi) <= 0)
		{
			return false;
		}
		if (m.enabled == null)
		{
			return true;
		}
		for (int i = 0; i < m.enabled.length; i++)
		{
			if (m.enabled[i] == st.id)
			{
				return true;
			}
		}
		return false;
	}

	private static CpdCollection collection(NodeData.Server s, NodeData.Module m, String nodeName, int[] ids, boolean recursive, String sep)
	{
		String[] path = new String[m.path.length + 2];
		path[0] = nodeName;
		path[1] = s.name;
		System.arraycopy(m.path, 0, path, 2, m.path.length);
		CpdCollection col = new CpdCollection(new PerfDescriptor(path, ids, sep), m.getLevel(s.pmi));
		long now = System.currentTimeMillis();
		for (Iterator it = m.stats.iterator(); it.hasNext(); )
		{
			NodeData.Stat st = (NodeData.Stat) it.next();
			boolean asked = ids == null;
			for (int i = 0; ids != null && i < ids.length; i++)
			{
				asked |= ids[i] == st.id;
			}
			if (!asked || !served(s, m, st))
			{
				continue;
			}
			CpdValue v;
			if (st.kind.equals("int"))
			{
				v = new CpdInt((int) st.value(0));
			}
			else if (st.kind.equals("double"))
			{
				v = new CpdDouble(st.value(0));
			}
			else if (st.kind.equals("time"))
			{
				v = new CpdStat((int) st.value(0), st.value(1));
			}
			else if (st.kind.equals("range"))
			{
				v = new CpdLoadImpl(st.value(0), st.value(3), now - s.started);
			}
			else
			{
				v = new CpdLong(count(s, st, now));
			}
			col.add(new CpdData(new PerfDescriptor(path, new int[] {st.id}, sep), v));
		}
		for (Iterator it = m.children.values().iterator(); recursive && it.hasNext(); )
		{
			col.add(collection(s, (NodeData.Module) it.next(), nodeName, ids, true, sep));
		}
		return col;
	}

	/**
	 * A count; an uptime counts the seconds since the process started.
	 */
	private static long count(NodeData.Server s, NodeData.Stat st, long now)
	{
		return st.kind.equals("uptime") ? (now - s.started) / 1000 : st.value(0);
	}

	private static int type(String kind)
	{
		int i = Arrays.asList(new String[] {"int", "count", "double", "time", "range"}).indexOf(kind);
		return i < 0 ? 2 : i + 1;
	}

	static Stats stats(NodeData.Server s, NodeData.Module m, boolean recursive)
	{
		int level = m.getLevel(s.pmi);
		Stats stats = new Stats(m.getName(), level);
		long now = System.currentTimeMillis();
		for (Iterator it = m.stats.iterator(); it.hasNext(); )
		{
			NodeData.Stat st = (NodeData.Stat) it.next();
			if (!served(s, m, st))
			{
				continue;
			}
			StatisticImpl stat;
			if (st.kind.equals("time"))
			{
				TimeStatisticImpl t = new TimeStatisticImpl(st.id, st.name, "MILLISECOND", "", s.started, now);
				t.set(st.value(0), st.value(1), st.value(2), st.value(3));
				stat = t;
			}
			else if (st.kind.equals("range"))
			{
				RangeStatisticImpl r = new RangeStatisticImpl(st.id, st.name, "N/A", "", s.started, now);
				r.set(st.value(1), st.value(2), st.value(0), st.value(3), s.started, now);
				stat = r;
			}
			else
			{
				CountStatisticImpl c = new CountStatisticImpl(st.id, st.name, "N/A", "", s.started, now);
				c.setCount(count(s, st, now));
				stat = c;
			}
			stat.setDataInfo(new PmiDataInfo(st.id, st.name, type(st.kind), level, ""));
			stats.add(stat);
		}
		if (recursive)
		{
			ArrayList subs = new ArrayList();
			for (Iterator it = m.children.values().iterator(); it.hasNext(); )
			{
				subs.add(stats(s, (NodeData.Module) it.next(), true));
			}
			stats.setSubStats(subs);
		}
		return stats;
	}

	private static PmiModuleConfig config(NodeData.Module m)
	{
		List infos = new ArrayList();
		List ids = new ArrayList();
		collectInfos(m, infos, ids);
		return new PmiModuleConfig(m.path.length > 0 ? m.path[0] : "server", (PmiDataInfo[]) infos.toArray(new PmiDataInfo[infos.size()]));
	}

	private static void collectInfos(NodeData.Module m, List infos, List ids)
	{
		for (Iterator it = m.stats.iterator(); it.hasNext(); )
		{
			NodeData.Stat st = (NodeData.Stat) it.next();
			if (!ids.contains(Integer.valueOf(st.id)))
			{
				ids.add(Integer.valueOf(st.id));
				infos.add(new PmiDataInfo(st.id, st.name, type(st.kind), 1, ""));
			}
		}
		for (Iterator it = m.children.values().iterator(); it.hasNext(); )
		{
			collectInfos((NodeData.Module) it.next(), infos, ids);
		}
	}

	/**
	 * The operations of a process's Perf and JVM MBeans.
	 */
	public static Object mbeanOperation(NodeData.Server s, String type, String op, Object[] params) throws Exception
	{
		PmiClient pmi = new PmiClient("", "");
		if (!s.isRunning())
		{
			throw new PmiException("PMI: server " + s.name + " is not running");
		}
		if (type.equals("JVM") && op.equals("getStats"))
		{
			return stats(s, pmi.module(s, new String[] {"jvmRuntimeModule"}, 0), false);
		}
		if (!type.equals("Perf"))
		{
			return null;
		}
		boolean recursive = params != null && params.length > 1 && Boolean.TRUE.equals(params[1]);
		if (op.equals("getStatsObject"))
		{
			NodeData.Module m = params[0] instanceof MBeanStatDescriptor ? pmi.below(s, (MBeanStatDescriptor) params[0])
				: pmi.mbeanModule(s, (ObjectName) params[0]);
			return stats(s, m, recursive);
		}
		if (op.equals("getStatsArray"))
		{
			StatDescriptor[] sds = (StatDescriptor[]) params[0];
			Stats[] out = new Stats[sds.length];
			for (int i = 0; i < sds.length; i++)
			{
				out[i] = stats(s, pmi.module(s, sds[i].getPath(), 0), recursive);
			}
			return out;
		}
		if (op.equals("getConfig"))
		{
			return params[0] instanceof ObjectName ? config(pmi.mbeanModule(s, (ObjectName) params[0])) : pmi.getConfig((String) params[0]);
		}
		if (op.equals("getStatisticSet"))
		{
			int i = Arrays.binarySearch(SET_LEVELS, s.pmi.level < 0 ? 0 : s.pmi.level);
			return i >= 0 && !customized(s.pmi) ? SETS[i] : "custom";
		}
		if (op.equals("setStatisticSet"))
		{
			int i = Arrays.asList(SETS).indexOf(((String) params[0]).toLowerCase());
			if (i >= 0)
			{
				setLevel(s.pmi, SET_LEVELS[i], true);
			}
			return null;
		}
		if (op.equals("getInstrumentationLevel"))
		{
			StatDescriptor sd = (StatDescriptor) params[0];
			List specs = new ArrayList();
			enabledSpecs(s, pmi.module(s, sd.getPath(), 0), recursive, specs);
			return specs.toArray(new StatLevelSpec[specs.size()]);
		}
		if (op.equals("setInstrumentationLevel"))
		{
			StatLevelSpec[] specs = (StatLevelSpec[]) params[0];
			for (int i = 0; i < specs.length; i++)
			{
				NodeData.Module m = pmi.module(s, specs[i].getPath(), 0);
				m.enabled = specs[i].getEnabled();
				m.level = m.enabled == null || m.enabled.length > 0 ? Math.max(m.getLevel(s.pmi), 1) : 0;
			}
			return null;
		}
		if (op.equals("savePMIConfiguration"))
		{
			// Nothing is saved in this stub; level changes stay in memory for this process only,
			// whereas WebSphere's Perf MBean persists the PMI configuration.
			return null;
		}
		throw new NoSuchMethodException("Perf MBean has no operation " + op);
	}

	private static boolean customized(NodeData.Module m)
	{
		for (Iterator it = m.children.values().iterator(); it.hasNext(); )
		{
			NodeData.Module c = (NodeData.Module) it.next();
			if (c.enabled != null || (c.level >= 0 && c.level != m.level) || customized(c))
			{
				return true;
			}
		}
		return false;
	}

	private static void enabledSpecs(NodeData.Server s, NodeData.Module m, boolean recursive, List specs)
	{
		int[] on = m.enabled;
		if (on == null)
		{
			List ids = new ArrayList();
			for (Iterator it = m.stats.iterator(); m.getLevel(s.pmi) > 0 && it.hasNext(); )
			{
				ids.add(Integer.valueOf(((NodeData.Stat) it.next()).id));
			}
			on = new int[ids.size()];
			for (int i = 0; i < on.length; i++)
			{
				on[i] = ((Integer) ids.get(i)).intValue();
			}
		}
		specs.add(new StatLevelSpec(m.path, on));
		for (Iterator it = m.children.values().iterator(); recursive && it.hasNext(); )
		{
			enabledSpecs(s, (NodeData.Module) it.next(), true, specs);
		}
	}
}
