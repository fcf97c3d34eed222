/*
 * Reads an XML product file through an event-driven parser and keeps three values from it: the
 * DATE and LEVEL attributes of BUILD-INFO and the text inside VERSION. The whole parse runs during
 * construction, so the getters have their results as soon as the object exists, and each stays
 * null if its element or attribute is absent. The parser calls startElement, characterData and
 * endElement in document order. startElement sets a flag on entering VERSION, characterData
 * appends text to a growing buffer while the flag is set, and endElement turns the buffer into the
 * version string and clears the flag.
 */
package com.rallanix.kwe.workanalysis;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.OpenEntity;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.parse.io.ApplicationImpl;
import com.jclark.xml.parse.io.Parser;
import com.jclark.xml.parse.io.ParserImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

class ProductFileParser extends ApplicationImpl
{
    private String FileName;
    private String DTDDirectoryName;
    private String Date;
    private String Level;
    private String Version;
    /**
     * This flag is the state the three callbacks share. It is true only between the start and end
     * of a VERSION element, so character data anywhere else is ignored.
     */
    private boolean InVersionTag=false;
    /**
     * The VERSION text buffer is created on the first chunk, and only its first CharArrayOffset
     * chars are valid.
     */
    private char[] CharArray=null;
    private int CharArrayOffset=0;
    
    protected ProductFileParser(String _FileName, String _DTDDirectoryName) throws IOException
    {
        FileName=_FileName;
        DTDDirectoryName=_DTDDirectoryName;
        // Any I/O failure while reading the file surfaces as an IOException from construction.
        parseIt();
    }
    
    private void parseIt() throws IOException
    {
        StringBuffer DTDDirectoryStringBuffer=new StringBuffer(DTDDirectoryName);
        // A trailing separator is added before the path becomes a file: base URL, so names
        // resolved against it fall inside the directory rather than beside it; for example, dtds
        // becomes dtds/ on Unix.
        if (DTDDirectoryStringBuffer.charAt(DTDDirectoryStringBuffer.length()-1)!=File.separatorChar)
        {
            DTDDirectoryStringBuffer.append(File.separatorChar);
        }
        if (Collector.LoggingEnabledExceptions)
        {
            Collector.writeToLog("Attempting to parse file "+FileName+"  DTD DirectoryName is "+DTDDirectoryStringBuffer.toString());
        }
        // The stream is opened before the try, so the finally block only closes a stream that
        // exists, and it closes it even when parsing throws.
        FileInputStream InStream=new FileInputStream(FileName);
        try
        {
            OpenEntity OE=new OpenEntity(InStream, 
                                         FileName, 
                                         new URL("file:"+DTDDirectoryStringBuffer.toString()), 
                                         null);
            Parser parser=new ParserImpl();
            // Registering this object routes element and character events to the callbacks below.
            parser.setApplication(this);
            parser.parseDocument(OE);
        }
        finally
        {
            InStream.close();
        }
        if (Collector.LoggingEnabled)
        {
            Collector.writeToLog("Parsing of "+FileName+" has completed");
            if (Date!=null)
            {
                Collector.writeToLog("Value of date is "+Date);
            }
            if (Version!=null)
            {
                Collector.writeToLog("Value of Version is "+Version);
            }
            if (Level!=null)
            {
                Collector.writeToLog("Value of Level is "+Level);
            }
        }
    }
     
    public void startElement(StartElementEvent _event)
    {
        // Upper-casing makes the name match case-insensitively, so version, Version and VERSION
        // are treated the same.
        String ElementName=_event.getName().toUpperCase();
        if (ElementName.equals("VERSION"))
        {
            InVersionTag=true;
        }
        else if (ElementName.equals("BUILD-INFO"))
        {
            int iAttrCount=_event.getAttributeCount();
            // Other attributes are ignored, and if DATE or LEVEL appears on more than one
            // BUILD-INFO element, the last one seen wins.
            for (int i=0; i<iAttrCount; i++)
            {
                String AttrName=_event.getAttributeName(i).toUpperCase();
                String AttrValue=_event.getAttributeValue(i);
                if (AttrName.equals("DATE"))
                {
                    Date=AttrValue;
                }
                else if (AttrName.equals("LEVEL"))
                {
                    Level=AttrValue;
                }
            }
        }
    }
    
    public void endElement(EndElementEvent _event)
    {
        String ElementName=_event.getName().toUpperCase();
        if (InVersionTag)
        {
            if (ElementName.equals("VERSION"))
            {
                // CharArray is still null when VERSION held no character data, which leaves
                // Version null rather than empty.
                if (CharArray!=null)
                {
                    Version=new String(CharArray,0, CharArrayOffset);
                }
                InVersionTag=false;
            }
        }
    }
    
   public void characterData(CharacterDataEvent _event)
   {
       if (InVersionTag)
       {
           if (CharArray==null)
           {
               CharArray=new char[_event.getLengthMax()];
               CharArrayOffset=0;
           }
           int CharLength=_event.getLength();
           if ((CharArrayOffset+CharLength)> CharArray.length)
           {
               // Growth doubles the needed size. For example, 10 chars held plus an 8-char chunk
               // with capacity 16 gives a new array of 36; the held chars are copied over and the
               // chunk is then written after them.
               int NewArraySize=2*(CharArrayOffset+CharLength);
               char[] NewCharArray=new char[NewArraySize];
               for (int i=0; i<CharArrayOffset; i++)
               {
                   NewCharArray[i]=CharArray[i];
               }
               CharArray=NewCharArray;
           }
           _event.copyChars(CharArray, CharArrayOffset);
           // This keeps CharArrayOffset equal to the count of valid chars, for the next append and
           // for endElement.
           CharArrayOffset+=_event.getLength();
       }
   }
    
    public String getDate()
    {
        return(Date);
    }
    
    public String getLevel()
    {
        return(Level);
    }
    
    public String getVersion()
    {
        return(Version);
    }
}
