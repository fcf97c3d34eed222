/*
 * Example, not part of the product: does the native monitoring agent's part for WebSphere 4
 * against the WebSphere stand-in (node data stubs/was/node-data-was4.txt).
 */
package com.rallanix.kwe.was4;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Calls the WebSphere 4 PMI client as the agent does and prints each result.
 * Arguments: RAS1 log file, node name, server name.
 */
public class WAS4AgentExample
{
	public static void main(String[] args) throws Exception
	{
		String log = args.length > 0 ? args[0] : "kwe-was4.log";
		String node = args.length > 1 ? args[1] : "was4node";
		String server = args.length > 2 ? args[2] : "server1";
		// getPMIClient silences the console, so results go to the stream saved here
		PrintStream out = System.out;
		try
		{
			run(out, log, node, server);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(out);
		}
	}

	private static void run(PrintStream out, String log, String node, String server) throws Exception
	{
		out.println("setRAS1LogFile: " + KWEPMIClient.setRAS1LogFile(log));
		KWEPMIClient client = KWEPMIClient.getPMIClient(900, 0, node);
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
		out.println("getContainerSample: " + client.getContainerSample(server, null));
		out.println("getTransactionSample: " + client.getTransactionSample(server, null));
		out.println("getObjectPoolSample: " + client.getObjectPoolSample(server, null));
		out.println("getEJBSample: " + client.getEJBSample(server, null, null));
		out.println("getEJBMethodSample: " + client.getEJBMethodSample(server, null, null, null));
		out.println("getDBConnectPoolSample: " + client.getDBConnectPoolSample(server, null));
		out.println("getApplicationSample: " + client.getApplicationSample(server, null));
		out.println("getServletSample: " + client.getServletSample(server, null, null));
		client.setInstruLevel(server, new String[] {"pmi", "beanModule"}, 0);
		out.println("after setInstruLevel(beanModule, 0): " + client.getContainerSample(server, null));
		client.cleanup();
	}
}
