/*
 * Finds the raw class file bytes for a class name by building a BCEL ClassPath from a given class
 * loader. The constructor first calls a public no-argument getClassPath method on the loader by
 * reflection. If that is absent or fails and the loader is a URLClassLoader, it joins the decoded
 * file portions of the loader's URLs instead. getInputStreamForClass then maps a dotted name to a
 * slash path and opens it through that ClassPath. When neither route yields a class path, every
 * lookup returns null.
 */
package com.rallanix.kwe.instrument;

import com.rallanix.kwe.workanalysis.JavaLogger;
import com.rallanix.kwe.workanalysis.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;

import org.apache.bcel.util.ClassPath;

class ClassFileImageLoader
{
  private Logger TheLogger = JavaLogger.getLogger( true );
  /**
   * Null when no class path could be built; getInputStreamForClass checks this before every
   * lookup.
   */
  private ClassPath TheClassPath;

  ClassFileImageLoader( ClassLoader _GenericClassLoader )
  {
    try
    {
      //get the class path from the class loader
      Method getClassPathMethod = _GenericClassLoader.getClass().getMethod( "getClassPath", null );
      String ClassPathString = (String)getClassPathMethod.invoke( _GenericClassLoader );
      if( TheLogger.enabled( 2 ))
      {
        TheLogger.writeToLog( new StringBuffer().append( "ClassFileImageLoader is creating ClassPath "
            ).append( ClassPathString ).append( " current ClassFileImageLoader is " ).append( toString() ).toString() );
      }
      // If the ClassPath is built here, the URL fallback below is skipped because TheClassPath is
      // then non-null.
      TheClassPath = new ClassPath( ClassPathString );
    }
    catch( NoSuchMethodException _NSMEx )
    {
      if( TheLogger.enabled( 16 ))
      {
        TheLogger.writeToLog( new StringBuffer().append( "ClassFileImageLoader constructor catches exception " ).append(
            _NSMEx.toString() ).toString() );
      }
      // Only the message is logged for a loader without getClassPath, while other failures below
      // also print a stack trace when level 16 is on.
      TheClassPath = null;
    }
    catch( Exception _Ex )
    {
      if( TheLogger.enabled( 16 ))
      {
        TheLogger.writeToLog( new StringBuffer().append( "ClassFileImageLoader constructor catches exception " ).append(
            _Ex.toString() ).toString() );
        _Ex.printStackTrace( TheLogger.getPrintWriter() );
      }
      TheClassPath = null;
    }

    if(( TheClassPath == null ) &&
        ( _GenericClassLoader instanceof URLClassLoader ))
    {
      URLClassLoader TheURLLoader = (URLClassLoader)_GenericClassLoader;
      //get a list of URLs
      URL [] ArrayOfURLs = TheURLLoader.getURLs();
      //assemble specifications into a single class path value
      if( ArrayOfURLs != null )
      {
        StringBuffer URLList = new StringBuffer();
        for( int i = 0; i < ArrayOfURLs.length; i++ )
        {
          //each URL has a protocol portion, a host name portion, and a file portion
          //all we need for the class path is the file portion
          String FileName = ArrayOfURLs[i].getFile();
          // Null or empty file portions are skipped, and a separator is added only when something
          // is already in the list, so separators fall only between kept entries.
          if(( FileName != null )&&( FileName.length() > 0 ))
          {
            //the file portion is percent-encoded, so turn it back into a plain file path
            try
            {
              // Literal plus signs are escaped first so the decoder does not turn them into
              // spaces; for example /opt/my%20lib/a+b.jar becomes /opt/my lib/a+b.jar.
              FileName = URLDecoder.decode( FileName.replace( "+", "%2B" ), "UTF-8" );
            }
            catch( Exception _DecodeEx )
            {
              //keep the file portion as given
            }
            if( URLList.length() > 0 )
            {
              URLList.append( File.pathSeparatorChar );
            }
            URLList.append( FileName );
          }
        }
        if( TheLogger.enabled( 2 ))
        {
          TheLogger.writeToLog( new StringBuffer().append( "ClassFileImageLoader is creating ClassPath "
              ).append( URLList.toString() ).append( " current ClassFileImageLoader is ").append( toString() ).toString() );
        }
        // For example, URLs file:/a/x.jar and file:/b/classes/ give /a/x.jar:/b/classes/ on a
        // system whose path separator is a colon.
        TheClassPath = new ClassPath( URLList.toString() );
      }
      else
      {
        if( TheLogger.enabled( 2 ))
        {
          TheLogger.writeToLog( "ClassFileImageLoader unable to create ClassPath - no URLS" );
        }
        TheClassPath = null;
      }
    }
  }

  InputStream getInputStreamForClass( String _ClassName )
  {
    if( TheClassPath == null )
    {
      return null;
    }
    // Each dot is swapped for exactly one slash, so the buffer length and loop indices stay valid;
    // a.b.C becomes a/b/C.
    StringBuffer TransformedClassName = new StringBuffer( _ClassName );
    //transform all the dots into slashes
    for( int i = 0; i < TransformedClassName.length(); i ++ )
    {
      if( TransformedClassName.charAt( i ) == '.' )
      {
        TransformedClassName.replace( i, i + 1, "/" );
      }
    }
    try
    {
      ClassPath.ClassFile TheClassFile = TheClassPath.getClassFile( TransformedClassName.toString() );
      if( TheClassFile != null )
      {
        if( TheLogger.enabled( 2 ))
        {
          TheLogger.writeToLog( new StringBuffer().append( "ClassFileImageLoader.getInputStreamForClass() able to " +
              "create ClassFile for "
              ).append( _ClassName ).append( " current ClassFileImageLoader is ").append( toString() ).toString() );
        }
        // This class keeps no reference to the returned stream, so closing it falls to the caller.
        return TheClassFile.getInputStream();
      }
      else
      {
        if( TheLogger.enabled( 2 ))
        {
          TheLogger.writeToLog( new StringBuffer().append(
              "ClassFileImageLoader.getInputStreamForClass() unable to" +
              " create ClassFile for "
              ).append( _ClassName ).append( " current ClassFileImageLoader is ").append( toString() ).toString() );
        }
        return null;
      }
    }
    catch ( IOException _Ex )
    {
      if( TheLogger.enabled( 16 ))
      {
        TheLogger.writeToLog( new StringBuffer().append(
            "ClassFileImageLoader.getInputStreamForClass() catches exception " ).append(
            _Ex.toString()).append(
            " attempting to create ClassFile for " ).append( _ClassName ).append(
            " current ClassFileImageLoader is " ).append( toString() ).toString() );
      }
      // A lookup that fails with an IOException returns null just like a missing class, so callers
      // cannot tell the two apart.
      return null;
    }
  }
}
