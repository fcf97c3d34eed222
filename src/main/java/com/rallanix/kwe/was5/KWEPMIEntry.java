/*
 * Pairs one resource name with its instrumentation level in package-visible fields; toString
 * prints both bracketed, as "[name] [level]".
 */
package com.rallanix.kwe.was5;

/**
* class for manipulating pmi entries 
*/
class KWEPMIEntry implements Cloneable {
    String resourceName;
    int instruLevel;

    KWEPMIEntry(String resName, int level){
    resourceName = resName;
    instruLevel = level;
    }

    public String toString(){
    return ( new StringBuffer("[").append(resourceName).append("] [")
        .append(instruLevel).append("]").toString());
    }
}
