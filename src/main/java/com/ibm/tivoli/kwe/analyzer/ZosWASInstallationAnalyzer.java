/*
 * Finds z/OS WebSphere application servers under the configured roots and launches the WAS
 * analyzer for each. analyze(AgentConfiguration) splits the root list and passes each root to
 * analyzeServersForRoot. That method picks out server directories and reads each one's was.env
 * through parseWasEnv into the shared fields wasHome, wasInstanceRoot, serverType and
 * serverSystemName. For an AppServer entry it then calls analyze(home, instanceRoot). The java
 * path and classpath overrides build on inherited state such as wasInstallRoot, candleRoot and
 * pathDelim.
 */
package com.ibm.tivoli.kwe.analyzer;

import com.ibm.tivoli.kwe.MessageProducer;
import com.ibm.tivoli.kwe.configfile.AgentConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class ZosWASInstallationAnalyzer extends InstallationAnalyzerBase 
{ 
	private String wasHome; 
	private String wasInstanceRoot; 
	private String serverType; 
	private String serverSystemName;
	private boolean childProcess=false;

	public void setData(MessageProducer messageProducer)
	{		
		super.setData(messageProducer);		
	}
	
	public List analyze(AgentConfiguration agentData)
	{
	 
		// The list is split on semicolons, commas and spaces, so "/a;/b" yields two roots; a root
		// path containing a space would be split.
		String wasInstallRoots=agentData.getWASAppServerRoot();
		List retList = null;
		// Stored in the inherited agentConfig before any root is analyzed.
		agentConfig = agentData;
		System.out.println("was5InstallRoots="+wasInstallRoots);
		StringTokenizer st = new StringTokenizer(wasInstallRoots, ";, ");
		while(st.hasMoreTokens()) {
			String wasRoot = st.nextToken();
			System.out.println("wasRoot="+wasRoot);
			// retList is reassigned for every root, so the value returned is the one from the last
			// root processed.
			retList = analyzeServersForRoot(wasRoot);
		} 
		
		return retList;
	}
	
	public List analyzeServersForRoot(String wasRoot)
	{					
		List retList = null;
		
		File nodesDir = new File(wasRoot);
		File[] allAppServers = nodesDir.listFiles(new FileFilter(){
			public boolean accept(File file){
				boolean bAcc = false;
				String canonicalPath=null;
				int dotCount=0;
				String fileName = file.getName();
				try{
					canonicalPath = file.getCanonicalPath();
				}catch (IOException ioe){
					System.out.println("ERROR: Unable to get Canonical Path: "+ioe.getMessage());
				}
				//accept directories that are symbolic links (absolute path differs from
				//the canonical one) and whose names contain exactly 2 dots
				if((file.isDirectory())&&(file.getAbsolutePath().compareTo(canonicalPath)!=0)){
					//count the number of dots in the filename
					int fromIndex =0;
					// The search starts at index 1, so a leading dot is never counted. For
					// "cell.node.srv" it finds dots at 4 and 9, then -1, giving dotCount 2.
					while((fromIndex=fileName.indexOf('.', fromIndex+1))!=-1)
						dotCount++;
					
					if(dotCount==2)//only accept those with 2 dots
						bAcc = true;
				}
				return bAcc;
			} 
		});
		
	    // for each directory, if there is a was.env file in it, and if it 
	    // is for server then call analyze that server.
		if(allAppServers!=null && allAppServers.length > 0){
			for(int i=0;i<allAppServers.length;i++){
				System.out.println("Analyzing  "+allAppServers[i].getName());
				File[] wasenv = allAppServers[i].listFiles(new FileFilter(){
					public boolean accept(File file){
						boolean bAcc = false;
						if((file.isFile())&&(file.getName().compareTo("was.env")==0))
							bAcc = true;
						return bAcc;
					} 
				});
				if (wasenv != null && wasenv.length > 0) {
					// These fields are shared across servers and are reset so that values from a
					// previous was.env cannot leak into this one.
					serverSystemName=null;
					serverType=null;
					//Analyze this server after parsing the environment contained in it...
					wasInstanceRoot=null;				
					wasHome=null;
					parseWasEnv(wasenv[0]);
					System.out.println("After parseWasEnv: serverType = "+serverType+" ,wasHome="+wasHome+" ,wasInstanceRoot="+wasInstanceRoot);
				
					// All three values must be present, and server_type must equal "AppServer"
					// exactly and case-sensitively.
					if ( serverType != null && serverType.compareTo("AppServer") == 0 && wasHome !=null && wasInstanceRoot!=null) {
						retList = analyze(wasHome,wasInstanceRoot); 				
					}
				} else { //was.env was not found in this directory...
					System.out.println("was.env was not found for dir="+allAppServers[i].getName());
				}

			}
		}
		
		return retList;
	}
	
	public List analyze(String wasInstallRoot,String wasInstanceRoot)
	{
		List msgCollList = null;
		// When this system property is set, version detection and the launch are both skipped and
		// null is returned.
		String wasVersion = System.getProperty("com.ibm.kwe.wasVersion");
		if(wasVersion == null) {
			wasVersion = getWASVersion(wasInstallRoot);
			
			if(wasVersion == null) {
				msgProducer.produce(1, "MSG_WAS_VERSION_UNDETERMINED");
				return null;
			}
			
			msgCollList = launchWASAnalyzer();
		}
		return msgCollList;
	}
	
	@Override
	protected String getJavaLibPath() 
	{ 
		return null;
	}
	
	@Override
	protected String getJavaExecPath() 
	{
		StringBuffer sBuff = new StringBuffer(256);
		// No delimiter is added before "java", so wasInstallRoot must already end with one. The
		// result is e.g. root + "java/jre/bin/java" when pathDelim is "/", or null if that file
		// does not exist.
		sBuff.append(wasInstallRoot).append("java").append(pathDelim);		
		sBuff.append("jre").append(pathDelim);
		sBuff.append("bin").append(pathDelim).append("java");
		
		String execPath = sBuff.toString();
		File execFile = new File(execPath);
		if(execFile.exists())
			return execPath;
		else return null;
	}
	
	@Override
	protected String getClassPath(String wasVersion)
	{
		StringBuffer cpBuff = new StringBuffer();
		// A null result here, for versions other than 5 or 6, makes the whole classpath null.
		String[] wasJARNames = getWASLibraryFiles(wasVersion);
		if(wasJARNames != null) {
		String[] candleJARNames = {
				"kwepmiclient.jar",
				"kwewa.jar",
				"xp.jar",
				"kweconfiganalyzer.jar",
				"WASAnalyzer.jar",
				"log4j-1.2.7.jar"
				};
				
		String wasPath = new StringBuffer().append(wasInstallRoot).append("lib").append(pathDelim).toString();
		
		for(int i=0;i<candleJARNames.length;i++)
			cpBuff.append(candleRoot).append(candleJARNames[i]).append(pathSeparator);
		for(int i=0;i<wasJARNames.length;i++)
			cpBuff.append(wasPath).append(wasJARNames[i]).append(pathSeparator);
		
		// The last entry is the properties directory of the instance root, falling back to the
		// install root. It has no trailing separator.
		cpBuff.append(wasInstanceRoot !=null? wasInstanceRoot:wasInstallRoot).append("properties/");		
		return cpBuff.toString();
		} else	
		return null;
	}
	
	public void parseWasEnv(File envFile)
	{
		FileReader fReader=null;
		BufferedReader bReader=null;
		
		try{
			fReader = new FileReader(envFile);
			bReader = new BufferedReader(fReader);
			boolean eof=false;
			String line=null;
			while(!eof){
				line = bReader.readLine();
				if(line==null){
					eof=true;
					continue;
				}
				line=line.trim();
				if(!line.startsWith("#")){ /*Not a comment..*/ 
					// The line is split at the first '=', so "A=b=c" gives key "A" and value
					// "b=c". Keys are matched exactly, and a later duplicate key overwrites an
					// earlier one.
					int ind=line.indexOf('=');
					if(ind<0)//not a key=value line
						continue;
					String key = line.substring(0,ind);
					String value = line.substring(ind+1);
					if(key.compareTo("WAS_HOME")==0)		
						wasHome = value;
					
					if(key.compareTo("USER_INSTALL_ROOT")==0)		
						wasInstanceRoot = value;
					
					if(key.compareTo("server_type")==0)		
						serverType = value;
					if(key.compareTo("server_configured_system_name")==0)		
						serverSystemName = value;						
				}		
			}
		}catch(IOException e){
			System.out.println("Error in parseWasEnv : "+e.toString());
		}finally{
			// Closing the BufferedReader also closes the wrapped FileReader.
			if(bReader!=null){
				try{
					bReader.close();
				}catch(IOException e){
					System.out.println("Error in parseWasEnv : "+e.toString());
				}
			}
		}
	}
	
	protected String[] getWASLibraryFiles(String wasVersion) {
		String[] wasJARNames = super.getWASLibraryFiles(wasVersion);
		// Only the leading character of the version is tested, so "6.1" and "60" both take this
		// branch.
		if(wasVersion.startsWith("6")) {
			String[] wasV6zosJARNames = {
					"securityimpl.jar",
					"security.jar"
			};
			// The base names are copied first and the two extra jars appended. With three base
			// names the result has five entries, with the extras at indices 3 and 4.
			String[] jarNames = new String[wasJARNames.length+wasV6zosJARNames.length];
			
			int jarIndex = 0;
			int srcIndex = 0;

			while(srcIndex < wasJARNames.length) 
				jarNames[jarIndex++] = wasJARNames[srcIndex++];

			srcIndex = 0;
			while(srcIndex < wasV6zosJARNames.length) 
				jarNames[jarIndex++] = wasV6zosJARNames[srcIndex++];
			
			return jarNames;
		}
		else if(wasVersion.startsWith("5"))
			return wasJARNames;
		else
			return null;	

	}
	
}
