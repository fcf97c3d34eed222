/*
 * Edits the JVM definition of one application server through the WebSphere ConfigService, so that
 * hook entries are installed in, or removed from, the server's boot classpath and generic JVM
 * arguments. processConfigRequest reads the current bootClasspath, verbose GC, disableJIT and
 * genericJvmArguments attributes. From its two flags it picks one of three modes: unconfigure,
 * hook only, or hook plus verbose GC. It then asks the prepare helpers for replacement attributes.
 * The set-up helpers add entries only when the detection helpers find them missing, while the
 * unset helpers remove them first by exact match against strings rebuilt from the constructor's
 * fields, then by looser token and substring rules for each operating system. All work runs in one
 * session that is either saved or discarded, and the result code is 0, 125 or 126.
 */
package com.rallanix.kwe.was5;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigService;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Every string the helpers add or search for is rebuilt from the constructor values on each call,
 * so set-up and removal match each other only while the same values are used.
 */
public class KWEWAGCJVMSetup implements KWEPMIConstants, KWEPMICanonicalNames
{
	private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWAGCJVMSetup");
	/**
	 * Upper-cased os.name; branches test it by substring for WINDOWS, AIX, HP-UX, SUNOS or LINUX,
	 * except getAbsoluteJreLibPath, which requires SUNOS at the start.
	 */
	private String osName = null;
	/**
	 * Used by removeWABootLibPath2 for the bin directory to strip and, outside Windows, as the
	 * root of the JRE library path it re-adds.
	 */
	private String wasHome = null;
	/**
	 * Must be non-empty, because the config path helper reads its last character; on Windows any
	 * boot library entry under it is stripped on removal.
	 */
	private String candleHome = null;
	private String cellName = null;
	/**
	 * Joined with the server name into the Node=...:Server=... path that processConfigRequest
	 * resolves.
	 */
	private String nodeName = null;
	private String jvmVersion = null;
	/**
	 * Value of the agent_parms property; set-up treats the setting as present whenever this value
	 * appears anywhere in the arguments.
	 */
	private String agentParmFile = null;
	private String instrumentFile = null;
	/**
	 * First entry of the boot library path built by constructBootLibPath.
	 */
	private String kweProfLibPath = null;
    /**
     * Added whole, as a single list entry, at the front of the boot classpath; the removal helpers
     * split it at its first path separator.
     */
    private String xBootClassPath = null;


	public KWEWAGCJVMSetup(String _wasHome, String _candleHome, String _cellName, String _nodeName,
							String _agentParmFile, String _instrumentFile, String _kweProfLibPath,
                            String _xBootClassPath) {
		logger.debug("> KWEWAGCJVMSetup");
		// Upper-casing lets every OS test use fixed upper-case names, e.g. "Linux" becomes
		// "LINUX".
		osName = System.getProperty("os.name").toUpperCase();
		// Each argument is trimmed here, so a null argument throws NullPointerException.
		wasHome = _wasHome.trim();
		candleHome = _candleHome.trim();
		cellName = _cellName.trim();
		nodeName = _nodeName.trim();
		agentParmFile = _agentParmFile.trim();
		instrumentFile = _instrumentFile.trim();
		kweProfLibPath = _kweProfLibPath.trim();
        xBootClassPath = _xBootClassPath.trim();
		logger.debug("< KWEWAGCJVMSetup");
	}


	//returns rc
	public int processConfigRequest(ConfigService _configService, String _serverName,
									boolean _wla, boolean _vgc) {
		// Returns 0 when the configuration was saved or needed no change, 126 when the session
		// holds conflicting documents from other sessions, and 125 on any exception. With both
		// flags false the hook is removed and verbose GC and disableJIT are turned off. With _wla
		// alone the hook is installed and verbose GC removed. With _vgc set, whatever _wla is, the
		// hook is installed and verbose GC turned on.
		logger.debug("> processConfigRequest");

		int rc = 0;
		boolean curVerboseGC = false;
		ArrayList curBootClassPath = null;
		String curGenericJVMArgs = null;
		boolean curDisableJIT = false;

		// One session carries every read and the single setAttributes call, so the later save or
		// discard applies all the edits together or none of them.
		Session session = new Session();
		try {
			// Only the first match of each lookup is used; if the resolve or the JVM query finds
			// nothing, indexing element 0 throws and the catch returns 125.
			String objServerName =  new StringBuffer().append("Node=").append(nodeName).append(":")
				.append("Server=").append(_serverName).toString();

			//Get the server object
			ObjectName onServer = (_configService.resolve(session,objServerName))[0];

			//now get the JVM for this server
			ObjectName pattern  = ConfigServiceHelper.createObjectName(null, "JavaVirtualMachine");
			ObjectName[] onsJVM = _configService.queryConfigObjects(session, onServer, pattern, null);

			Object objAttribute = null;
			//get current boot classpath
			objAttribute = _configService.getAttribute(session, onsJVM[0], "bootClasspath");
			// A missing attribute keeps the defaults set above (null list or string, false flag),
			// which the helpers treat as nothing configured.
			if(objAttribute != null)
				curBootClassPath = (ArrayList)objAttribute;

			objAttribute = _configService.getAttribute(session, onsJVM[0], "verboseModeGarbageCollection");
			if(objAttribute != null)
				curVerboseGC = ((Boolean)objAttribute).booleanValue();

			objAttribute = _configService.getAttribute(session, onsJVM[0], "disableJIT");
			if(objAttribute != null)
				curDisableJIT = ((Boolean)objAttribute).booleanValue();

			objAttribute = _configService.getAttribute(session, onsJVM[0], "genericJvmArguments");
			if(objAttribute != null)
				curGenericJVMArgs = (String)objAttribute;

			AttributeList alistJVMConfig = new AttributeList();
            Attribute attrBootClassPath = null;
            Attribute attrGenericJVM = null;
            Attribute attrGCConfig = null;

			// Attributes are collected only when a change is needed, so a server that already
			// matches yields an empty list and nothing is written.
			if(!_wla && !_vgc) {
                //UNCONFIG
                attrBootClassPath = prepareUnSetBootClassPath(curBootClassPath);
                // prepareUnSetBootClassPath returns null for an absent or empty classpath, and
                // then no attribute is added.
                if(attrBootClassPath != null)
                    alistJVMConfig.add(attrBootClassPath);

                attrGenericJVM = prepareUnSetGenericJVM(curGenericJVMArgs);
                if(attrGenericJVM != null)
                    alistJVMConfig.add(attrGenericJVM);

                //Turn off verbose GC if on
                if(curVerboseGC)
                    alistJVMConfig.add(new Attribute("verboseModeGarbageCollection", new Boolean("False"))); 
                // disableJIT is only ever cleared, here; neither set-up branch turns it on.
                if(curDisableJIT)
                    alistJVMConfig.add(new Attribute("disableJIT", new Boolean("False")));
            }
			else {
                //Set it up
				if(_wla && !_vgc) {
                    // The test needs both kwewa.jar and kwescl in the joined entries; if only one
                    // is present, the whole xBootClassPath is prepended again.
                    if(!isCandleHookInBootClassPath(curBootClassPath)) {
                        attrBootClassPath = prepareSetupBootClassPath(curBootClassPath);
                        if(attrBootClassPath != null)
                            alistJVMConfig.add(attrBootClassPath);
                    }

                    //Remove -verbose:gc and -verbosegc if present
					if(isVerbogeGCInGenericArgs(curGenericJVMArgs)) {
						// Only the first occurrence of each spelling is removed, and the stripped
						// string is what the check and set-up below receive.
						curGenericJVMArgs = removeVerboseGC(curGenericJVMArgs, "-verbose:gc");
						curGenericJVMArgs = removeVerboseGC(curGenericJVMArgs, "-verbosegc");
					}

					// When the built boot library path is already present, the generic arguments
					// are left untouched, so the control-file and agent settings are not checked
					// either.
					if(!isBootLibPathPresent(curGenericJVMArgs)) {
						attrGenericJVM = prepareSetupGenericJVM(curGenericJVMArgs);
						if(attrGenericJVM != null)
							alistJVMConfig.add(attrGenericJVM);
					}

					// The attribute form is switched off as well as the argument form.
					if(curVerboseGC)
						alistJVMConfig.add(new Attribute("verboseModeGarbageCollection",
										 new Boolean("False")));
				}
				else {
                    if(!isCandleHookInBootClassPath(curBootClassPath)) {
                        attrBootClassPath = prepareSetupBootClassPath(curBootClassPath);
                        if(attrBootClassPath != null)
                            alistJVMConfig.add(attrBootClassPath);
                    }

					if(!isBootLibPathPresent(curGenericJVMArgs)) {
						attrGenericJVM = prepareSetupGenericJVM(curGenericJVMArgs);
						if(attrGenericJVM != null)
							alistJVMConfig.add(attrGenericJVM);
					}

					// Verbose GC is switched on through the attribute only when neither the
					// attribute nor an argument spelling already enables it.
					if(!(curVerboseGC || isVerbogeGCInGenericArgs(curGenericJVMArgs)))
						alistJVMConfig.add(new Attribute("verboseModeGarbageCollection",
										new Boolean("True")));  //Turn on verbose GC if it is off
				}
			}

			if(alistJVMConfig.size() > 0) {
				// Conflicts are checked after setAttributes, on the session that now holds the
				// edits.
				_configService.setAttributes(session, onsJVM[0], alistJVMConfig);

                //Give up if other sessions hold conflicting updates
                Map hmConflictDocs = _configService.getConflictDocuments(session);
                if(hmConflictDocs != null && hmConflictDocs.size() > 0) {
                    logger.info(new StringBuffer().append("Current session contains conflict updates made by other sessions.\n")
                    .append(hmConflictDocs.toString())
                    .append("\nPlease commit updates made by other sessions and reissue [WAS Configuration Setup]")
                    .append(" Take_Action command").toString()); 
                    logger.info("Current session is being discarded");
                    _configService.discard(session); //try not to leave documents checked-out
                    logger.info("Current session is discarded");
					// The session is discarded first, so none of the edits reach the repository
					// when 126 is returned.
					rc = 126;   //got conflict here
                }
                else
    				_configService.save(session, false);    //file modified
			}
            else
            {
                logger.warn("Candle WA was configured fine, and WAS master repository is not modified.");
                // Nothing to change: the session is discarded and rc stays 0.
                _configService.discard(session); //try not to leave documents checked-out
            }

		}
		catch(Exception e) {
			logger.error("Exception thrown when modifying WAS server's configuration", e);
			// A failing discard is ignored, so the original failure still yields 125.
			try {
				_configService.discard(session); //try not to leave documents checked-out
			}
			catch(Exception ee) {
			}
			rc = 125;
		}

		logger.debug("< processConfigRequest");
		return rc;
	}


	/**
	 * True only when both kwewa.jar and kwescl occur as substrings of the arguments; null gives
	 * false.
	 */
	private boolean isCandleHookInGenericJVMArgs(String _genericArgs) {
		logger.debug("> isWAConfigPresentInGenericJVMArgs");
		boolean bPresent = false;
		if(_genericArgs != null && (_genericArgs.indexOf("kwewa.jar") != -1) && (_genericArgs.indexOf("kwescl") != -1))
			bPresent = true;
		logger.debug("< isWAConfigPresentInGenericJVMArgs");
		return bPresent;
	}

    /**
     * Entries are concatenated with no separator before the substring test, so the two names may
     * sit in different entries; a null list gives an empty string and false.
     */
    private boolean isCandleHookInBootClassPath(ArrayList _bootClsPath) {
		logger.debug("> isWAConfigPresentInBootClassPath");
		boolean bPresent = false;
        StringBuffer sbuf = new StringBuffer();
        if(_bootClsPath != null) {
            for(int i=0; i<_bootClsPath.size(); i++)
                sbuf.append((String)_bootClsPath.get(i));
        }
        String bootClsEntries = sbuf.toString(); //entries could be separated by line-breaks etc
		if(bootClsEntries!=null && (bootClsEntries.indexOf("kwewa.jar") != -1) 
            && (bootClsEntries.indexOf("kwescl") != -1))
			bPresent = true;
		logger.debug("< isWAConfigPresentInBootClassPath");
		return bPresent;
	}

	/**
	 * True if either -verbose:gc or -verbosegc occurs anywhere as a substring; null gives false.
	 */
	private boolean isVerbogeGCInGenericArgs(String _genericArgs) {
		logger.debug("> isVerbogeGCInGenericArgs");
		boolean bPresent = false;
		if(_genericArgs != null && ((_genericArgs.indexOf("-verbose:gc") != -1) || (_genericArgs.indexOf("-verbosegc") != -1)))
			bPresent = true;
		logger.debug("< isVerbogeGCInGenericArgs");
		return bPresent;
	}


	/**
	 * Requires the property name and the full string from constructBootLibPath, but the path may
	 * appear anywhere, not necessarily inside that property.
	 */
	private boolean isBootLibPathPresent(String _genericArgs) {
		logger.debug("> isBootLibPathPresent");
		boolean bPresent = false;
		if(_genericArgs != null && (_genericArgs.indexOf("-Dsun.boot.library.path=") != -1) &&
			(_genericArgs.indexOf(constructBootLibPath()) != -1))
			bPresent = true;
		logger.debug("< isBootLibPathPresent");
		return bPresent;
	}


	//set up must construct bootclasspath
	private Attribute prepareSetupBootClassPath(ArrayList _curBootClassPath) {
		// The list read from the server is changed in place: xBootClassPath goes in at index 0 as
		// one entry, ahead of the existing entries, and a null list becomes a new one-entry list.
		// Example: ["/x/y.jar"] becomes [xBootClassPath, "/x/y.jar"].
		logger.debug("> prepareSetupBootClassPath");
		Attribute tempAttr = null;
        if(_curBootClassPath == null) {
            _curBootClassPath = new ArrayList();
            _curBootClassPath.add(xBootClassPath);
        }
        else { //prepend the hook entries
            _curBootClassPath.add(0, xBootClassPath);
        }
        tempAttr = new Attribute("bootClasspath", _curBootClassPath);
		logger.debug("< prepareSetupBootClassPath");
		return tempAttr;
	}

	private Attribute prepareUnSetBootClassPath(ArrayList _curBootClassPath) {
		// Each trimmed entry runs through up to four removals: the exact kwewa part of
		// xBootClassPath, then its exact kwescl part, then token-wise removal by jar name,
		// stopping once the entry is empty. Empty entries are deleted, and i-- keeps the loop on
		// the element that shifts into the freed slot. Example with xBootClassPath
		// "/a/kwescl.jar:/a/kwewa.jar": an entry equal to it loses "/a/kwewa.jar", leaving
		// "/a/kwescl.jar:", then loses that and is deleted. Returns null for a null or empty list.
		logger.debug("> prepareUnSetBootClassPath");
		Attribute tempAttr = null;
        if(_curBootClassPath != null && _curBootClassPath.size() != 0) {
            for(int i=0; i<_curBootClassPath.size(); i++) {
                String strEntry = ((String)_curBootClassPath.get(i)).trim();
                if(strEntry != null && (strEntry.length() > 0))
                    strEntry = removeKWEWA(strEntry);
                if(strEntry.length() > 0)
                    strEntry = removeKWESCL(strEntry);
                if(strEntry.length() > 0)
                    strEntry = removeKWESCL2(strEntry);
                if(strEntry.length() > 0)
                    strEntry = removeKWEWA2(strEntry);
                if(strEntry.length() > 0)
                    _curBootClassPath.set(i, strEntry);
                else
                    _curBootClassPath.remove(i--);
            }
            tempAttr = new Attribute("bootClasspath", _curBootClassPath);
            logger.debug("< prepareUnSetBootClassPath");
            return tempAttr;
        }
		logger.debug("< prepareUnSetBootClassPath");
		return tempAttr;
	}


	/**
	 * With no existing arguments the result is three settings in a fixed order: boot library path,
	 * control file, then agent parms, separated by spaces. Otherwise any missing setting is
	 * prepended to the existing text. The final trim drops the trailing space left by the last
	 * append.
	 */
	private Attribute prepareSetupGenericJVM(String _curGenericJVMArgs) {
		logger.debug("> prepareSetupGenericJVM");
		Attribute tempAttr = null;

		StringBuffer sbuf = new StringBuffer(1024);
		if(_curGenericJVMArgs == null) {
			//note here: -verbose:gc is not put in here
			sbuf.append("-Dsun.boot.library.path=").append(constructBootLibPath()).append(" ");
			sbuf.append(constructWAControlFileConfig()).append(" ");
			sbuf.append("-Dcom.candle.kwe.instrument.agent_parms=")
				.append(agentParmFile).append(" ");
		} 
		else {
			// Each setting is added only if absent and goes in front of the existing arguments,
			// except that our boot library path joins the front of an existing
			// -Dsun.boot.library.path. The agent parm check looks only for the file value, not for
			// the property name.
			int iLibPos = _curGenericJVMArgs.indexOf("-Dsun.boot.library.path=");
			if(iLibPos == -1) {
				sbuf.append("-Dsun.boot.library.path=").append(constructBootLibPath()).append(" ");
			}
			else if(_curGenericJVMArgs.indexOf(constructBootLibPath()) == -1) {
				// Example on Unix: in "-Dsun.boot.library.path=/usr/lib -Xmx256m" iAfter points at
				// '/', so the value becomes "<built path>:/usr/lib"; an empty value, at the end of
				// the text or followed by a space, gets no separator.
				int iAfter = iLibPos + "-Dsun.boot.library.path=".length();
				String sep = (iAfter < _curGenericJVMArgs.length() && _curGenericJVMArgs.charAt(iAfter) != ' ')
					? File.pathSeparator : "";
				_curGenericJVMArgs = _curGenericJVMArgs.substring(0, iAfter) + constructBootLibPath()
					+ sep + _curGenericJVMArgs.substring(iAfter);
			}

			// Matched as the complete option text built from the current fields; a control_file
			// option with another value does not count as present.
			if(_curGenericJVMArgs.indexOf(constructWAControlFileConfig()) == -1) {
				sbuf.append(constructWAControlFileConfig()).append(" ");
			}

			if(_curGenericJVMArgs.indexOf(agentParmFile) == -1) {
				sbuf.append("-Dcom.candle.kwe.instrument.agent_parms=")
					.append(agentParmFile).append(" ");
			}
			sbuf.append(_curGenericJVMArgs);
		}

		tempAttr = new Attribute("genericJvmArguments", sbuf.toString().trim());

		logger.debug("< prepareSetupGenericJVM");
		return tempAttr;
	}


	//constructs the boot library path
	private String constructBootLibPath() {
		// Example on Linux with kweProfLibPath "/opt/k/lib":
		// "/opt/k/lib:${USER_INSTALL_ROOT}/java/jre/bin", with the variable written literally.
		// Because the string is rebuilt each time, isBootLibPathPresent and removeWABootLibPath
		// match it only while osName and kweProfLibPath are unchanged.
		logger.debug("> constructBootLibPath");
		StringBuffer sbuf = new StringBuffer();

		//note here: the following boot libpath must also be modified in
		// method removeWABootLibPath2
		sbuf.append(kweProfLibPath).append(File.pathSeparatorChar)
			.append(getAbsoluteJreLibPath());

		// HP-UX adds a third entry for the PA_RISC2.0 JRE library directory.
		if(osName.indexOf("HP-UX") !=-1) {
			sbuf.append(File.pathSeparatorChar).append("${USER_INSTALL_ROOT}")
				.append(File.separatorChar).append("java/jre/lib/PA_RISC2.0");
		}

		logger.debug("< constructBootLibPath");
		return sbuf.toString().trim();
	}


	/**
	 * Example outside Windows with candleHome "/opt/c" and instrumentFile "f.xml": the
	 * control_file property is set to "/opt/c/config/f.xml". On Windows no config directory is
	 * added, so the value is candleHome, a separator and the file.
	 */
	private String constructWAControlFileConfig() {
		logger.debug("> constructWAControlFileConfig");
		StringBuffer sbuf = new StringBuffer();

		//note here: the following control file config also needs be changed in method removeInstrControlFile
		sbuf.append("-Dcom.candle.kwe.instrument.control_file=")
            .append(getCandleConfigPath())
			.append(File.separator)
			.append(instrumentFile);

		logger.debug("< constructWAControlFileConfig");
		return sbuf.toString().trim();
	}


	//Assumption here: only one sun.boot.library.path
	//take out the config from set up stuff if present.
	private Attribute prepareUnSetGenericJVM(String _curGenericJVMArgs) {
		// Returns null for null arguments, so nothing is written. Tabs and newlines become spaces
		// first, because the removals below end an option at the next space. Exact matches of the
		// strings this instance builds go first, and the looser prefix and per-path removals then
		// catch values that differ from them. Each step removes only a first occurrence and trims
		// the ends, so runs of spaces can remain inside.
		logger.debug("> prepareUnSetGenericJVM");

		Attribute tempAttr = null;
		String returnedStr = _curGenericJVMArgs;
		if(_curGenericJVMArgs != null) {
			returnedStr = returnedStr.replace('\t', ' ');
			returnedStr = returnedStr.replace('\n', ' ');

			returnedStr = removeWABootLibPath(returnedStr);
			returnedStr = removeInstrControlFile(returnedStr);
			returnedStr = removeAgentParmFile(returnedStr);
			returnedStr = removeVerboseGC(returnedStr, "-verbose:gc");
			returnedStr = removeVerboseGC(returnedStr, "-verbosegc");

			//drop -Djava.compiler=NONE, also in lower case
			int iPos = returnedStr.indexOf("-Djava.compiler=NONE");
			// Only these two exact spellings are matched, one occurrence each, and the spaces
			// around the option stay.
			if(iPos != -1) {
				returnedStr = returnedStr.substring(0, iPos) + returnedStr.substring(iPos+"-Djava.compiler=NONE".length());
			}

			iPos = returnedStr.indexOf("-Djava.compiler=none");
			if(iPos != -1) {
				returnedStr = returnedStr.substring(0, iPos) + returnedStr.substring(iPos+"-Djava.compiler=none".length());
			}

            //Remove old kwewa configuration
            returnedStr = removeOldWAHook(returnedStr);

			//now important, we had better be cautious once again dealing with
			// the stuff to be removed from the boot library path
			returnedStr = removeWABootLibPath2(returnedStr);

			// Whatever is left of these three options, whatever its value, is cut up to the next
			// space and logged.
			returnedStr = removeOldConfig("-Dcom.candle.kwe.instrument.agent_parms=",
										returnedStr);
			returnedStr = removeOldConfig("-Dcom.candle.kwe.instrument.control_file=",
										returnedStr);
			returnedStr = removeOldConfig("-Xrunkweprof:port=", returnedStr);

			tempAttr = new Attribute("genericJvmArguments", returnedStr.trim());
		}

		logger.debug("< prepareUnSetGenericJVM");
		return tempAttr;
	}

	/**
	 * Returns ${USER_INSTALL_ROOT} followed by java/jre/lib/sparc when os.name starts with SunOS,
	 * and otherwise by java/jre/bin with the platform separator, e.g.
	 * ${USER_INSTALL_ROOT}\java\jre\bin on Windows.
	 */
	private String getAbsoluteJreLibPath() {
		logger.debug("> getAbsoluteJreLibPath");
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("${USER_INSTALL_ROOT}").append(File.separator);
		if(osName.indexOf("SUNOS") == 0)
			sbuf.append("java/jre/lib/sparc");
		else
			sbuf.append("java jre bin".replace(' ', File.separatorChar));
		logger.debug("< getAbsoluteJreLibPath");
		return sbuf.toString();
	}


	/**
	 * Outside Windows, config is appended with exactly one separator, so "/opt/c" and "/opt/c/"
	 * both give "/opt/c/config". On Windows only a trailing separator is cut, so C:\c\ gives C:\c.
	 * An empty candleHome makes charAt(-1) throw.
	 */
	private String getCandleConfigPath() {
		logger.debug("> getCandleConfigPath");
		StringBuffer sbuf = new StringBuffer();
		if(osName.indexOf("WINDOWS") == -1) { //NON-WINDOWS
			if(candleHome.charAt(candleHome.length()-1) == File.separatorChar) {
				sbuf.append(candleHome).append("config");
			}
			else
				sbuf.append(candleHome).append(File.separator).append("config");
		}
		else {  //Windows
			if(candleHome.charAt(candleHome.length()-1) == File.separatorChar) {
				sbuf.append(candleHome.substring(0, candleHome.length()-1));
			}
			else
				sbuf.append(candleHome);
		}
		logger.debug("< getCandleconfigPath");
		return sbuf.toString();
	}



	//xBootClassPath holds the kwescl entry, a path separator, then the kwewa entry
    private String removeKWEWA(String _bootClsPathEntry) {
		// Takes the part of xBootClassPath after its first path separator, or all of it when there
		// is none, deletes its first exact occurrence from the entry, and trims. Example: with
		// "/a/kwescl.jar:/a/kwewa.jar", "/a/kwewa.jar" is cut and the separator before it is left
		// for removeKWESCL.
		logger.debug("> removeKWEWA");
		int sepPos = xBootClassPath.indexOf(File.pathSeparatorChar);
		String strKWEWAOnly = xBootClassPath.substring(sepPos+1);
		int iKWEWA = strKWEWAOnly.length();
		StringBuffer sbuf = new StringBuffer(_bootClsPathEntry);
		int iStart = _bootClsPathEntry.indexOf(strKWEWAOnly);
		if(iStart != -1) {
			sbuf.replace(iStart, iStart+iKWEWA, "");
		}
		logger.debug("< removeKWEWA");
		return sbuf.toString().trim();
	}

	/**
	 * Cuts the part of xBootClassPath up to and including its first path separator, e.g.
	 * "/a/kwescl.jar:". With no separator the pattern is empty, indexOf finds it at 0, and the
	 * replace removes nothing.
	 */
	private String removeKWESCL(String _bootClsPathEntry) {
		logger.debug("> removeKWESCL");
		int sepPos = xBootClassPath.indexOf(File.pathSeparatorChar);
		String strKWESCLOnly = xBootClassPath.substring(0,sepPos+1);
		int iKWESCL = strKWESCLOnly.length();
		StringBuffer sbuf = new StringBuffer(_bootClsPathEntry);
		int iStart = _bootClsPathEntry.indexOf(strKWESCLOnly);
		if(iStart != -1) {
			sbuf.replace(iStart, iStart+iKWESCL, "");
		}
		logger.debug("< removeKWESCL");
		return sbuf.toString().trim();
	}

	//removes tokens in the boot library part also
	private String removeWABootLibPath(String _genericArgs) {
		// Deletes the first exact occurrence of constructBootLibPath, then tidies the first
		// -Dsun.boot.library.path= option. An empty value loses the property name, and a value
		// starting with a path separator loses that separator. Example:
		// "-Dsun.boot.library.path=P:/usr/lib -X", where P is the built path, becomes
		// "-Dsun.boot.library.path=/usr/lib -X".
		logger.debug("> removeWABootLibPath");
		StringBuffer sbuf = new StringBuffer(_genericArgs);
		int iPos = _genericArgs.indexOf(constructBootLibPath());
		if(iPos != -1) {
			sbuf.replace(iPos, iPos+constructBootLibPath().length(), "");
			String strTemp = sbuf.toString().trim(); //remove surrounding whitespace
			// The buffer is reloaded with the trimmed text so that indices found in strTemp also
			// apply to sbuf.
			sbuf.setLength(0); //reuse the buffer
			sbuf.append(strTemp);

			int iStart = strTemp.indexOf("-Dsun.boot.library.path=");
			if(iStart != -1) {
				int iAfter = iStart + ("-Dsun.boot.library.path=".length());
				if(iAfter == strTemp.length() || strTemp.charAt(iAfter) == ' ')
					sbuf.replace(iStart, iAfter, "");
				else {
					if(strTemp.charAt(iAfter) == File.pathSeparatorChar) //get rid of extra path separator
						sbuf.deleteCharAt(iAfter);
				}
			}
		}
		logger.debug("< removeWABootLibPath");
		return sbuf.toString().trim();
	}


	/**
	 * Removes the first exact occurrence of the complete control-file option; a different value is
	 * left for removeOldConfig.
	 */
	private String removeInstrControlFile(String _strWithInstruFile) {
		logger.debug("> removeInstrControlFile");
		StringBuffer sbuf = new StringBuffer(_strWithInstruFile);
		int iPos = _strWithInstruFile.indexOf(constructWAControlFileConfig());
		if(iPos != -1)
			sbuf.replace(iPos, iPos+constructWAControlFileConfig().length(), "");
		logger.debug("< removeInstrControlFile");
		return sbuf.toString().trim();
	}

	/**
	 * Matches the property name and the current agentParmFile together, first occurrence only.
	 */
	private String removeAgentParmFile(String _strWithAgentParm) {
		logger.debug("> removeAgentParmFile");
		StringBuffer sbuf = new StringBuffer(_strWithAgentParm);
		String strFullAgentParm = new StringBuffer().append("-Dcom.candle.kwe.instrument.agent_parms=")
			.append(agentParmFile).toString();

		int iPos = _strWithAgentParm.indexOf(strFullAgentParm);
		if(iPos != -1)
			sbuf.replace(iPos, iPos+strFullAgentParm.length(), "");
		logger.debug("< removeAgentParmFile");
		return sbuf.toString().trim();
	}

	/**
	 * Removes the first occurrence of the given text; spaces around it stay unless they are at the
	 * ends.
	 */
	private String removeVerboseGC(String _genericArgs, String _vgcStr) {
		logger.debug("> removeVerboseGC");
		StringBuffer sbuf = new StringBuffer(_genericArgs);
		int iPos = _genericArgs.indexOf(_vgcStr);
		if(iPos != -1)
			sbuf.replace(iPos, iPos+_vgcStr.length(), "");
		logger.debug("< removeVerboseGC");
		return sbuf.toString().trim();
	}


	/**
	 * Cuts from the matched prefix to the next space, or to the end of the text, so the whole
	 * option and its value go. Example: "-Xrunkweprof:port=1234 -Xmx" leaves "-Xmx" after the
	 * trim. Only the first occurrence is removed.
	 */
	private String removeOldConfig(String _strMatched, String _strJVMArgs) {
		logger.debug("> removeOldConfig");
		StringBuffer sbuf = new StringBuffer(_strJVMArgs);
		int iPos = _strJVMArgs.indexOf(_strMatched);
		if(iPos != -1) {
			//remove the whole option up to the next whitespace
			int iNextWhiteSpace = _strJVMArgs.indexOf(' ', iPos);
			if(iNextWhiteSpace == -1) {
				iNextWhiteSpace = _strJVMArgs.length();
			}
			logger.warn(new StringBuffer().append("W Following are removed from generic JVM arguments: \n")
				.append(sbuf.substring(iPos, iNextWhiteSpace)).toString());
			sbuf.replace(iPos, iNextWhiteSpace, "");
		}

		logger.debug("< removeOldConfig");
		return sbuf.toString().trim();
	}


	//Removes agent, WAS bin and JRE entries from -Dsun.boot.library.path, re-adding the JRE lib path if others remain
	private String removeWABootLibPath2(String _genericArgs) {
		// Acts only when the first -Dsun.boot.library.path= has a non-empty value, which runs to
		// the next space. After constructCanonicalFilePath, each entry is tested by substring
		// against patterns for the OS: the agent library directory, the JRE library directories
		// and the server's bin paths. Matches are dropped and logged. If entries remain, a JRE
		// library path is put first and the option is rewritten; otherwise the option is removed.
		// On an os.name matching none of the five branches no entry is kept, so the option is
		// removed.
		logger.debug("> removeWABootLibPath2");
		StringBuffer sbuf = new StringBuffer(_genericArgs);

		int iPos = _genericArgs.indexOf("-Dsun.boot.library.path=");
		int iBootLibPropLen = ("-Dsun.boot.library.path=").length();

		if((iPos != -1) && (iPos+iBootLibPropLen < _genericArgs.length()) &&
			(_genericArgs.charAt(iPos+iBootLibPropLen) != ' ')) {
			int iNextWhiteSpace = _genericArgs.indexOf(' ', iPos);
			if(iNextWhiteSpace == -1) {
				iNextWhiteSpace = _genericArgs.length();
			}

			// Example on Linux: the value "/opt/k/li6243/we/lib:/usr/lib" gives the token
			// "/opt/k/li6243/we/lib", removed by the agent pattern, and "/usr/lib", which is kept.
			String bootLibPath = _genericArgs.substring(iPos+iBootLibPropLen, iNextWhiteSpace);
			StringTokenizer stk = new StringTokenizer(bootLibPath, File.pathSeparator);

			String wasHomeCanonicalPath = constructCanonicalFilePath(wasHome);
			String candleHomeCanonicalPath = constructCanonicalFilePath(candleHome);
			StringBuffer sbufRemoved = new StringBuffer();
			StringBuffer sbufKept = new StringBuffer();
			String strPath = null;
			String strPath2 = null;

			// Example: wasHome "/opt/was" gives "opt/was/bin". Tokens are canonicalised the same
			// way, so leading or doubled separators do not prevent a match.
			String wasBin = new StringBuffer().append(wasHomeCanonicalPath).append("bin").toString();
			String wasBin2 = new StringBuffer().append("${USER_INSTALL_ROOT}").append(File.separator).append("bin").toString();
			String javaLibPath = "java jre bin".replace(' ', File.separatorChar);
			String kweagentLibPath = null;

			String hpJavaLibPathPA11 = new StringBuffer().append("java/jre/lib").append(File.separator)
									.append("PA_RISC").toString();
			String hpJavaLibPathPA2 = new StringBuffer().append("java/jre/lib").append(File.separator)
									.append("PA_RISC2.0").toString();

			if(logger.isDebugEnabled())  {
				logger.debug(new StringBuffer().append("d entries in bootlibpath before removal: \n[").append(bootLibPath).append("]").toString());
				logger.debug(new StringBuffer().append("d wasBin = [").append(wasBin).append("]").toString());
				logger.debug(new StringBuffer().append("d wasBin2 = [").append(wasBin2).append("]").toString());
				logger.debug(new StringBuffer().append("d javaLibPath = [").append(javaLibPath).append("]").toString());
				logger.debug(new StringBuffer().append("d hpJavaLibPathPA11 = [").append(hpJavaLibPathPA11).append("]").toString());
				logger.debug(new StringBuffer().append("d hpJavaLibPathPA2 = [").append(hpJavaLibPathPA2).append("]").toString());
			}

			while(stk.hasMoreTokens()) {
				strPath = stk.nextToken();
				strPath2 = constructCanonicalFilePath(strPath);
				// On Windows the patterns and the token are upper-cased, so the comparison ignores
				// case; the patterns are recomputed for each token.
				if(osName.indexOf("WINDOWS") != -1) {
					//the following variable resets kweagentLibPath on every invocation
					kweagentLibPath = candleHomeCanonicalPath.toUpperCase();
					wasBin = wasBin.toUpperCase();
					wasBin2 = wasBin2.toUpperCase();
					String wasBin3 = wasBin;
					// The short path from the washome.shortpath system property is matched as
					// well, when that property is set.
					if(wasBin.indexOf(' ') != -1) { // when spaces are present
						String strTemp = System.getProperty("washome.shortpath"); //use short path
						if(strTemp != null)
							wasBin3 = constructCanonicalFilePath(strTemp);
					}
					wasBin3 = wasBin3.toUpperCase();
					javaLibPath = javaLibPath.toUpperCase();
					strPath2 = strPath2.toUpperCase();

					// Any token under the canonical candleHome is removed here, not just one fixed
					// agent directory.
					if((strPath2.indexOf(kweagentLibPath) != -1) || (strPath2.indexOf(javaLibPath) != -1) ||
						(strPath2.indexOf(wasBin) != -1) || (strPath2.indexOf(wasBin2) != -1) ||
                        (strPath2.indexOf(wasBin3) != -1))
					{
						//extra WAS paths could be added in if(windows) block
						sbufRemoved.append(strPath).append("\n");
					}
					else {
						sbufKept.append(strPath).append(File.pathSeparator);
					}
				}
				else if(osName.indexOf("AIX") != -1) {
					//here, we use variable reuse
					kweagentLibPath = "aix433/we/lib";
					if((strPath2.indexOf(kweagentLibPath) != -1) || (strPath2.indexOf(javaLibPath) != -1) ||
						(strPath2.indexOf(wasBin) != -1) || (strPath2.indexOf(wasBin2) != -1)) {
						sbufRemoved.append(strPath).append("\n");
					}
					else {
						sbufKept.append(strPath).append(File.pathSeparator);
					}
				}
				else if(osName.indexOf("HP-UX") != -1) {
					kweagentLibPath = "hp11/we/lib";
					if((strPath2.indexOf(kweagentLibPath) != -1) || (strPath2.indexOf(javaLibPath) != -1) ||
						(strPath2.indexOf(wasBin) != -1) || (strPath2.indexOf(wasBin2) != -1) ||
						(strPath2.indexOf(hpJavaLibPathPA11) != -1) ||
						(strPath2.indexOf(hpJavaLibPathPA2) != -1)) {
						sbufRemoved.append(strPath).append("\n");
					}
					else {
						sbufKept.append(strPath).append(File.pathSeparator);
					}
				}
				else if(osName.indexOf("SUNOS") != -1) { //SUN
					kweagentLibPath = "sol273/we/lib";
					// SunOS matches the literal java/jre/lib/sparc in place of javaLibPath.
					if((strPath2.indexOf(kweagentLibPath) != -1) || (strPath2.indexOf("java/jre/lib/sparc") != -1) ||
						(strPath2.indexOf(wasBin) != -1) || (strPath2.indexOf(wasBin2) != -1)) {
						sbufRemoved.append(strPath).append("\n");
					}
					else {
						sbufKept.append(strPath).append(File.pathSeparator);
					}

				}
				else if(osName.indexOf("LINUX") != -1) {  //Linux
					kweagentLibPath = "li6243/we/lib";
					if((strPath2.indexOf(kweagentLibPath) != -1) || (strPath2.indexOf(javaLibPath) != -1) ||
						(strPath2.indexOf(wasBin) != -1) || (strPath2.indexOf(wasBin2) != -1)) {
						sbufRemoved.append(strPath).append("\n");
					}
					else {
						sbufKept.append(strPath).append(File.pathSeparator);
					}
				}
			} //while(stk.hasMoreTokens())

			if(sbufRemoved.length() > 0) {
				logger.warn(new StringBuffer().append("W Following path(s) in -Dsun.boot.library.path are removed: \n")
					.append(sbufRemoved.toString()).toString());
			}

			// The JRE entry is re-added because entries holding the JRE library directory were
			// removed along with the others.
			if(sbufKept.length() > 0) {
				String jreLibPath = "";
				if(osName.indexOf("HP-UX") != -1) {
					// java/jre/lib/PA_RISC is a prefix of java/jre/lib/PA_RISC2.0, so both tests
					// pass when only PA_RISC2.0 is present, and the second assignment wins. With
					// neither present, jreLibPath stays empty.
					if(_genericArgs.indexOf(hpJavaLibPathPA11) != -1) {
						jreLibPath = new StringBuffer().append(wasHome).append(File.separator)
							.append(hpJavaLibPathPA11).toString();
					}

					if(_genericArgs.indexOf(hpJavaLibPathPA2) != -1) {
						jreLibPath = new StringBuffer().append(wasHome).append(File.separator)
							.append(hpJavaLibPathPA2).toString();
					}
				}
				else if(osName.indexOf("SUNOS") != -1) {
					jreLibPath = new StringBuffer().append(wasHome).append(File.separator)
								.append("java/jre/lib/sparc").toString();
				}
				else if(osName.indexOf("WINDOWS") != -1) {
					jreLibPath = new StringBuffer().append("${USER_INSTALL_ROOT}").append(File.separator)
									.append("java jre bin".replace(' ', File.separatorChar)).toString();
				}
				else {  // other UNIX
					jreLibPath = new StringBuffer().append(wasHome).append(File.separator)
								.append("java jre bin".replace(' ', File.separatorChar)).toString();
				}

				//insert at the beginning
				sbufKept.insert(0, new StringBuffer().append(jreLibPath).append(File.pathSeparator).toString());

				if(logger.isDebugEnabled()) {
					logger.debug(new StringBuffer().append("d entries left in bootlibpath after removal: \n[")
						.append(sbufKept.toString()).append("]").toString());
				}

				logger.warn(new StringBuffer().append("W JRE Libpath is added to -Dsun.boot.library.path: \n")
					.append(jreLibPath).toString());

				// The substring drops the path separator left after the last kept token.
				sbuf.replace(iPos, iNextWhiteSpace,
					new StringBuffer().append("-Dsun.boot.library.path=").append(sbufKept.substring(0, sbufKept.length()-1)).toString());
			}
			else {
				sbuf.replace(iPos, iNextWhiteSpace, "");
			}

		} //if(-Dsun.boot.library..

		logger.debug("< removeWABootLibPath2");
		return sbuf.toString().trim();
	}


    /*
        Removes the kwescl and kwewa entries from the -Xbootclasspath/p:<filelist> option;
        the option is dropped entirely when no other entries remain.
    */
    private String removeOldWAHook(String _genericArgs) {
        // Acts only when the first -Xbootclasspath/p: option has a non-empty value, taken up to
        // the next space. Example on Unix with xBootClassPath "/a/kwescl.jar:/a/kwewa.jar":
        // "-Xbootclasspath/p:/a/kwescl.jar:/x.jar:/a/kwewa.jar -Xmx" becomes
        // "-Xbootclasspath/p:/x.jar -Xmx". With no other entries left, the option is removed.
        logger.debug("> removeOldWAHook");
        StringBuffer sbuf = new StringBuffer(_genericArgs);

        int iPos = _genericArgs.indexOf("-Xbootclasspath/p:");
        int iBootClsPropLen = ("-Xbootclasspath/p:").length();

        if((iPos != -1) && (iPos+iBootClsPropLen < _genericArgs.length()) &&
            (_genericArgs.charAt(iPos+iBootClsPropLen) != ' '))
        {
            int iNextWhiteSpace = _genericArgs.indexOf(' ', iPos);
            if(iNextWhiteSpace == -1) {
                iNextWhiteSpace = _genericArgs.length();
            }

            String bootClsPath = _genericArgs.substring(iPos+iBootClsPropLen, iNextWhiteSpace);
            bootClsPath = bootClsPath.trim();

            //print information here under debug
            if(logger.isDebugEnabled())  {
                logger.debug(new StringBuffer().append("d entries in bootclasspath before removal: \n[")
                    .append(bootClsPath).append("]").toString());
            }

            //now the kwescl jar, then kwewa.jar
            if(bootClsPath.length() > 0)
                bootClsPath = removeKWESCL2(bootClsPath);
            if(bootClsPath.length() > 0)
                bootClsPath = removeKWEWA2(bootClsPath);

            //print again
            if(logger.isDebugEnabled()) {
                logger.debug(new StringBuffer().append("d entries left in bootclasspath: \n[").append(bootClsPath).append("]").toString());
            }


            if(bootClsPath.length() > 0)
            {
                //other classpath entries have left in there
                sbuf.replace(iPos, iNextWhiteSpace,
                    new StringBuffer().append("-Xbootclasspath/p:").append(bootClsPath).toString());
            }
            else
                sbuf.replace(iPos, iNextWhiteSpace, "");
        }

        logger.debug("< removeOldWAHook");
        return sbuf.toString().trim();
    }

	/**
	 * Splits on File.separator, which skips empty pieces, and rejoins with a separator after every
	 * piece, so "/opt//was" becomes "opt/was/". The leading separator is lost and a trailing one
	 * is always added, so results are only fit for substring comparison.
	 */
	private String constructCanonicalFilePath(String _pathStr) {
		StringTokenizer stk = new StringTokenizer(_pathStr, File.separator);
		StringBuffer sbuf = new StringBuffer();
		while(stk.hasMoreTokens()) {
			sbuf.append(stk.nextToken()).append(File.separator);
		}
		return sbuf.toString();
	}


    /* Removes the entries containing kwewa.jar from a
       path-separated boot classpath string
    */
    private String removeKWEWA2(String _bootClsPathEntry) {
        // Splits on the path separator, drops every token containing kwewa.jar (ignoring case on
        // Windows), logs the dropped ones and rejoins the rest. StringTokenizer skips empty
        // tokens, so "a::b" comes back as "a:b". When no token is kept, the result is an empty
        // string.
        logger.debug("> removeKWEWA2");
        StringTokenizer stk = new StringTokenizer(_bootClsPathEntry, File.pathSeparator);
        StringBuffer sbufRemoved = new StringBuffer();
        StringBuffer sbufKept = new StringBuffer();
        String strClsPath = null;
        String strClsPath2 = null;

        while(stk.hasMoreTokens()) {
            strClsPath = stk.nextToken();
            if(osName.indexOf("WINDOWS") != -1) {
                strClsPath2 = strClsPath.toUpperCase();
                if(strClsPath2.indexOf("kwewa.jar".toUpperCase()) != -1) {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else {
                    sbufKept.append(strClsPath).
                        append(File.pathSeparatorChar); //always get separator
                }
            }
            else  //on other platforms file name case is important
            {
                if(strClsPath.indexOf("kwewa.jar") != -1) {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else {
                    sbufKept.append(strClsPath).
                        append(File.pathSeparatorChar); //always get separator
                }
            }
        } // while

        if(sbufRemoved.length() > 0) {
            logger.warn(new StringBuffer().
                append("W Following path(s) in boot classpath are removed: \n")
                .append(sbufRemoved.toString()).toString());
        }

        //chop off the last separator
        if(sbufKept.length() > 0)
            sbufKept.deleteCharAt(sbufKept.length()-1);

        logger.debug("< removeKWEWA2");
        return sbufKept.toString().trim();
    }

    /*
        Removes all entries that contain the kwescl jar file name,
        taken from the first entry of xBootClassPath
    */

    private String removeKWESCL2(String _bootClsPathEntry) {
        // The jar name is the text between the last directory separator before the first path
        // separator and that path separator, so "/a/kwescl.jar:/a/kwewa.jar" gives "kwescl.jar".
        // xBootClassPath must contain a path separator, or substring(0, -1) throws. Tokens
        // containing the name are dropped as in removeKWEWA2, ignoring case on Windows.
        logger.debug("> removeKWESCL2");
        StringTokenizer stk = new StringTokenizer(_bootClsPathEntry, File.pathSeparator);
        StringBuffer sbufRemoved = new StringBuffer();
        StringBuffer sbufKept = new StringBuffer();
        String strClsPath = null;
        String strClsPath2 = null;
        int sepPos = xBootClassPath.indexOf(File.pathSeparatorChar);
        int dirSepPos = xBootClassPath.lastIndexOf(File.separatorChar, sepPos);
        String kwesclJarName = xBootClassPath.substring(dirSepPos+1, sepPos).trim();

        while(stk.hasMoreTokens()) {
            strClsPath = stk.nextToken();

            if(osName.indexOf("WINDOWS") != -1) {
                strClsPath2 = strClsPath.toUpperCase();
                if(strClsPath2.indexOf(kwesclJarName.toUpperCase()) != -1) {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else {
                    sbufKept.append(strClsPath).
                        append(File.pathSeparatorChar); //always get separator
                }
            }
            else  //on other platforms file name case is important
            {
                if(strClsPath.indexOf(kwesclJarName) != -1) {
                    sbufRemoved.append(strClsPath).append("\n");
                }
                else {
                    sbufKept.append(strClsPath).
                        append(File.pathSeparatorChar); //always get separator
                }
            }
        } // while

        if(sbufRemoved.length() > 0) {
            logger.warn(new StringBuffer().
                append("W Following path(s) in boot classpath are removed: \n")
                .append(sbufRemoved.toString()).toString());
        }

        //chop off the last separator
        if(sbufKept.length() > 0)
            sbufKept.deleteCharAt(sbufKept.length()-1);

        logger.debug("< removeKWESCL2");
        return sbufKept.toString().trim();
    }

}
