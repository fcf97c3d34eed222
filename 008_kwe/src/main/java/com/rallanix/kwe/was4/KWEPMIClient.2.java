package com.rallanix.kwe.was4;

import com.ibm.ejs.sm.beans.Attributes;
import com.ibm.ejs.sm.beans.EJBServerHome;
import com.ibm.ejs.sm.beans.Node;
import com.ibm.ejs.sm.beans.NodeAttributes;
import com.ibm.ejs.sm.beans.NodeHome;
import com.ibm.ejs.sm.beans.Type;
import com.ibm.ejs.sm.beans.TypeHome;
import com.ibm.ejs.sm.exception.AttributeNotSetException;
import com.ibm.ejs.sm.exception.OpException;
import com.ibm.websphere.pmi.PmiConstants;
import com.ibm.websphere.pmi.client.PmiClient;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class KWEPMIClient implements KWEPMIConstants, KWEPMICanonicalNames, PmiConstants {
	private static PrintWriter ras1Writer = null;
	private static boolean isRAS1Tracing = false;
	private static boolean isRAS1FlowPublic = false;
	private static boolean isRAS1FlowPrivate = false;
	private static boolean isRAS1Error = false;
	private static boolean isRAS1State = false;

	private InitialContext ic;
	
	private String nodeName;
	private String adminConfigNodeName;
	private NodeHome nodeHome;
	private Node node;
	private TypeHome typeHome;
	private Type type;
	private EJBServerHome serverHome;	
	private PmiClient ibmPmiClient;

	private String qualifiedPrefix;

    private HashMap wasServers;
    private HashMap wasStatus;
    private HashMap wasPMIConfigs;
    
    /**
     * Overwritten by the constructor argument.
     */
    private int namingServerPort = 900;
    /**
     * Separates name=value pairs within one sample row.
     */
    private char delimiter = '\n';

	private HashMap wasAbsoluteStdoutLogNames;
	private HashMap wasAbsoluteStderrLogNames;
	
	private HashMap orbThreadPoolConfInfo;
	private HashMap webContainerThreadPoolConfInfo;
	
	private HashMap dsConnectionPoolConfigInfo;
	
	/**
	 * The level is a bit mask: 1 Error, 2 FlowPublic, 4 FlowPrivate, 8 State. For example, 5 turns
	 * on Error and FlowPrivate. A call with 0 only writes OFF and sets no flags.
	 */
	private static void setRAS1Trace(int tracingLevel) {	
		
		// tracing is only possible when a trace writer is available
		if (ras1Writer == null) {
			isRAS1Tracing = false;
			return;
		}
		
		StringBuffer sbuf = new StringBuffer(); 
		 
        if (tracingLevel != 0) {   
        	isRAS1Tracing = true;  	
        	sbuf.append("RAS1 TRACING ON ");    	
        	if ((tracingLevel & 1) != 0) {
        		isRAS1Error = true;
        		sbuf.append("Error ");      		
        	}
        	if ((tracingLevel & 2) != 0) {
        		isRAS1FlowPublic = true;
        		sbuf.append("FlowPublic ");      		
        	}
        	if ((tracingLevel & 4) != 0) {
        		isRAS1FlowPrivate = true;
        		sbuf.append("FlowPrivate ");        		
        	}
        	if ((tracingLevel & 8) != 0) {
        		isRAS1State = true;
        		sbuf.append("State");      		
        	}	
        	ras1Writer.println("# KBB_RAS1:                     " + sbuf.toString());
        } else {
        	ras1Writer.println("# KBB_RAS1:                     OFF");
        }
        ras1Writer.println("# ====================> Trace for KWEAGENT V130 <======================");
        ras1Writer.flush();
	}
	
	/*
	 * @exception KWEPMIException is thrown in case of JNDI lookups failures
	 */
	private KWEPMIClient(int port, String _nodeName) throws KWEPMIException {	

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"Constructor"
				);
		}
		    
		namingServerPort = port;  
		adminConfigNodeName = _nodeName;
		
		try {
			getNodeName();
			// use the AdminConfig bootstrap Node in all the subsequent lookups
			if ((adminConfigNodeName == null) || (adminConfigNodeName.length() == 0)) {
				adminConfigNodeName = nodeName;
			} else {
				nodeName = adminConfigNodeName;
			}
			getQualifiedPrefix();
			// Order matters: the prefix needs the settled node name, every home lookup needs the
			// context, getNodeBean needs nodeHome, and getEJBServerType needs typeHome.
			getInitialContext();
			getNodeHome();
			getTypeHome();
			getEJBServerHome();
			getNodeBean();     // This call should be made after the initial context lookup
			getEJBServerType();
			getDataSourceHome();
			getClient();
		} catch (KWEPMIException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"Constructor",
					e.toString()
					);
			}			
			throw e;
		}
			
		// The caches are created only after every lookup has succeeded; a failed lookup rethrows,
		// so no half-built client is returned.
		wasServers = new HashMap();
		wasStatus = new HashMap();
		wasPMIConfigs = new HashMap();
		wasAbsoluteStdoutLogNames = new HashMap();
		wasAbsoluteStderrLogNames = new HashMap();
		
		orbThreadPoolConfInfo = new HashMap();
		webContainerThreadPoolConfInfo = new HashMap();
		
		dsConnectionPoolConfigInfo = new HashMap();
		
		if(isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit("constructor");
		}
	}

	/*
	 * @exception KWEPMIException is thrown to indicate failures in getting node name
	 */
	private void getNodeName() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getNodeName"
				);
		}
		
		try {
			// Either failure is rethrown as KWEPMIException (0, 100); nodeName is left unchanged.
			nodeName = Attributes.defaultNodeName(null, true);
		} catch (UnknownHostException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeName",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		} catch (RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeName",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}

		if (isRAS1Tracing && isRAS1State) {
			ras1State(
				"getNodeName", 
				nodeName
				);
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getNodeName"
				);
		}		
	}

	private void getQualifiedPrefix() {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getQualifiedPrefix"
				);
		}
		
		// Passing an empty home name leaves just the qualified prefix, which the lookups then
		// extend with "NodeHome", "TypeHome" and "EJBServerHome".
		qualifiedPrefix = Attributes.qualifyRepositoryHomeName(adminConfigNodeName, "");
		
		if (isRAS1Tracing && isRAS1State) {
			ras1State(
				"getQualifiedPrefix", 
				qualifiedPrefix
				);
		}
		
		if(isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getQualifiedPrefix"
				);
		}		
	}

	private void getInitialContext() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getInitialContext"
				);
		}

		boolean bGotInitContext = false;
		String strException = null;
		Properties p = new Properties();
		p.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		String provider = "iiop://" + nodeName + ":" + namingServerPort;
		p.put(javax.naming.Context.PROVIDER_URL, provider);
		// Turns off the WebSphere JNDI object cache, so each lookup goes to the naming server
		// instead of reusing cached references.
		p.put("com.ibm.websphere.naming.jndicache.cacheobject", "none");
		try {
			ic = new InitialContext(p);
	        bGotInitContext = true;
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getInitialContext",
					e.toString() + "\n" + p.toString()
					);
				dumpExceptionStack(e);
			}
			strException = e.toString();
		}
		// A second attempt is made only when a bootstrap node name is set. It omits the cache
		// property, and its failure message replaces the first one.
		if (!bGotInitContext && adminConfigNodeName != null && adminConfigNodeName.length() > 0) {
			p.clear();
			p.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
			p.put(javax.naming.Context.PROVIDER_URL, "iiop://" + adminConfigNodeName + ":" + namingServerPort);
			try {
				ic = new InitialContext(p);
		        bGotInitContext = true;
			} catch (NamingException e) {
				if (isRAS1Tracing && isRAS1Error) {
					ras1Error(
						"getInitialContext",
						e.toString() + "\n" + p.toString()
						);
					dumpExceptionStack(e);
				}			
				String errVars[] = {e.toString()};
				throw new KWEPMIException(0, 100, errVars);
			}
			
		}
		// Reached only when the first attempt failed and no retry ran, so the first failure text
		// is reported.
		if (!bGotInitContext) {
			String errVars[] = {strException};
			throw new KWEPMIException(0, 100, errVars);
		}
		
		if (isRAS1Tracing && isRAS1State) {
			ras1State(
				"getInitialContext", 
				ic
				);
		}
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getInitialContext"
				);
		}
	}
	
	private void getNodeHome() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getNodeHome"
				);
		}		
		
		String qualifiedHome = qualifiedPrefix + "NodeHome";
		
		try {
			nodeHome = (NodeHome) ic.lookup(qualifiedHome);
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeHome",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getNodeHome"
				);
		}
	}

	private void getNodeBean() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getNodeBean"
				);
		}		

        try {
			// Looks up by the bootstrap node name, which matches nodeName once the constructor has
			// reconciled them.
			node = nodeHome.findByName(adminConfigNodeName, true );			
		} catch (FinderException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeBean",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		} catch (RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getNodeBean",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
        
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getNodeBean"
				);
		}
	}

	private void getTypeHome() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getTypeHome"
				);
		}
		
		String qualifiedHome = qualifiedPrefix + "TypeHome";
		
		try {
			typeHome = (TypeHome) ic.lookup(qualifiedHome);
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getTypeHome",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getTypeHome"
				);
		}
	}

	private void getEJBServerType() throws KWEPMIException {
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getEJBServerType"
				);
		}		
		
		try {
			// Finds the type by the EJB server bean's implementation class name.
			type = typeHome.findByImplClass( "com.ibm.ejs.sm.beans.EJBServerBean" , true);
		} catch (FinderException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getEJBServerType",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		} catch (RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getEJBServerType",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
        
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getEJBServerType"
				);
		}
	}

	private void getEJBServerHome() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"getEJBServerHome"
				);
		}
		
		String qualifiedHome = qualifiedPrefix + "EJBServerHome";

		try {
			serverHome = (EJBServerHome) ic.lookup(qualifiedHome);
		} catch (NamingException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getEJBServerHome",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}

		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Exit(
				"getEJBServerHome"
				);
		}
	}

	private void getClient() throws KWEPMIException {
		try {			
			// Uses the settled node name and the naming port passed as a string. No tracing is
			// done here.
			ibmPmiClient = new PmiClient(nodeName, Integer.toString(namingServerPort));
		} catch(RemoteException e) {			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 100, errVars);
		}
	}

	public void getRemoteReferences() throws KWEPMIException {
	
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getRemoteReferences"
				);
		}
			
		// The per-server caches are emptied before reconnecting, so on failure they stay empty
		// rather than stale. Log-name and thread-pool maps are kept.
		wasServers.clear();
		wasPMIConfigs.clear();
		wasStatus.clear();
		dsConnectionPoolConfigInfo.clear();
		
		try {
			// The node name and qualified prefix are not recomputed; the names settled by the
			// constructor are reused.
			getInitialContext();
			getNodeHome();
			getNodeBean();
			getTypeHome();
			getEJBServerType();
			getEJBServerHome();
			getDataSourceHome();
			getClient();			
		} catch(KWEPMIException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getRemoteReferences",
					e.toString()
					);
			}
			throw e;
		}
		
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"getRemoteReferences"
				);
		}
	}

	/**
	 * This method returns the delimiter value used for a data row in the KWEPMISample object in the non-graph case
	 */
	public char getDelimiter() {

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getDelimiter"
				);
		}
		
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"getDelimiter"
				);
		}
		
		return delimiter;
	}

	/**
	 * This method sets the delimiter used in the non-graph case
	 */
	public void setDelimiter(char c){

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"setDelimiter"
				);
		}
		
		delimiter = c;

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"setDelimiter"
				);
		}
	}	

	public String getLocalHostName(){
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getLocalHostName"
				);
		}
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"getLocalHostName"
				);
		}
		return nodeName;
	}

	/**
	 * This method closes any open file handles related to the logging of information  
	 */
	public void cleanup() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"cleanup"
				);
		}
		
		// The writer is static and shared, so closing it ends trace output for every instance.
		if (ras1Writer != null) {
			ras1Writer.close();
		}
	
		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Exit(
				"cleanup"
				);
		}
	}
	
	/*
	 * @exception KWEPMIException for handling errors while getting required information about admin server from Websphere server
	 */	
	public KWEPMISample getAdminServer() throws KWEPMIException {

		if (isRAS1Tracing && isRAS1FlowPublic) {
			ras1Entry(
				"getAdminServer"
				);
		}
		
		com.ibm.ejs.sm.beans.NodeAttributes adminAttributes = null;
		Date tempDate = null;
		StringBuffer sbuf = new StringBuffer();
		// The sample is sized for 100 rows, and only one is added here.
		KWEPMISample adminSample = new KWEPMISample(100);			
		
		try {
			adminAttributes = new NodeAttributes();
			adminAttributes.requestAll();
		 	adminAttributes = (NodeAttributes) node.getAttributes(adminAttributes);			

			// With the default '\n' delimiter a row reads
			// "instanceName=host1\ncurrentStatus=...\nprocessId=...\nstartTime=...\n", with a
			// trailing delimiter.
			sbuf.append("instanceName").append('=').append(nodeName).append(delimiter);
			sbuf.append("currentStatus").append('=').append(node.getCurrentState()).append(delimiter);
			sbuf.append("processId").append('=').append(adminAttributes.getProcessId()).append(delimiter);
			sbuf.append("startTime").append('=').append(adminAttributes.getStartTime()).append(delimiter);
		
			adminSample.addARow(sbuf.toString());
			
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"getAdminServer", 
    						adminSample
						    );
			}

			// The return is inside the try, so the exit is traced only on success.
			if (isRAS1Tracing && isRAS1FlowPublic) {
				ras1Exit(
					"getAdminServer"
					);
			}
			
			return adminSample;
		} catch(RemoteException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getAdminServer",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 101, errVars);
		} catch(OpException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getAdminServer",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			throw new KWEPMIException(0, 101, errVars);
		} catch(AttributeNotSetException e) {
			if (isRAS1Tracing && isRAS1Error) {
				ras1Error(
					"getAdminServer",
					e.toString()
					);
				dumpExceptionStack(e);
			}			
			String errVars[] = {e.toString()};
			// A missing attribute gets first code 2; remote and operation failures get 0.
			throw new KWEPMIException(2, 101, errVars);
		}	
	}
	
	/**
	 * This method is used to ping the admin server to see whether it is still alive or not	 
	 */
	private boolean pingAdminServer() {
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"pingAdminServer"
				);
		}
		
		com.ibm.ejs.sm.beans.NodeAttributes adminAttributes = null;
		
		try {
			// Any successful attribute fetch counts as alive. Only RemoteException and OpException
			// are treated as down.
			adminAttributes = new NodeAttributes();
			adminAttributes.requestAll();
			adminAttributes = (NodeAttributes) node.getAttributes(adminAttributes);
			
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"pingAdminServer", 
    						"The administration server is alive"
						    );
			}
		
			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"pingAdminServer"
					);
			}
			
			return true;
		} catch(RemoteException e) {
	    				
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"pingAdminServer", 
    						"The administration server is down"
						    );
			}

			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"pingAdminServer"
					);
			}
			
			return false;	
			
		} catch(OpException e) {
	    				
			if (isRAS1Tracing && isRAS1State) { 
    			ras1State(	"pingAdminServer", 
    						"The administration server is down"
						    );
			}

			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"pingAdminServer"
					);
			}
			
			return false;	
		}
	}

	/**
	 * This method is used to find the cause of an exception in get() operation
	 */
	private KWEPMIException wrapException(Exception e, String[] vars) {
		
		if (isRAS1Tracing && isRAS1FlowPrivate) {
			ras1Entry(
				"wrapException"
				);
		}
		
		// Costs one remote call. An unreachable admin server yields codes (0, 101); a reachable
		// one yields (1, 103).
		if (!pingAdminServer()) {
			
			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"wrapException"
					);
			}
			
			return new KWEPMIException(0, 101, vars);
		} else {
			
			if (isRAS1Tracing && isRAS1FlowPrivate) {
				ras1Exit(
					"wrapException"
					);
			}
			
			return new KWEPMIException(1, 103, vars);
		}
	}
}
