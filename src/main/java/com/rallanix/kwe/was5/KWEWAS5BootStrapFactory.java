package com.rallanix.kwe.was5;

public class KWEWAS5BootStrapFactory {

	public static IKWEWAS5BootStrap getKWE5BootStrap(String wasInstallRoot, String wasInstanceRoot, String ras1FileName, String wasVersion ) throws Exception
	{
		
		// Exact 5.0.0 or 5.0.1 selects the older class and a version starting with "6." the
		// WebSphere 6 one; anything else, null included, gets 5.0.2.
		if ( "5.0.0".equals(wasVersion) || "5.0.1".equals(wasVersion) ) {
			System.out.println("*** Running 5.0.0 version of KWE5BootStrap ***");
			return KWEWAS5BootStrap.getKWE5BootStrap( wasInstallRoot, wasInstanceRoot, ras1FileName);	
		}
		else if ( wasVersion != null && wasVersion.startsWith("6.") ) {
			System.out.println("*** Running 6.0 version of KWE5BootStrap ***");
			return KWEWAS6BootStrap.getKWE6BootStrap(wasInstallRoot, wasInstanceRoot, ras1FileName);
		}
		else {
			System.out.println("*** Running 5.0.2 version of KWE5BootStrap ***");
			return KWEWAS502BootStrap.getKWE5BootStrap(wasInstallRoot, wasInstanceRoot, ras1FileName);
		}
		
	}

}
