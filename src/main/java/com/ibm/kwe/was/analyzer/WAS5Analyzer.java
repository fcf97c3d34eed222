/*
 * Checks the install and instance roots for a version 5 server and picks the directory that
 * configuration is read from. It also creates a WAS5ServerAnalyzer for each server entry on
 * request. setWASParams must run first: it hands the agent configuration and message producer to
 * the base class and sets installRoot, instanceRoot and configRoot, which getWASServerAnalyzer
 * then passes to each server analyzer.
 */
package com.ibm.kwe.was.analyzer;

import com.rallanix.kwe.was5.IKWEWAS5BootStrap;
import com.rallanix.kwe.was5.KWEWAS5ServerEntry;
import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.WASAnalyzer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;

import java.io.File;

public class WAS5Analyzer extends WASAnalyzerBase implements WASAnalyzer{
	String rasFileName;
	boolean isServerAlive;

	public WAS5Analyzer(){
		
	}
		
	public static void main(String[] args){
		
		
	}	
	public static WASAnalyzer getWAS5Analyzer(){
		return new WAS5Analyzer();
}	
	
	public boolean setWASParams(String wasInstallRoot,String wasInstanceRoot,String version,AgentConfiguration agentData,MessageProducer messageProducer) {
		
		super.setWASParams(agentData, messageProducer);
		
		installRoot=wasInstallRoot;
		instanceRoot=wasInstanceRoot;
		wasVersion=version;
		configRoot=installRoot;
		// configRoot stays at the install root unless a non-blank instance root is given; that
		// directory must exist and be a directory, otherwise a severity-1 message is produced and
		// false is returned with configRoot still on the install root.
		if(instanceRoot!=null)
		if(!instanceRoot.trim().equals("")){
			msgProducer.produce(4, "MSG_WAS5_WASINSTANCE",instanceRoot);
			File profileDir=new File(instanceRoot);
			if (!profileDir.exists()){
				msgProducer.produce(1, "MSG_INVALID_LOCATION",instanceRoot,"WASInstanceRoot");
				return false;
			}
			if (!profileDir.isDirectory()){
				msgProducer.produce(1, "MSG_LOCATION_MUST_BE_DIRECTORY","WASInstanceRoot",instanceRoot);
				return false;
			}
			configRoot = instanceRoot;
		}
		return true;
	}

	protected WASServerAnalyzer getWASServerAnalyzer(KWEWAS5ServerEntry serverEntry){
		return new WAS5ServerAnalyzer(serverEntry,installRoot,instanceRoot,agentConfigData,msgProducer);
	}

	private void analyzeBaseServers(IKWEWAS5BootStrap wasBootStrap){
	}
}
