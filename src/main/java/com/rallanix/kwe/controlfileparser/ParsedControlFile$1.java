/*
 * Declares an empty package-private class that has no fields, constructors or methods of its own.
 */
package com.rallanix.kwe.controlfileparser;

class ParsedControlFile$1
{
}
