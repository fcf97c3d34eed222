/*
 * Holds a sub-resource name together with its parent's name and an instrumentation level, plus a
 * HashMap that the constructor creates empty. toString appends that map's own text after the three
 * bracketed fields.
 */
package com.rallanix.kwe.was5;

import java.util.HashMap;

/**
* class for manipulating pmi sub entries 
*/
class KWEPMISubEntry implements Cloneable {
    String parentName, subName;
    int instruLevel;
    HashMap rsContained;

    KWEPMISubEntry(String parName, String resName, int level){
    parentName = parName;
    subName = resName;
    instruLevel = level;
    rsContained = new HashMap();
    }
    
    public String toString(){
    return ( new StringBuffer("[").append(parentName).append("] [")
        .append(subName)
        .append("] [")
        .append(instruLevel).append("] ")
        .append(rsContained.toString())
        .toString());
    }
}
