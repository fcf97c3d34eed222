/*
 * Example, not part of the product: does the native monitoring agent's part for WebSphere 5 and 6
 * against the WebSphere stand-in (configuration tree stubs/was-config, node data
 * stubs/was/node-data.txt).
 */
package com.rallanix.kwe.was5;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Calls the WebSphere 5/6 PMI client as the agent does and prints each result.
 * Arguments: RAS1 log file, WebSphere version (5.1 or 6.0), node name, server name. The sample
 * configuration tree and node data are copied to target/was-example first (the JVM setup changes
 * the configuration), with the copy's folder as install root in its variables, and the copy
 * serves as WebSphere home and profile.
 */
public class WAS5AgentExample
{
	public static void main(String[] args) throws Exception
	{
		String log = args.length > 0 ? args[0] : "kwe-was5.log";
		String version = args.length > 1 ? args[1] : "5.1";
		String node = args.length > 2 ? args[2] : "sampleNode";
		String server = args.length > 3 ? args[3] : "server1";
		Path work = Paths.get("target", "was-example");
		copy(Paths.get("stubs", "was"), work.resolve("was"));
		copy(Paths.get("stubs", "was-config"), work.resolve("was-config"));
		System.setProperty("websphere.node.data", work.resolve("was").resolve("node-data.txt").toString());
		if (System.getProperty("candle.home") == null)
		{
			System.setProperty("candle.home", work.resolve("candle").toAbsolutePath().toString());
		}
		String home = work.resolve("was-config").resolve("profiles").resolve("AppSrv01").toString();
		String instance = home;
		// getPMIClient silences the console, so results go to the stream saved here
		PrintStream out = System.out;
		try
		{
			run(out, log, version, home, instance, node, server);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(out);
		}
	}

	private static void run(PrintStream out, String log, String version, String home, String instance, String node, String server) throws Exception
	{
		out.println("setRAS1LogFile: " + KWEPMIClient.setRAS1LogFile(log));
		KWEPMIClient client = version.startsWith("6.") ? KWEWAS6PMIClient.getWAS6PMIClient(version, 1, node, home, instance)
			: KWEPMIClient.getPMIClient(version, 1, node, home, instance);
		out.println("getAdminServer: " + client.getAdminServer());
		out.println("getWASInstances: " + client.getWASInstances());
		out.println("pingWASInstances: " + client.pingWASInstances(server));
		client.getPmiNameSpaces(server);
		ArrayList samples = client.takeSamples(server);
		for (int i = 0; i < samples.size(); i++)
		{
			out.println("takeSamples[" + i + "]: " + samples.get(i));
		}
		out.println("getAppServerSample: " + client.getAppServerSample(server));
		out.println("getDBConnectPoolSample: " + client.getDBConnectPoolSample(server, null));
		out.println("getThreadPoolSample: " + client.getThreadPoolSample(server, "WebContainer"));
		out.println("getCacheSample: " + client.getCacheSample(server));
		out.println("getInstrumentationLevels: " + client.getInstrumentationLevels(server));
		client.setInstruLevel(server, new String[] {"pmi", "beanModule"}, 0);
		client.getPmiNameSpaces(server);
		out.println("after setInstruLevel(beanModule, 0): " + client.getInstrumentationLevels(server));
		out.println("restartApps(Default*,ivt*): " + client.restartApps(server, node, "Default*,ivt*"));
		out.println("processConfigRequest: " + client.processConfigRequest(server, true, true));
		client.cleanup();
	}

	private static void copy(final Path from, final Path to) throws IOException
	{
		Files.walk(from).forEach(p -> {
			try
			{
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
				{
					Files.createDirectories(t);
				}
				else if (t.endsWith("variables.xml"))
				{
					// the install root, written into the copy's variables as an installer writes it
					Files.write(t, new String(Files.readAllBytes(p), "UTF-8").replace("/opt/WebSphere/AppServer", to.toAbsolutePath().toString()).getBytes("UTF-8"));
				}
				else
				{
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			catch (IOException ex)
			{
				throw new UncheckedIOException(ex);
			}
		});
	}
}
