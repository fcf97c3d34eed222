package com.rallanix.kwe.was5;

public class KWEWAS5ConfigFactory {
	
		public static IKWEWAS5Config getKWEWAS5Config(String _configRoot, String _cellName,
				String _nodeName, String wasVersion) throws Exception
		{	

			// As in the bootstrap factory: exact 5.0.0 or 5.0.1 pick the older config, "6." the
			// WebSphere 6 one; all else, null too, gets 5.0.2.
			if ( "5.0.0".equals(wasVersion) || "5.0.1".equals(wasVersion) ) {
				System.out.println("*** Running 5.0.0 version of KWE5BootStrap ***");
				return KWEWAS5Config.getKWE5Config(_configRoot,_cellName, _nodeName);		
			}
			else if ( wasVersion != null && wasVersion.startsWith("6.") ) {
				System.out.println("*** Running 6.0 version of KWE5BootStrap ***");
				return KWEWAS6Config.getKWE6Config(_configRoot, _cellName, _nodeName);
			}
			else {
				System.out.println("*** Running 5.0.2 version of KWE5BootStrap ***");
				return KWEWAS502Config.getKWE5Config(_configRoot, _cellName, _nodeName);
			}
	
		}

}
