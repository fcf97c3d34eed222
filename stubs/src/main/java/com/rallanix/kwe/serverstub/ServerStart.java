/*
 * Stand-in for the host application server's part in the instrumented JVM: a class loader built on
 * the enabler (Candle_WA_Enabler) defines the sample application (package sampleapp), whose
 * SampleServer.start() the control file maps to the collector's start-complete exit, then serves
 * a request every quarter second for the given number of seconds (default 10).
 *
 * java -Dcom.rallanix.kwe.instrument.control_file=... -Dcom.rallanix.kwe.instrument.agent_parms=...
 *      -Djava.library.path=target/native com.rallanix.kwe.serverstub.ServerStart [SECONDS]
 */
package com.rallanix.kwe.serverstub;

import com.rallanix.kwe.classloader.Candle_WA_Enabler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;

public class ServerStart extends Candle_WA_Enabler
{
	public ServerStart()
	{
		super(ServerStart.class.getClassLoader());
	}

	/**
	 * The sample application's classes are defined here; the rest goes to the parent.
	 */
	protected synchronized Class loadClass(String _Name, boolean _Resolve) throws ClassNotFoundException
	{
		if (!_Name.startsWith("sampleapp."))
			return super.loadClass(_Name, _Resolve);
		Class Loaded = findLoadedClass(_Name);
		return Loaded != null ? Loaded : findClass(_Name);
	}

	/**
	 * Reads the class file from the parent's class path. The sample is compiled with --release 8
	 * and no lambdas; its version (bytes 6-7) is lowered to 50, as the instrumenter needs.
	 */
	protected Class findClass(String _Name) throws ClassNotFoundException
	{
		URL Location = getParent().getResource(_Name.replace('.', '/') + ".class");
		if (Location == null)
			throw new ClassNotFoundException(_Name);
		try
		{
			InputStream In = Location.openStream();
			ByteArrayOutputStream Image = new ByteArrayOutputStream();
			byte[] Buffer = new byte[4096];
			for (int n = In.read(Buffer); n > 0; n = In.read(Buffer))
				Image.write(Buffer, 0, n);
			In.close();
			byte[] Bytes = Image.toByteArray();
			Bytes[6] = 0;
			Bytes[7] = 50;
			return defineClass(_Name, Bytes, 0, Bytes.length, new CodeSource(Location, (Certificate[]) null));
		}
		catch (IOException _Ex)
		{
			throw new ClassNotFoundException(_Name, _Ex);
		}
	}

	/**
	 * Loads the sample server through this loader and starts it.
	 */
	public Object startServer() throws Exception
	{
		Object Server = loadClass("sampleapp.SampleServer").newInstance();
		Server.getClass().getMethod("start").invoke(Server);
		return Server;
	}

	/**
	 * Serves one request of the started sample server.
	 */
	public static String request(Object _Server, String _Item, int _Quantity) throws Exception
	{
		return (String) _Server.getClass().getMethod("handle", String.class, int.class)
			.invoke(_Server, _Item, Integer.valueOf(_Quantity));
	}

	public static void main(String[] args) throws Exception
	{
		long End = System.currentTimeMillis() + 1000L * (args.length > 0 ? Integer.parseInt(args[0]) : 10);
		Object Server = new ServerStart().startServer();
		System.out.println("Sample server started");
		for (int i = 1; System.currentTimeMillis() < End; i++)
		{
			System.out.println(request(Server, i % 2 == 0 ? "book" : "pen", i % 5 + 1));
			Thread.sleep(250);
		}
	}
}
