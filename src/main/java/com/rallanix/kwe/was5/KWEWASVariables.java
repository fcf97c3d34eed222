package com.rallanix.kwe.was5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <br><br><b>Description:</b><br>
 * KWEWASVariables class provide how to resolve WebSphere variables
 * and save them in a Map object. It also provides a method to get
 * resolved value for the variable specified.
 * 
 * <br><br><b>Usage:</b><br>
 * This class is instanciated with a String HashMap referencing variables
 * and their values to be resolved. The Map object is passed by reference and
 * modified in place.
 * 
 */
public class KWEWASVariables
{
 
  /**
   * implementation variables
   */
  private static Logger logger = Logger.getLogger("com.rallanix.kwe.was5.KWEWASVariables");

  /**
   * variable storage.
   * Key is variable name, value is variable value.
   */
  private HashMap hmVariableMap = null;

  /**
   * variable names are enclosed within "${" and "}"
   */
  private static final String startPatternA = "${";
  private static final String endPatternA = "}";
  
  /**
   * variable names can also be enclosed within "$(" and ")"
   */
  private static final String startPatternB = "$(";
  private static final String endPatternB = ")";

  /**
   * Constructor
   */
  public KWEWASVariables(HashMap _hmVariableMap)
  {
    // Resolution runs during construction and rewrites the caller's map values in place. Every
    // value must be a String or null, since resolve() casts each one.
    final String methodName = "KWEWASVariables";
    logger.debug("> " + methodName);

    // Save reference to map
    hmVariableMap = _hmVariableMap;
    
    // Resolve variables
    resolve();

    logger.debug("< " + methodName);
  }

  /**
   * Replace variables found in the received value. This method will
   * resolve all variables specified, with the following exceptions:
   * - If a variable is referenced and not found, the variable will not be
   *   resolved, but no exception will be thrown; the value resolved so far
   *   is returned.
   * - If a variable resolves to the received value itself, then the variable
   *   will be resolved once, but not further.
   *   
   * If a variable resolves to a value referencing a variable,
   * then that variable is resolved as well.
   */
  public String getAbsoluteVariable(String _value)
  {
    if(logger.isDebugEnabled())
      logger.debug("> getAbsoluteVariable " + _value);

    String resolvedValue = _value;
    if (_value != null)
    {
      int iPatternStartPos;
      int iPatternEndPos;
      // Names expanded so far, and the start and end positions of their inserted values.
      ArrayList expandedNames = new ArrayList();
      ArrayList expandedSpans = new ArrayList();
      // Loop to resolve variables
      do {
        // Reset so that when no start pattern is found both positions are -1 and the loop ends.
        iPatternEndPos = -1;
        // Find possible start pattern
        iPatternStartPos = resolvedValue.indexOf(startPatternA);
        if( iPatternStartPos>= 0) {
          // The end marker is searched from the start marker onwards.
          // With "a}${B}", end 5 is after start 2, so B is resolved.
          iPatternEndPos = resolvedValue.indexOf(endPatternA, iPatternStartPos);
        } else {
          iPatternStartPos = resolvedValue.indexOf(startPatternB);
          if( iPatternStartPos>= 0) {
            iPatternEndPos = resolvedValue.indexOf(endPatternB, iPatternStartPos);
          }
        }
        
        // Both start patterns are two characters long, hence the +2 offset for the name. With
        // "${A}/x" and A="/opt", the name is "A" and the result is "/opt/x", which is scanned
        // again.
        if (iPatternEndPos > iPatternStartPos) {
        	// we found a pattern. 
          String variableName = resolvedValue.substring(iPatternStartPos+2, iPatternEndPos);
          String variableValue = (String)hmVariableMap.get(variableName);
          // An unknown name ends the whole loop, so later variables in the same string also stay
          // unresolved.
          if (variableValue == null) {
            // the variable was not found
            break;
          }
          // Stop if this reference lies in a value inserted for the same name, which would
          // otherwise repeat forever.
          boolean isInOwnValue = false;
          for (int i = 0; i < expandedSpans.size(); i++) {
            int[] span = (int[]) expandedSpans.get(i);
            if (span[0] <= iPatternStartPos && iPatternStartPos < span[1]
                && variableName.equals(expandedNames.get(i))) {
              isInOwnValue = true;
            }
          }
          if (isInOwnValue) {
            break;
          }
          int delta = variableValue.length() - (iPatternEndPos + 1 - iPatternStartPos);
          for (int i = 0; i < expandedSpans.size(); i++) {
            int[] span = (int[]) expandedSpans.get(i);
            if (span[0] > iPatternStartPos) span[0] += delta;
            if (span[1] > iPatternStartPos) span[1] += delta;
          }
          expandedNames.add(variableName);
          expandedSpans.add(new int[] { iPatternStartPos, iPatternStartPos + variableValue.length() });
   
	        // Replace variable with its value and resolve again
          resolvedValue = 
          		resolvedValue.substring(0, iPatternStartPos)
          		 + variableValue
          		 + resolvedValue.substring(iPatternEndPos+1);
	        
          // This is an identity comparison, not equals(). It stops only when the map returns the
          // very String passed in, as when resolve() passes a map value that references its own
          // key.
          if (variableValue == _value) {
        	  // We have to test if the resolved value is equal to the initial value,
        	  // and in that case exit. Otherwise an infinite loop may occur if the resolution
        	  // of a variable specifies that variable.
        	  break;
          }
        }
      }
      // Stop if there are no more metacharacters patterns
      while (iPatternEndPos > iPatternStartPos);
    }
 
    if(logger.isDebugEnabled())
      logger.debug("< getAbsoluteVariable " + resolvedValue);

    return resolvedValue;
  }

  /**
   * Replace variable found on all values in configuration.
   * This method will always resolve all variables specified, 
   * with the following extra conditions:
   * - If a variable is referenced and not found, the variable will not be
   *   resolved, but no exception will be thrown. 
   * - If a variable resolves to itself, then the variable will be resolved once,
   *   but this subpart of the variable will not be resolved further.
   * - Variables involving beginning and trailing characters are resolved.
   */
  private void resolve()
  {
    final String methodName = "resolve";
    logger.debug("> " + methodName);

    Set entryset = hmVariableMap.entrySet();
    Iterator iterator = entryset.iterator();
    Map.Entry MapEntry;
    // Each entry is replaced by setValue as soon as it is resolved, so entries visited later look
    // up already-resolved values. The visiting order is that of the HashMap iterator, which is
    // unspecified.
    while (iterator.hasNext())
    {
      MapEntry = (Map.Entry) iterator.next();
      MapEntry.setValue(getAbsoluteVariable((String) MapEntry.getValue()));
      if(logger.isDebugEnabled()) logger.debug("d " + MapEntry.getKey() + "=" + MapEntry.getValue());

    }
    logger.debug("< " + methodName);

  }

}
