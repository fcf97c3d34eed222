package com.jclark.xml.parse.io;

import com.jclark.xml.parse.OpenEntity;

import java.io.IOException;

/**
 * Stand-in for the Parser interface of James Clark's XP parser API: parses a document and reports
 * its elements and character data to an application.
 */
public interface Parser
{
	public void setApplication(ApplicationImpl _Application);

	/**
	 * Parses the whole document. A document that is not well formed gives an IOException naming
	 * its location and line; an IOException thrown by the application is passed on unchanged.
	 */
	public void parseDocument(OpenEntity _Entity) throws IOException;
}
