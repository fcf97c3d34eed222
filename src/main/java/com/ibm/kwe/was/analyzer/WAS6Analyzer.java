/*
 * Prepares analysis for a version 6 server, which requires a profile directory. setWASParams
 * checks that directory, makes it the configuration root and publishes both roots as system
 * properties. After that, getWASServerAnalyzer builds a WAS6ServerAnalyzer that receives this
 * analyzer itself rather than individual roots.
 */
package com.ibm.kwe.was.analyzer;

import com.rallanix.kwe.was5.KWEWAS5ServerEntry;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.WASAnalyzer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;

import java.io.File;

public class WAS6Analyzer extends WASAnalyzerBase implements WASAnalyzer{
	boolean isServerAlive;

	public WAS6Analyzer()
	{
		
	}
		
	public static void main(String[] args)
	{
		
		
	}	
	public static WASAnalyzer getWAS6Analyzer()
	{
		return new WAS6Analyzer();
	}	
	
	public boolean setWASParams(String wasInstallRoot,String wasInstanceRoot,String version,AgentConfiguration agentData,MessageProducer messageProducer)
	{
		super.setWASParams(agentData, messageProducer);
		installRoot=wasInstallRoot;
		instanceRoot=wasInstanceRoot;
		wasVersion=version;
		agentConfigData=agentData;
		// Unlike the version 5 analyzer there is no fallback to the install root: a null or blank
		// instance root is rejected with a severity-1 message.
		if(instanceRoot==null || instanceRoot.trim().equals(""))
		{
			msgProducer.produce(1, "MSG_MISSING_PROFILE",wasVersion);
			return false;
		}
		configRoot=instanceRoot;
		File profileDir=new File(instanceRoot);
		if (!profileDir.exists())
		{
			msgProducer.produce(1, "MSG_INVALID_LOCATION",instanceRoot,"WASInstanceRoot");
			return false;
		}
		if (!profileDir.isDirectory())
		{
			msgProducer.produce(1, "MSG_LOCATION_MUST_BE_DIRECTORY","WASInstanceRoot",instanceRoot);
			return false;
		}
		// Set only after every check passes; these are process-wide properties, and
		// System.setProperty throws NullPointerException if installRoot is null.
		System.setProperty("was.install.root", installRoot);
		System.setProperty("user.install.root", configRoot);

		return true;
	}
	
	protected WASServerAnalyzer getWASServerAnalyzer(KWEWAS5ServerEntry serverEntry)
	{
		return new WAS6ServerAnalyzer(serverEntry,this,msgProducer);

		
	}



}
