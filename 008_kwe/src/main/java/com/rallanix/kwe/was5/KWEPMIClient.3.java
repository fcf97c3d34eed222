/*
 * Reads the run state and PMI instrumentation levels of WebSphere application servers, changes
 * those levels, and keeps a cache of PMI configuration per server in wasPMIConfigs. The static
 * isBase flag picks one of two modes. In base mode, per-server AdminClients from adminclients and
 * the BASE helper methods are used. Otherwise one node AdminClient serves MBean queries,
 * ibmPmiClient reads levels and dmgrPmiClient writes them. Status sampling queries Server MBeans,
 * refreshes the entries in allServers and turns each entry into a sample row. getPmiNameSpaces and
 * setInstruLevel both require a server entry in state STARTED, so they act on whatever state the
 * entries last recorded, and both rebuild or drop that server's cached config.
 */
package com.rallanix.kwe.was5;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.PmiException;
import com.ibm.websphere.pmi.client.PerfLevelSpec;
import com.ibm.websphere.pmi.client.PmiClient;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import org.apache.log4j.Logger;

public class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants
{
	/**
	 * Created once by setupJVMConfig; later calls only change its instrument file.
	 */
	private KWEWAGCJVMSetup jvmConfig;
    /**
     * When false, the public getPmiNameSpaces fetches MBean object names on every refresh; when
     * true, they are fetched only for configs whose serverOName is still null.
     */
    private boolean jmxNotificationEnabled=false;
    private static final String NEWLINE = System.getProperty("line.separator");
	private String adminConfigNodeName;
    private PmiClient ibmPmiClient;
    /**
     * Maps a server name to its KWEPMIConfig; an entry is added when a spec is read or set, and
     * removed when the server is not started or yields no spec.
     */
    private HashMap wasPMIConfigs;
    private String cellName = null;
    private AdminClient nodeAdminClient = null;
	/**
	 * Static and used without a null check by every method, so it must be assigned before any of
	 * them runs.
	 */
	private static Logger logger = null;
	/**
	 * Static, so every instance shares the mode; it selects the base-mode helpers and per-server
	 * clients over the node and deployment manager clients.
	 */
	private static boolean isBase = false;		
    /**
     * Keyed by server name; its key set drives sample building and the refresh of all servers'
     * namespaces.
     */
    protected HashMap allServers = null;
    /**
     * Maps a server name to an AdminClient; it is read only in base mode.
     */
    private HashMap adminclients;
    /**
     * Writes levels and checks admin state; may be null, in which case setInstruLevel obtains it
     * on demand through getDmgrPmiClient.
     */
    private PmiClient dmgrPmiClient;
    /*
     * Setup the JVM config data 
     */
    public int setupJVMConfig(String wasHome, String candleHome,
    		String agentParmFile, String instrumentFile,
    		String kweProfLibPath, String xBootClassPath) {
    	
    	// Ends as -1 only if no config object exists afterwards; both branches leave jvmConfig
    	// set, so a normal return gives 0.
    	int rc = -1;
		if (logger.isDebugEnabled()) {
			logger.debug("> setupJVMConfig");
			StringBuffer sBuff = new StringBuffer(256);
			sBuff.append("d wasHome: ").append(wasHome).append(" candleHome: ").append(candleHome)
			.append(" agentParmFile: ").append(agentParmFile).append(" instrumentFile: ").append(instrumentFile)
			.append(" kweProfLibPath: ").append(kweProfLibPath).append(" xBootClassPath: ").append(xBootClassPath);
			logger.debug(sBuff.toString());
		}

    	// An existing setup keeps its original homes, cell and node; later calls can change only
    	// the instrument file.
    	if (jvmConfig != null) {
    		jvmConfig.setInstrumentFile(instrumentFile);
    	}
    	else {
			// cellName and adminConfigNodeName are read at this point, so they must be set before
			// the first call.
			jvmConfig = new KWEWAGCJVMSetup(wasHome, candleHome,
					cellName, adminConfigNodeName,
					agentParmFile, instrumentFile, 
					kweProfLibPath, xBootClassPath);
    	}

		if (jvmConfig != null) {
			rc = 0;
		}

		logger.debug("< setupJVMConfig");
    	
    	return rc;
    }

    
    /*
     * Get server(server name = serverName) dynamic beans
     */
	private ObjectName[] retrieveServerMBeans(String serverName) throws KWEPMIException {
		if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("> retrieveServerMBeans: ").append(serverName).toString());

		ObjectName managedProcesses = null;
		ObjectName[] serverObjects = null; //will be returned by this method (all the Server MBeans on this node
		Set servers = null;
		// With no node admin client the method returns null rather than an empty array, and
		// getAWASStatus then logs that no MBeans were found.
		if(nodeAdminClient != null) {
// Get all servers on the node
				String queryString = null;
			if(serverName==null) {
				queryString = "WebSphere:type=Server,*";
			}
// Get server serverName on the node
			else {
				StringBuffer sBuff = new StringBuffer(128);
				// Example: server1 gives the pattern WebSphere:type=Server,name=server1,* which
				// also matches names carrying further key properties.
				sBuff.append("WebSphere:type=Server,name=").append(serverName).append(",*");
				queryString = sBuff.toString();
			}

			if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("d retrieveServerMBeans: query string = ").append(queryString).toString());
			try {
				// A name that makes the pattern malformed, and a connector failure below, are both
				// wrapped as KWEPMIException 0/200 carrying the cause text.
				managedProcesses = new ObjectName(queryString);
			} catch (MalformedObjectNameException mone) {
				String[] errVars = {mone.toString()}; 
				KWEPMIException e = new KWEPMIException(0, 200,errVars);
				logger.error("e retrieveServerMBeans: ", mone);
				logger.debug("< retrieveServerMBeans - failed");
				throw e;
			}

			try {
				// A null query expression keeps every name that matches the pattern.
				servers = nodeAdminClient.queryNames(managedProcesses, null);
			} catch (ConnectorException ce) {
				String[] errVars = {ce.toString()}; 
				KWEPMIException e = new KWEPMIException(0, 200,errVars);
				logger.error("e retrieveServerMBeans",ce);
				logger.debug("< retrieveServerMBeans - failed");
				throw e;
			}
			
			Iterator iterator = servers.iterator();
			// The array is sized from the set, so no match yields an empty array, not null.
			serverObjects = new ObjectName[servers.size()];
			int position = 0;
			while (iterator.hasNext()) 
			{	
				serverObjects[position++] = (ObjectName) iterator.next();
			} // while	 
		}//nodeAdminClient != null

		if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("< retrieveServerMBeans: ").append(serverName).toString());
		
		return serverObjects;
	}
	
	
	
	/*
	 * Get all WAS server status 
	 */
	private KWEPMISample getAllWASStatus() throws KWEPMIException {
		KWEPMISample sample = null; // will be returned by this method
		try {
			// null means every server; a KWEPMIException from either path is rethrown unchanged.
			if (isBase == true)
			{
				sample = getBASEServerStatus(null);
			}
			else
			{
				sample = getAWASStatus(null);			
			}

		} catch (KWEPMIException e) {
			throw e;
		}

		return sample;
	}	
		
	
	/*
	 * Get a WAS server status 
	 * @param serverName - WAS server name
	 */	
	private KWEPMISample getAWASStatus(String serverName) throws KWEPMIException {
		if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("> getAWASStatus : ").append(serverName).toString());

		// Placeholder sample; in base mode it is replaced by the result of getABASEServerStatus.
		KWEPMISample wasSample = new KWEPMISample(101);
		
		if (isBase == true)
		{
			wasSample = getABASEServerStatus(serverName);
			if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("< getAWASStatus : ").append(serverName).toString());
			return wasSample;
		}
		
		String sampleRow = null;
		KWEWAS5ServerEntry serverEntry = null;
		Iterator serversIterator = null;
		
		ObjectName[] serverObjects = null;

		try {
			// Entries are reset only after the MBean query succeeds, so a query failure leaves the
			// previous states in allServers; a null result resets them all and updates none.
			serverObjects = retrieveServerMBeans(serverName);
			//---------reset all servers
			resetServerEntries();							

			//---------update status

			if (serverObjects != null) {		
				// Each returned Server MBean updates its entry; servers the query did not return
				// keep their reset state.
				for (int i=0; i<serverObjects.length; i++) {
					ObjectName objectName = serverObjects[i];
					updateServerEntry(objectName);
				} // for
			}
			else {
				logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
			}
		} catch (KWEPMIException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("d getAWASStatus: couldn't get serverMBeans. Is WAS running?");
				logger.debug(new StringBuffer().append("< getAWASStatus : ").append(serverName).toString());
			}
			throw e;
		}
		
		//---------build sample
		serversIterator = allServers.keySet().iterator();
		// One row is built for every entry in allServers, not only for the queried server, so a
		// request for one name still yields rows for all known servers.
		while (serversIterator.hasNext()) {
			serverEntry = getServerEntry((String) serversIterator.next());
			sampleRow = buildSampleRow(serverEntry);

			wasSample.addARow(sampleRow);
		}
		// sampleRow holds only the last row built, or null when allServers is empty.
		if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("d getAWASStatus - Sample").append(NEWLINE).append(sampleRow).toString());
		if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("< getAWASStatus : ").append(serverName).toString());
		
		return wasSample;
	} 
		
	public void getPmiNameSpaces(String serverName) throws KWEPMIException {
		logger.debug("> getPmiNameSpaces");
		// Notifications off means MBean names are re-fetched on every refresh.
		getPmiNameSpaces(serverName, !jmxNotificationEnabled);
		logger.debug("< getPMINameSpaces");		
	}

	private void getPmiNameSpaces(String serverName, boolean getMBeans) throws KWEPMIException 
	{
		logger.debug("> getPmiNameSpaces(SB)");

		String instanceName = null;
		PerfLevelSpec[] tempSpec = null;
		KWEPMIConfig tempConf = null;
		KWEWAS5ServerEntry serverEntry = null;
		String state = null;
		
		// A null name refreshes every known server and skips stopped ones quietly; a given name is
		// checked more strictly and raises errors.
		if ( serverName == null )//all servers
		{
			Set wasNames = allServers.keySet();//get all server names

			Iterator iterWASNames = wasNames.iterator();
			while ( iterWASNames.hasNext() )
			{
				instanceName = (String) iterWASNames.next();
				serverEntry = getServerEntry(instanceName);
				state = serverEntry.getState();
				// A null or non-STARTED state drops the cached config and skips the server without
				// an error.
				if (! "STARTED".equals(state)) {
					wasPMIConfigs.remove(instanceName);//remove stopped servers
					continue;
				}
				
				try
				{
					if (isBase == true)
					{
						tempSpec = getBASEInstrumentationLevel(instanceName);
					}
					else
					{
						tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName,
							instanceName);	
					}				
				}
				catch(PmiException e)
				{
					logger.error(new StringBuffer().append("e getPmiNameSpaces for [").append(instanceName).append("]").toString(), e);
					// A failed ping means the admin server is unreachable, and the whole loop
					// aborts with 0/101, leaving later servers unrefreshed; a successful ping is
					// taken to mean only this server is down, so its config is dropped and the
					// loop goes on.
					if(pingAdminServer() == false) // get null error for stopped admin server
					{
						String[] errVars = new String[1];
						errVars[0] = e.toString();
						logger.debug("< getPmiNameSpaces - failed");
						throw new KWEPMIException(0, 101, errVars);
					}
					else//the server is stopped
					{
						wasPMIConfigs.remove(instanceName);
						tempSpec = null;
					}
				}

				if( tempSpec != null )
				{
					// The cached config object is reused after initialize(); a new one is created
					// only when none is cached.
					tempConf = getPmiConfig(instanceName);
					if( tempConf == null )
					{
						tempConf = new KWEPMIConfig();
					}
					else
					{
						tempConf.initialize();
					}
					if (isBase == true)
					{
						// Base mode uses the server's own admin client and always fetches MBean
						// names, whatever getMBeans says.
						AdminClient anAdminClient = (AdminClient) adminclients.get(instanceName);
						tempConf.setPMIConfigData(anAdminClient, tempSpec,
								adminConfigNodeName, instanceName);
						tempConf.getMBeanObjects(anAdminClient, instanceName);
					}
					else
					{
						tempConf.setPMIConfigData( nodeAdminClient, tempSpec,
								adminConfigNodeName, instanceName );	
						// Names are fetched when asked for or when serverOName is still null, so a
						// config never stays without them.
						if( getMBeans || tempConf.serverOName == null)
						{
							tempConf.getMBeanObjects(nodeAdminClient, instanceName);
						}
					}
					wasPMIConfigs.put(instanceName, tempConf);
				}	
				// Clean up if the PMIConfigs contains no data
				else 
				{					
					wasPMIConfigs.remove( instanceName );
				}	
			}// WAS server iterator
		} //END all server
		else // for specific WAS server (serverName) only 
		{
			instanceName = serverName;
			serverEntry = getServerEntry(serverName);
			// Unlike the loop, an unknown server raises 2/105 and a non-STARTED one raises 2/107;
			// the latter's cached config is dropped before the throw.
			if (serverEntry == null) {
				logger.error(new StringBuffer().append("e getPmiNameSpaces for [").append(serverName).append("] ")
						.append("Wrong WAS server name").toString());
				String[] errVars = new String[1];
				errVars[0] = serverName;
				logger.debug("< getPmiNameSpaces - failed");
				throw new KWEPMIException(2, 105, errVars);
			}			
			state = serverEntry.getState();
			if (! "STARTED".equals(state)) {
				wasPMIConfigs.remove(serverName);
				logger.error(new StringBuffer().append("e getPmiNameSpaces for [").append(serverName).append("] - ")
						.append("The WAS server instance stopped").toString());
				String[] errVars = new String[1];
				errVars[0] = serverName;
				logger.debug("< getPmiNameSpaces");
				throw new KWEPMIException(2, 107, errVars);
			}
				
			try
			{
				if (isBase == true)
				{
					tempSpec = getBASEInstrumentationLevel(serverName);
				}
				else
				{
					tempSpec = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName,
						serverName);	
				}				
			}
			catch(PmiException e)
			{
				logger.error(new StringBuffer().append("e getPmiNameSpaces for [").append(serverName).append("]").toString() , e);
				// After a successful ping, the config is dropped and 1/115 is raised with the
				// exception text in base mode, or with the PMI client's last error message
				// otherwise.
				if( pingAdminServer() == false ) // get null error for stopped admin server
				{
					String[] errVars = new String[1];
					errVars[0] = e.toString();
					logger.debug("< getPmiNameSpaces - failed");
					throw new KWEPMIException(0, 101, errVars);
				}
				else//the server is stopped
				{
					wasPMIConfigs.remove(serverName);
					String[] errVars = new String[1];
					if (isBase == true)
					{
						errVars[0] = e.toString();
					}
					else
					{
						errVars[0] = ibmPmiClient.getErrorMessage();
					}
					logger.debug("< getPmiNameSpaces - failed");
					throw new KWEPMIException(1, 115, errVars);
				}
			}
			
			if( tempSpec != null )
			{
				// Uses the per-server client in base mode and the node client otherwise; a
				// base-mode server missing from adminclients gives null here.
				AdminClient adminClient = (isBase == true) ? (AdminClient) adminclients.get(serverName) : (AdminClient) nodeAdminClient;
				tempConf = getPmiConfig(instanceName);
				if( tempConf == null ) {
					tempConf = new KWEPMIConfig();
				} else {	
					tempConf.initialize();				
				}
				tempConf.setPMIConfigData( adminClient, tempSpec, 
					 adminConfigNodeName, instanceName );		
				if( getMBeans || tempConf.serverOName == null)
				{
					tempConf.getMBeanObjects(adminClient, instanceName);
				}
				if (logger.isDebugEnabled()) {
					StringBuffer sBuff = new StringBuffer(256);
					sBuff.append("d getPMINameSpaces adding PMIConfigs entry for node,server: [")
					.append(adminConfigNodeName).append(",")
					.append(serverName).append("]");
					logger.debug(sBuff.toString());
				}
				wasPMIConfigs.put(serverName, tempConf);
			}	
			// Clean up if the PMIConfigs contains no data
			else
			{						
				if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("d getPMINameSpaces removing empty PMIConfigs entry for node,server: [")
				.append(adminConfigNodeName).append(",")
				.append(serverName).append("]").toString());
				wasPMIConfigs.remove(serverName);
			}	
						
		}
		logger.debug("< getPMINameSpaces(SB)");		
	}
	
	
	/**
	 * Changes the instrumentation level of the PMI node that fullPath names on one server, then
	 * rebuilds that server's cached config. fullPath is joined into one string, with special
	 * handling of its third element, and every current spec whose joined path starts with that
	 * string gets newLevel.
	 */
	public void setInstruLevel (String serverName, String[] fullPath, int newLevel) throws KWEPMIException 
	{
		StringBuffer sbuf = new StringBuffer();
		//Check values
		checkSetInstrumentationSetup(serverName, fullPath, newLevel);
		
		KWEPMIConfig cachedConfig = null;
		
		try {
			// Argument and state failures have already been thrown by the check above; the cached
			// config supplies the EJB and data source lookups below.
			cachedConfig = getCachedPmiConfig(serverName);
		} catch (KWEPMIException e) {
			logger.debug("< setInstruLevel - failed");
			throw e;
		}		
		
		String resName = null;
		boolean isJ2cModule = false;
		// Only the second element decides the module kind; a one-element path gets no module
		// handling.
		if ( fullPath.length >= 2 ) {
			isJ2cModule = fullPath[1].equals("j2cModule");
		}

		for( int i=0; i < fullPath.length; i++) {
			// The first two elements are always appended as given; module rules apply only to the
			// third element, and later elements are appended unchanged.
			if ( fullPath.length > 2 && i > 1 ) {
				// Handle EJB setup
				if( fullPath[1].equals("beanModule") && i == 2 ) {
					KWEPMIEntry ejbEntry = (KWEPMIEntry) cachedConfig.ejbBeans.get(fullPath[2]);
					if (ejbEntry != null) {
						// Example: fullPath[2] A.jar/B with resourceName T#R appends A.jar, T and
						// B, giving A.jarTB; without a slash after position 0 the ear and bean
						// parts stay empty, and without a # after position 0 the type part does.
						int iPos1 = fullPath[2].indexOf("/");
						int iPos2 = ejbEntry.resourceName.indexOf("#");
						String earJarName = "";
						String beanName = "";
						String typeName = "";
						if ( iPos1 > 0 ) {
							earJarName = fullPath[2].substring(0, iPos1);
							beanName = fullPath[2].substring(iPos1+1, fullPath[2].length());
						}
						if ( iPos2 > 0 ) {
							typeName = ejbEntry.resourceName.substring(0, iPos2);
						}
						sbuf.append(earJarName).append(typeName).append(beanName);
					} else {
						logger.error(new StringBuffer().append("e setInstruLevel - [").append(fullPath[i]).append("] ").append("Wrong resource names").toString());
						String[] errVars = {new StringBuffer().append("EJB name: ").append(fullPath[i]).toString(), serverName};
						logger.debug("< setInstruLevel - failed");
						throw new KWEPMIException(2, 114, errVars);
					}
				} else if( fullPath[1].equals("connectionPoolModule") && i == 2 ) {
					KWEPMISubEntry dsSubEntry = null;
					dsSubEntry = (KWEPMISubEntry)cachedConfig.dataSources.get(fullPath[2]);
					if( dsSubEntry != null )
					{	
    					// The built name puts the parent name of the cached data source entry
    					// before the data source name.
    					sbuf.append(dsSubEntry.parentName).append(fullPath[2]);
					} else {
						logger.error(new StringBuffer().append("e setInstruLevel - [").append(fullPath[i]).append("] ").append("Wrong resource names").toString());
						String[] errVars = {new StringBuffer().append("DB Pool for DataSource: ").append(fullPath[2]).toString(), serverName};
						logger.debug("< setInstruLevel - failed");
						throw new KWEPMIException(2, 114, errVars);
					}
				// The J2C module: remember the resource name
				} else if( isJ2cModule && i == 2 ) {
					// The J2C resource name is left out of the prefix and is matched later as a
					// suffix of the spec path.
					resName = fullPath[i];
				} else {
					sbuf.append(fullPath[i]);
				}
			} else {
				sbuf.append(fullPath[i]);
			}
		}
		String inputName = sbuf.toString();
		sbuf.setLength(0);
		
		// In base mode, a path that joins to exactly pmiwlmModule is refused with 2/127 before any
		// PMI call.
		if (isBase == true && inputName.equals("pmiwlmModule"))
		{
			logger.warn("w setInstruLevel - Can not setup IL level, PmiMsg:");
			logger.debug("< setInstruLevel");
			throw new KWEPMIException(2, 127, fullPath);
		}

		PerfLevelSpec[] curSpecs = null;
		try
		{
			// Levels are read fresh from the server, not from the cache, so the update starts from
			// the current specs.
			if (isBase == true)
			{
				curSpecs = getBASEInstrumentationLevel(serverName);
			}
			else
			{
				curSpecs = ibmPmiClient.getInstrumentationLevel(adminConfigNodeName,
																serverName);	
			}				
			// A null array is reported as 1/115; an empty one passes here but matches nothing and
			// ends in 2/110.
			if( curSpecs == null )
			{
				logger.error("e setInstruLevel - Can not get WAS PMI namespace");
				String[] errVars = new String[1];
				errVars[0] = serverName;
				logger.debug("< setInstruLevel");
				throw new KWEPMIException(1, 115, errVars);
			}
		}
		catch( PmiException e)
		{
			logger.error("e setInstruLevel", e );
			String[] errVars = new String[2];
			errVars[0] = serverName;
			if (isBase == true)
			{
				errVars[1] = e.toString();
			}
			else
			{
				errVars[1] = ibmPmiClient.getErrorMessage();
			}
			logger.debug("< setInstruLevel");
			throw new KWEPMIException(1, 119, errVars);
		}

		boolean isModified = false;
		for( int i=0; i < curSpecs.length; i++)
		{
			// Each spec path is joined the same way as fullPath so the two strings compare.
			// Example: inputName abc also matches the spec path a,b,c,d (abcd) and sets its level.
			String[] tempPath = curSpecs[i].getPath();
			for( int j=0; j < tempPath.length; j++)
			{
				sbuf.append(tempPath[j]);
			}
			String tempName = sbuf.toString();
			sbuf.setLength(0);
			// resName is set only for j2cModule paths, so the second branch runs whenever resName
			// is non-null, and it needs both the module prefix and the resource name at the end.
			if( resName == null )
			{
				if( tempName.startsWith(inputName))
				{
					curSpecs[i].setLevel(newLevel);
					isModified = true;
				}	
			}
			else if ( isJ2cModule ) {
				if( tempName.startsWith(inputName) && tempName.endsWith(resName) )
				{
					curSpecs[i].setLevel(newLevel);
					isModified = true;
				}	
			}
		}
		
		// If nothing matched, 2/110 is thrown with fullPath itself as the message variables, and
		// no level is written.
		if( isModified == false )
		{
			logger.warn("w setInstruLevel - Can not setup IL level, PmiMsg:");
			logger.debug("< setInstruLevel");
			throw new KWEPMIException(2, 110, fullPath);
		}

		try
		{
			if (isBase == true)
			{
				setBASEInstrumentationLevel(serverName, curSpecs, true);
			}
			else
			{
				// If no deployment manager client is cached, getDmgrPmiClient is tried once; if it
				// is still null the change is refused with 2/118.
				if( dmgrPmiClient != null )
				{
					dmgrPmiClient.setInstrumentationLevel( 
							adminConfigNodeName, serverName, 
							curSpecs,true );
				}
				else
				{
					getDmgrPmiClient();
					if( dmgrPmiClient != null )
					{
						dmgrPmiClient.setInstrumentationLevel( 
								adminConfigNodeName, serverName, 
								curSpecs,true );
					}
					else
					{
						logger.error("e setInstruLevel - Cell Manager is not online");
						for( int i=0; i<fullPath.length; i++ )
						{
							// sbuf is empty here because it was cleared after each spec name; for
							// example, the path a,b formats as a/b/.
							sbuf.append(fullPath[i]).append("/");
						}
						String[] errVars = new String[3];
						errVars[0] = sbuf.toString();
						errVars[1] = serverName;
						errVars[2] = "Cell Manager is not online";
						logger.debug("< setInstruLevel - failed");
						throw new KWEPMIException(2, 118, errVars);
					}	
				}
			}

			// After a successful write, the cached config is rebuilt from the specs just written,
			// without fetching MBean names.
			KWEPMIConfig curConfig = getPmiConfig( serverName);
			if( curConfig == null )
			{
				curConfig = new KWEPMIConfig();
			}
			else
			{
				curConfig.initialize();
			}
			curConfig.setPMIConfigData( (isBase == true) ? (AdminClient) adminclients.get(serverName) : nodeAdminClient, curSpecs,
					adminConfigNodeName, serverName );
			if (logger.isDebugEnabled()) logger.debug(new StringBuffer().append("d setInstruLevel adding PMIConfigs entry for node,server: [")
			.append(adminConfigNodeName).append(",")
			.append(serverName).append("]").toString());
			wasPMIConfigs.put(serverName, curConfig);
		}
		catch( PmiException e)
		{
			// Clears sbuf so the error text holds only the formatted path.
			sbuf.setLength(0);
			for(int i=0; i<fullPath.length; i++)
			{
				sbuf.append(fullPath[i]).append("/");
			}
			String[] errVars = new String[3];
			logger.error(new StringBuffer().append("e setInstruLevel for [").append(sbuf.toString()).append("]").toString(), e );
			errVars[0] = sbuf.toString();
			errVars[1] = serverName;
			if (isBase == true)
			{
				errVars[2] = e.toString();
			}
			else
			{
				errVars[2] = ibmPmiClient.getErrorMessage();
			}
			logger.debug("< setInstruLevel - failed");
			throw new KWEPMIException(2, 118, errVars);
		}
		logger.debug("< setInstruLevel");		
	}

	
	/*
	 * Check setInstruLevel values
	 * 1. Check Level input value
	 * 2. Check resource input value
	 * 3. Check WAS server name
	 * 4. Check the status of the WAS server
	 * 5. Check the running of admin server
	 * @param serverName
	 * @param fullPath
	 * @param newLevel - instrumentation level
	 */	
	protected void checkSetInstrumentationSetup(String serverName, String[] fullPath, int newLevel) 
		throws KWEPMIException {
		// Also logs the setInstruLevel entry marker, since setInstruLevel logs none itself.
		if (logger.isDebugEnabled()) {
			logger.debug("> setInstruLevel");
			StringBuffer sbuf = new StringBuffer(256);
			sbuf.append("Server = ").append(serverName).append(" FullPath = ");
			if( fullPath != null )
			{
				for( int i=0; i<fullPath.length; i++ )
				{
					sbuf.append( fullPath[i] ).append(" ");
				}
			}
			sbuf.append( "NewLevel =" ).append(newLevel);
			logger.debug( new StringBuffer().append("d parms\n").append(sbuf.toString()).toString());
		}
		// Only 0, 1, 3, 7 and 15 are accepted; any other value, such as 2, fails with 2/108
		// carrying the number.
		if( newLevel != 15 && newLevel != 7 && newLevel != 3 && newLevel != 1 && newLevel != 0 ) {
			logger.error( "e setInstruLevel - Wrong resource names passed when setting up instrumentation level");
			String[] errVars = new String[1];
			errVars[0] = new Integer(newLevel).toString();
			logger.debug( "< setInstruLevel - failed");
			throw new KWEPMIException( 2, 108, errVars );
		}

		// A null path fails with 2/109; an empty array passes, joins to an empty string and later
		// matches every spec.
		if( fullPath == null ) {
			logger.error( "e setInstruLevel - Wrong resource names passed when setting up instrumentation level");
			String[] errVars = new String[1];
			errVars[0] = "Wrong resource names passed when setting up instrumentation level";
			logger.debug( "< setInstruLevel - failed");
			throw new KWEPMIException( 2, 109, errVars );
		}
		
		KWEWAS5ServerEntry serverEntry = null;
		String status = null;
		// The server checks run in order: an unknown name gives 2/105, then a non-STARTED state
		// gives 2/107.
		serverEntry = getServerEntry(serverName);
		if (serverEntry == null) {
			logger.error("e setInstruLevel - Wrong WAS server name");
			String[] errVars = new String[1];
			errVars[0] = serverName;
			logger.debug("< setInstruLevel");
			throw new KWEPMIException(2, 105, errVars);
		}
		//Check the status of this WAS for admin server 
		status = serverEntry.getState();
		if (! "STARTED".equals(status)) {
			logger.error("e setInstruLevel - The WAS server instance stopped");
			String[] errVars = new String[1];
			errVars[0] = serverName;
			logger.debug( "< setInstruLevel - failed");
			throw new KWEPMIException( 2, 107, errVars );			
		}

		//Check the status of admin server and the WAS for non-base server 		
		if (isBase == false)
		{
			// Runs only in non-base mode with a deployment manager client; an admin state other
			// than 3, or a PmiException, fails with 2/101 naming the node, and a null client skips
			// the check.
			if (dmgrPmiClient != null) {
				boolean adminNotRunning = false;
				try	{
					int adminState = dmgrPmiClient.getAdminState(adminConfigNodeName);
					if (adminState != 3)
						adminNotRunning = true;
				}
				catch(PmiException pmie) {
					adminNotRunning = true;
				}
				if (adminNotRunning) {
					logger.error("e setInstruLevel - The WAS server instance stopped");
					String[] errVars = new String[1];
					errVars[0] = adminConfigNodeName;
					logger.debug("< setInstruLevel - failed");
					throw new KWEPMIException(2, 101, errVars);			
				}
			}	
		}			
	}
}
