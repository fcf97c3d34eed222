/*
 * Reads the agent port once, the first time getTheOnlyOne is called, and keeps the parsed instance
 * in a static field. The object acts as its own parser callback: parseIt hands it to the XML
 * parser, which calls startElement for each element, and only a KWEAGENT element sets the port. A
 * missing property, a missing file or a read error becomes UnableToParseAgentControlFile carrying
 * a built log message, with code 1 for the property and code 2 for the file.
 */
package com.rallanix.kwe.workanalysis;

import com.rallanix.kwe.controlfileparser.ControlFileInputStream;
import com.jclark.xml.parse.EntityManagerImpl;
import com.jclark.xml.parse.OpenEntity;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.parse.io.ApplicationImpl;
import com.jclark.xml.parse.io.Parser;
import com.jclark.xml.parse.io.ParserImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Singleton holding the port read from the agent control file named by the system property
 * com.rallanix.kwe.instrument.agent_parms.
 */
public class ParsedAgentControlFile extends ApplicationImpl {
  private static ParsedAgentControlFile TheOnlyOne = null;
  /**
   * Stays 0 when the file contains no KWEAGENT element.
   */
  private int ProfilerPortNumber = 0;
  private static final String PropertyName = "com.rallanix.kwe.instrument.agent_parms";
  private static final String CollectorSessionPortName = "CollectorSessionPort";
  private static final String PortNumberAttributeName = "JVMProfilingPort";
  private static final int DefaultProfilerPortNumber = 65535;

  /**
   * The instance is stored only after parseIt returns. After a failure TheOnlyOne stays null, so
   * the next call reads the property and parses again.
   */
  public static ParsedAgentControlFile getTheOnlyOne() throws UnableToParseAgentControlFile {
    if (TheOnlyOne == null) {
      String AgentControlFileName = System.getProperty(PropertyName);
      if (AgentControlFileName == null) throw new UnableToParseAgentControlFile(LogMessageWriter.getLogMessageWriter().buildMessage(Messages.CANT_LOCATE_AGENT_PARMS_PROPERTY,null),1);
      ParsedAgentControlFile NewParsedAgentControlFile = new ParsedAgentControlFile();
      NewParsedAgentControlFile.parseIt(AgentControlFileName);
      TheOnlyOne = NewParsedAgentControlFile;
    }
    return(TheOnlyOne);
  }

  public final int getProfilerPortNumber() { return(ProfilerPortNumber); }

  private void parseIt(String _FileName) throws UnableToParseAgentControlFile {
    try {
      File file = new File(_FileName);
      OpenEntity OE = new OpenEntity
        (new ControlFileInputStream(_FileName),
         _FileName, 
         EntityManagerImpl.fileToURL(file), 
         null);

      Parser parser = new ParserImpl();
      parser.setApplication(this);
      parser.parseDocument(OE);
    } catch (FileNotFoundException _FileNotFound) {
      throw new UnableToParseAgentControlFile(LogMessageWriter.getLogMessageWriter().buildMessage(Messages.CANT_LOCATE_AGENT_CONTROL_FILE,new String[]{_FileName}),2);
    } catch (IOException _IOEx) {
      throw new UnableToParseAgentControlFile(LogMessageWriter.getLogMessageWriter().buildMessage(Messages.IOEXCEPTION_PARSING_AGENT_CONTROL_FILE,new String[]{_IOEx.toString()}),2);
    }
  }

  /**
   * The element name is matched in any case. CollectorSessionPort is used, and JVMProfilingPort is
   * read only when that is absent or empty; a value that is missing or not an integer gives 65535.
   * For example, CollectorSessionPort="" with JVMProfilingPort="1920" gives 1920, and "abc" gives
   * 65535. A later KWEAGENT element overwrites the port set by an earlier one.
   */
  public void startElement(StartElementEvent _event) {
    String ElementName = _event.getName().toUpperCase();
    if (ElementName.equals("KWEAGENT")) {
      String sPortNumber = _event.getAttributeValue(CollectorSessionPortName);
      if (sPortNumber == null || sPortNumber.length() == 0) {
        sPortNumber = _event.getAttributeValue(PortNumberAttributeName);
      }
      if (sPortNumber != null) {
        try {
          ProfilerPortNumber = Integer.parseInt(sPortNumber);
        } catch (NumberFormatException _Ex) {
          ProfilerPortNumber = DefaultProfilerPortNumber;
        }
      } else ProfilerPortNumber = DefaultProfilerPortNumber;
    } 
  }
}
