/*
 * Plain stand-in for WebSphere (the host), WebSphere 4 admin side: not the product's code. The
 * naming service of a node, serving the homes of the stand-in's admin repository.
 */
package com.ibm.websphere.naming;

import com.ibm.ejs.sm.beans.AdminRepository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives a context for the provider URL iiop://host:port whose lookup(String) returns the homes
 * of the node served at that host; other context operations are not supported.
 */
public class WsnInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable environment) throws NamingException
	{
		Object url = environment.get(Context.PROVIDER_URL);
		if (url == null)
		{
			throw new NamingException("no provider URL");
		}
		final AdminRepository repository = AdminRepository.forHost(URI.create(url.toString()).getHost());
		InvocationHandler handler = new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				if (method.getName().equals("lookup") && args[0] instanceof String)
				{
					return repository.lookup((String) args[0]);
				}
				if (method.getName().equals("close"))
				{
					return null;
				}
				if (method.getName().equals("toString"))
				{
					return "naming context of " + url;
				}
				throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, handler);
	}
}
