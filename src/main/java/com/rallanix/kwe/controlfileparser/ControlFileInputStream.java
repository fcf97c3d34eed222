package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.Globals;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A class which extends InputStream which converts from EBCDIC if we are
 * executing on OS 390.  It's necessary to do this on an InputStream level
 * because otherwise we could wind up running into codeset misalignments - ie,
 * the wrong number of bytes read from the stream in a given conversion
 * operation to perform the codeset conversion.  Using an InputStreamReader
 * gets us the correct codeset conversion.
**/
public class ControlFileInputStream extends InputStream
{
    /**
     * The stream that actually reads in the file and converts as necessary
     * from EBCDIC.
    **/
    private InputStreamReader Reader;

    /**
     * If set, this is a byte output stream which may be used to get the
     * contents of the control file converted into a string for subsequent
     * use.
    **/
    private ByteArrayOutputStream ByteOutputStream;

    /**
     * Set and reset by the read method when needed, indicates if we've reached
     * the end of the input file stream or not.
    **/
    private boolean EndOfFileReached;

    /**
     * Constructs a new ControlFileInputStream from the specified file
     * name - it converts from EBCDIC as appropriate if we're running on OS 390.
     *
     * @param _FileName Name of the file from which to read the data for this
     * input stream.
     *
     * @throws FileNotFoundException Propagated from FileInputStream.
     * @throws UnsupportedEncodingException If we are running on OS 390 and
     * the InputStreamReader class indicates the EBCDIC codepage we've
     * specified isn't supported.
    **/
    public ControlFileInputStream(String _FileName) throws FileNotFoundException, UnsupportedEncodingException
    {
        super();
        // On OS/390 the file bytes are decoded as code page Cp1047. Elsewhere the platform default
        // charset is used.
        if (Globals.IS_OS390)
        {
            Reader =
                new InputStreamReader
                (
                    new BufferedInputStream(new FileInputStream(_FileName)),
                    "Cp1047"
                );
        }
        else
        {
            Reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(_FileName)));
        }
    }

    /**
     * Constructs a new ControlFileInputStream from the specified file
     * name - it converts from EBCDIC as appropriate if we're running on OS 390.
     * If an additional passed in boolean is true, we also create a
     * ByteArrayOutputStream which can be used to retrieve the contents of
     * the control file after it's parsed.
     *
     * @param _FileName Name of the file from which to read the data for this
     * input stream.
     *
     * @param _SaveContents Flag which, if set, causes this ControlFileInputStream
     * to also create a ByteArrayOutputStream and retain it so that the contents
     * of the file can be saved.
     *
     * @throws FileNotFoundException Propagated from FileInputStream.
     * @throws UnsupportedEncodingException If we are running on OS 390 and
     * the InputStreamReader class indicates the EBCDIC codepage we've
     * specified isn't supported.
    **/
    public ControlFileInputStream(String _FileName, boolean _SaveContents) throws FileNotFoundException, UnsupportedEncodingException
    {
        this(_FileName);
        if (_SaveContents)
        {
            // Saving is off unless requested. Without it, getFileContents returns an empty string.
            ByteOutputStream = new ByteArrayOutputStream();
        }
    }

    /**
     * Reads a character from the underlying Reader.
     *
     * @throws IOException If underlying Reader throws IOException.
    **/
    public int read() throws IOException
    {
        // This returns a decoded character code from 0 to 65535, or -1 at end of stream, so values
        // can exceed the 0 to 255 range of a raw byte.
        int NextByteRead = Reader.read();

        // This will yield an output stream of what's been read in
        // from the control file.
        //
        // We do this so that we can retrieve the contents of the control
        // file later as a string if we wish.
        if (ByteOutputStream != null && !EndOfFileReached)
        {
            // A NUL character (0) is treated like end of file here. Saving stops at the first one
            // and does not resume.
            if (NextByteRead > 0)
            {
                ByteOutputStream.write(NextByteRead >>> 8);
                ByteOutputStream.write(NextByteRead);
            }
            else
            {
                // Once set, this flag stays true, so later reads are no longer copied even if
                // reading continues.
                EndOfFileReached = true;
            }
        }
        return NextByteRead;
    }

    /**
     * Returns the contents of the control file associated with this input
     * stream, if and only if we are saving the control file's contents in
     * a string as well.
     *
     * @return The contents of a control file, or an empty string if file
     * contents aren't being cached.
    **/
    public String getFileContents()
    {
        // Contents of the control file accumulate here
        StringBuffer SaveContentsOfControlFileHere = new StringBuffer();

        if (ByteOutputStream != null)
        {
            // The saved bytes hold each character as two UTF-16BE bytes and are decoded the same way.
            ByteArrayInputStream InByteStream = new ByteArrayInputStream(ByteOutputStream.toByteArray());
            DataInputStream ConvertToStringInputStream = new DataInputStream(InByteStream);
            BufferedReader BReader = new BufferedReader(new InputStreamReader(ConvertToStringInputStream, Charset.forName("UTF-16BE")));
            try
            {
                // Lines are rejoined with '\n', so original line endings such as "\r\n" come back
                // as "\n". A final newline is always added after the last line.
                String NextLine = BReader.readLine();
                while (NextLine != null)
                {
                    SaveContentsOfControlFileHere.append(NextLine);
                    SaveContentsOfControlFileHere.append('\n');
                    NextLine = BReader.readLine();
                }
            }
            catch (IOException _Ex)
            {
                // Noop - guarantees return of accumulated string
            }
        }
        return SaveContentsOfControlFileHere.toString();
    }

    /**
     * Closes the underlying Reader and the file it reads from.
     *
     * @throws IOException If underlying Reader throws IOException.
    **/
    public void close() throws IOException
    {
        Reader.close();
    }
}
