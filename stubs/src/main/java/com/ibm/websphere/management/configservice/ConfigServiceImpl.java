/*
 * Stand-in for WebSphere (the host, not rebuilt): the configuration service over the XML files of
 * a configuration tree (the folder holding cells/). An object is an element of a document, named
 * by its document id (cells/<cell>/nodes/<node>/servers/<server>|server.xml) and its xmi:id; its
 * type is its xmi:type, else the part of its xmi:id before the last '_' (JavaVirtualMachine_1).
 * Attributes are XML attributes (true/false read as Boolean) or, for lists, repeated child
 * elements. A session works on its own copies of the documents and save() writes them back.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigServiceImpl implements ConfigService
{
	static final String DOMAIN = "WebSphere";
	static final String TYPE = "_Websphere_Config_Data_Type";
	static final String ID = "_Websphere_Config_Data_Id";
	private static final String XMI = "http://www.omg.org/XMI";

	private final File configRoot;
	private final String cellName;
	/** Session to its documents: document id to copy. */
	private final Map sessions = new HashMap();

	/** A document read by a session: its file, text as read, and working copy. */
	private static class Doc
	{
		File file;
		byte[] read;
		Document dom;
		boolean changed;
	}

	public ConfigServiceImpl(File configRoot, String cellName)
	{
		this.configRoot = configRoot;
		this.cellName = cellName;
	}

	/**
	 * Only the Node and Server parts of the path are read, and any other part, such as Cell, is
	 * skipped. A path that lacks either part resolves to an empty array, as does a server whose
	 * server.xml is missing. WebSphere's resolve also handles paths to other object types.
	 */
	public ObjectName[] resolve(Session session, String containmentPath) throws ConfigServiceException
	{
		String node = null;
		String server = null;
		String[] parts = containmentPath.split(":");
		for (int i = 0; i < parts.length; i++)
		{
			String[] kv = parts[i].split("=", 2);
			if (kv[0].equals("Node"))
			{
				node = kv[1];
			}
			else if (kv[0].equals("Server"))
			{
				server = kv[1];
			}
		}
		String docId = "cells/" + cellName + "/nodes/" + node + "/servers/" + server + "|server.xml";
		if (node == null || server == null || !new File(configRoot, docId.replace('|', '/')).isFile())
		{
			return new ObjectName[0];
		}
		return new ObjectName[] {name(docId, doc(session, docId).dom.getDocumentElement())};
	}

	/**
	 * The QueryExp argument is ignored here, so every element of the pattern's type in the scope's
	 * one document comes back, the document root included.
	 */
	public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
		throws ConfigServiceException
	{
		String docId = id(scope)[0];
		String type = pattern.getKeyProperty(TYPE);
		Element root = doc(session, docId).dom.getDocumentElement();
		List found = new ArrayList();
		if (type.equals(type(root)))
		{
			found.add(name(docId, root));
		}
		NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			if (type.equals(type((Element) all.item(i))))
			{
				found.add(name(docId, (Element) all.item(i)));
			}
		}
		return (ObjectName[]) found.toArray(new ObjectName[found.size()]);
	}

	public Object getAttribute(Session session, ObjectName object, String name) throws ConfigServiceException
	{
		Element e = element(session, object);
		List items = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && name.equals(n.getLocalName()))
			{
				if (items == null)
				{
					items = new ArrayList();
				}
				items.add(n.getTextContent().trim());
			}
		}
		if (items != null || !e.hasAttribute(name))
		{
			return items;
		}
		String value = e.getAttribute(name);
		return value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value;
	}

	public void setAttributes(Session session, ObjectName object, AttributeList attributes) throws ConfigServiceException
	{
		Element e = element(session, object);
		for (Iterator it = attributes.iterator(); it.hasNext();)
		{
			Attribute a = (Attribute) it.next();
			if (a.getValue() instanceof List)
			{
				for (Node n = e.getFirstChild(); n != null;)
				{
					Node next = n.getNextSibling();
					if (n instanceof Element && a.getName().equals(n.getLocalName()))
					{
						e.removeChild(n);
					}
					n = next;
				}
				for (Iterator v = ((List) a.getValue()).iterator(); v.hasNext();)
				{
					e.appendChild(e.getOwnerDocument().createElement(a.getName())).setTextContent(String.valueOf(v.next()));
				}
			}
			else if (a.getValue() == null)
			{
				e.removeAttribute(a.getName());
			}
			else
			{
				e.setAttribute(a.getName(), String.valueOf(a.getValue()));
			}
		}
		doc(session, id(object)[0]).changed = true;
	}

	public Map getConflictDocuments(Session session) throws ConfigServiceException
	{
		Map conflicts = new LinkedHashMap();
		Map docs = docs(session);
		for (Iterator it = docs.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			Doc d = (Doc) entry.getValue();
			if (d.changed && !java.util.Arrays.equals(d.read, read(d.file)))
			{
				conflicts.put(entry.getKey(), "changed by another session");
			}
		}
		return conflicts;
	}

	public void save(Session session, boolean overwriteOnConflict) throws ConfigServiceException
	{
		if (!overwriteOnConflict && !getConflictDocuments(session).isEmpty())
		{
			throw new ConfigServiceException("conflicting documents: " + getConflictDocuments(session).keySet());
		}
		try
		{
			for (Iterator it = docs(session).values().iterator(); it.hasNext();)
			{
				Doc d = (Doc) it.next();
				if (d.changed)
				{
					TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d.dom), new StreamResult(d.file));
				}
			}
		}
		catch (Exception e)
		{
			throw new ConfigServiceException("cannot save", e);
		}
		sessions.remove(session);
	}

	public void discard(Session session)
	{
		sessions.remove(session);
	}

	private Map docs(Session session)
	{
		Map docs = (Map) sessions.get(session);
		if (docs == null)
		{
			docs = new LinkedHashMap();
			sessions.put(session, docs);
		}
		return docs;
	}

	private Doc doc(Session session, String docId) throws ConfigServiceException
	{
		Doc d = (Doc) docs(session).get(docId);
		if (d == null)
		{
			d = new Doc();
			d.file = new File(configRoot, docId.replace('|', '/'));
			d.read = read(d.file);
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				d.dom = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(d.read));
			}
			catch (Exception e)
			{
				throw new ConfigServiceException("cannot read " + docId, e);
			}
			docs(session).put(docId, d);
		}
		return d;
	}

	private static byte[] read(File file) throws ConfigServiceException
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (java.io.IOException e)
		{
			throw new ConfigServiceException("cannot read " + file, e);
		}
	}

	private Element element(Session session, ObjectName object) throws ConfigServiceException
	{
		String[] id = id(object);
		Element root = doc(session, id[0]).dom.getDocumentElement();
		NodeList all = root.getElementsByTagName("*");
		for (int i = -1; i < all.getLength(); i++)
		{
			Element e = i < 0 ? root : (Element) all.item(i);
			if (id[1].equals(e.getAttributeNS(XMI, "id")))
			{
				return e;
			}
		}
		throw new ConfigServiceException("no object " + object);
	}

	/** Document id and xmi:id of an object name. */
	private static String[] id(ObjectName object)
	{
		String id = ObjectName.unquote(object.getKeyProperty(ID));
		return new String[] {id.substring(0, id.indexOf('#')), id.substring(id.indexOf('#') + 1)};
	}

	private static String type(Element e)
	{
		String type = e.getAttributeNS(XMI, "type");
		String id = e.getAttributeNS(XMI, "id");
		if (type.length() > 0)
		{
			return type.substring(type.indexOf(':') + 1);
		}
		return id.lastIndexOf('_') > 0 ? id.substring(0, id.lastIndexOf('_')) : e.getLocalName();
	}

	private static ObjectName name(String docId, Element e) throws ConfigServiceException
	{
		try
		{
			return ConfigServiceHelper.createObjectName(docId + "#" + e.getAttributeNS(XMI, "id"), type(e));
		}
		catch (javax.management.MalformedObjectNameException x)
		{
			throw new ConfigServiceException("bad name", x);
		}
	}
}
