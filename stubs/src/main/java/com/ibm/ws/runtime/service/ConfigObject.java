/*
 * Part of the WebSphere stand-in (the host, not rebuilt): one element of a configuration document
 * seen as a model object. A getter getFoo(), isFoo() or getValueFoo() reads feature foo: the
 * attribute foo (a string, number or boolean; for a model type, the xmi:id of the element it
 * refers to), else the child element(s) foo. The model type of an element is the one its xmi:type
 * names, else the one its tag names (roots), else the type the getter returns or lists.
 */
package com.ibm.ws.runtime.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ConfigObject implements InvocationHandler
{
	private static final String XMI = "http://www.omg.org/XMI";
	private static final String M = "com.ibm.websphere.models.config.";
	private static final String R = "com.ibm.ejs.models.base.resources.";
	private static final String[] TYPES = {
		M + "process.Server", M + "process.StreamRedirect", M + "process.ThreadPool",
		M + "processexec.ProcessDef", M + "processexec.OutputRedirect", M + "adminservice.AdminService",
		M + "adminservice.JMXConnector", M + "adminservice.RMIConnector", M + "applicationserver.ApplicationServer",
		M + "applicationserver.ejbcontainer.EJBContainer",
		M + "applicationserver.ejbcontainer.messagelistener.MessageListenerService",
		M + "applicationserver.webcontainer.WebContainer", M + "orb.ObjectRequestBroker",
		M + "threadpoolmanager.ThreadPoolManager", M + "hamanagerservice.HAManagerService", M + "ipc.EndPoint",
		M + "serverindex.ServerIndex", M + "serverindex.ServerEntry", M + "serverindex.NamedEndPoint",
		M + "security.Security", M + "security.UserRegistry", M + "topology.cell.Cell",
		M + "topology.cluster.ServerCluster", M + "topology.cluster.ClusterMember", M + "variables.VariableMap",
		M + "variables.VariableSubstitutionEntry", R + "J2EEResourceProvider", R + "J2EEResourceFactory",
		R + "ConnectionFactory", R + "ConnectionPool", R + "jdbc.WAS40DataSource", R + "jdbc.WAS40ConnectionPool"};
	/** Document types that stand as one of the model types above. */
	private static final String[][] ALIASES = {
		{"JavaProcessDef", "ProcessDef"}, {"SOAPConnector", "JMXConnector"}, {"JDBCProvider", "J2EEResourceProvider"},
		{"JMSProvider", "J2EEResourceProvider"}, {"DataSource", "ConnectionFactory"},
		{"JMSConnectionFactory", "ConnectionFactory"}, {"LocalOSUserRegistry", "UserRegistry"},
		{"LDAPUserRegistry", "UserRegistry"}, {"CustomUserRegistry", "UserRegistry"}};
	private static final Map<String, Class<?>> byName = new HashMap<String, Class<?>>();

	static
	{
		try
		{
			for (String type : TYPES)
			{
				Class<?> c = Class.forName(type);
				byName.put(c.getSimpleName(), c);
			}
			for (String[] alias : ALIASES)
			{
				byName.put(alias[0], byName.get(alias[1]));
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Element element;

	private ConfigObject(Element element)
	{
		this.element = element;
	}

	/**
	 * Makes the model object of an element; fallback is the type used when the document names
	 * none (null: a plain Object).
	 */
	static Object create(Element element, Class<?> fallback)
	{
		String type = element.getAttributeNS(XMI, "type");
		Class<?> c = byName.get(type.length() > 0 ? type.substring(type.indexOf(':') + 1) : element.getLocalName());
		if (c == null)
		{
			c = fallback;
		}
		Class<?>[] interfaces = c == null || !c.isInterface() ? new Class<?>[0] : new Class<?>[] {c};
		return Proxy.newProxyInstance(ConfigObject.class.getClassLoader(), interfaces, new ConfigObject(element));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception
	{
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class)
		{
			if (name.equals("equals"))
			{
				return Boolean.valueOf(proxy == args[0]);
			}
			return name.equals("hashCode") ? (Object) Integer.valueOf(element.hashCode())
				: element.getLocalName() + " " + element.getAttributeNS(XMI, "id");
		}
		// Only a get or is prefix is stripped, so a setter such as setFoo looks up an attribute
		// named setFoo, which is normally absent, and then returns without storing anything. EMF
		// model objects differ here: their setters change the feature.
		String feature = name.replaceFirst("^(get|is)(Value(?=[A-Z])|String(?=[A-Z]))?", "");
		feature = Character.toLowerCase(feature.charAt(0)) + feature.substring(1);
		Class<?> type = method.getReturnType();
		String value = element.hasAttribute(feature) ? element.getAttribute(feature) : null;
		if (List.class.isAssignableFrom(type))
		{
			Class<?> itemType = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
			// Each call builds a new list from the current child elements, so items added to it
			// are not kept. EMF differs here: its list getter returns the same live list on every
			// call.
			ConfigList list = new ConfigList();
			for (Element child : children(feature))
			{
				list.add(create(child, itemType));
			}
			return list;
		}
		if (type == String.class)
		{
			return value;
		}
		if (type == boolean.class || type == Boolean.class)
		{
			return value == null && type == Boolean.class ? null : Boolean.valueOf(value);
		}
		if (type == int.class || type == Integer.class)
		{
			return value == null ? (type == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(value.trim());
		}
		if (!type.isInterface())
		{
			return value == null ? null : type.getConstructor(String.class).newInstance(value);
		}
		List<Element> children = children(feature);
		Element target = children.isEmpty() ? null : children.get(0);
		if (target == null && value != null)
		{
			target = byId(element.getOwnerDocument().getDocumentElement(), value);
		}
		return target == null ? null : create(target, type);
	}

	private List<Element> children(String tag)
	{
		List<Element> found = new java.util.ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && tag.equals(n.getLocalName()))
			{
				found.add((Element) n);
			}
		}
		return found;
	}

	private static Element byId(Element from, String id)
	{
		if (id.equals(from.getAttributeNS(XMI, "id")))
		{
			return from;
		}
		NodeList all = from.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element e = (Element) all.item(i);
			if (id.equals(e.getAttributeNS(XMI, "id")))
			{
				return e;
			}
		}
		return null;
	}
}
