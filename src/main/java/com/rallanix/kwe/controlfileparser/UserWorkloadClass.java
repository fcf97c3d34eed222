/*
 * Holds one workload class entry: a class-name mask and a list of method-name masks parsed from
 * one delimited string. matches checks a class and method name against these masks. The getters
 * return the masks as text, and writeXMLTag prints the entry as a Workload_Class element.
 */
package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.StringMask;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

	public class UserWorkloadClass implements Serializable
	{
		private StringMask ClassName;
		private ArrayList Methods;
		
		public UserWorkloadClass(String _ClassName, String _Methods)
		{
			ClassName = new StringMask(_ClassName, true);
			Methods = new ArrayList(5);
			
			//_Methods is a list of method masks separated by ';', ',' or spaces
			if (_Methods != null)
			{
				// Runs of ';', ',' and spaces count as one separator, so "get*;; set*" yields two
				// masks. A null string leaves the list empty.
				StringTokenizer Tokenizer = new StringTokenizer(_Methods, ";, ");
				while (Tokenizer.hasMoreTokens())
				{
					String NextToken = Tokenizer.nextToken();
					Methods.add(new StringMask(NextToken, false));
				}
			}
			
			return;
		}
		
		public String getClassName()
		{
			return ClassName.getMask();
		}
		
		public String getMethods()
		{
			StringBuffer sb = new StringBuffer();
			int i;
			
			// Masks are joined with commas, so the masks get* and set* give "get*,set*". An empty
			// list gives "".
			if (Methods.size() > 0)
			{
				for (i = 0; i < Methods.size(); i++)
				{
					if (i > 0)
						sb.append(",");
					
					sb.append(((StringMask)Methods.get(i)).getMask());
				}
			}
			
			return sb.toString();
		}
		
		//should be almost the same as delay class.
		public boolean matches(String _ClassName, String _MethodName)
		{
			boolean bMatches = false;
			
			// With no method masks nothing matches, not even a method name of "*".
			if (Methods.size() > 0)
			{
				if (ClassName.matches(_ClassName))
				{
					// _MethodName must not be null. "*" accepts any method once the class mask
					// matches.
					if (!_MethodName.equals("*"))
					{
						for (int i = 0; i < Methods.size(); i++)
						{
							if (((StringMask)Methods.get(i)).matches(_MethodName))
							{
								bMatches = true;
								break;
							}
						}
					}
					else
					{
						/* If we matched the class and the
						 * name of the method is not specified,
						 * then don't bother checking
						 * anything else. */
						bMatches = true;
					}
				}
			}
			
			return bMatches;
		}
		
		
		public void writeXMLTag(OutputStream _out)
		{
			PrintWriter MyPrintWriter = new PrintWriter(_out);
			
			MyPrintWriter.println("       <Workload_Class Name=\"" + ClassName.toString() + "\"");
			
			// Unlike getMethods, this attribute joins the masks with ';' rather than ','.
			String AllMethodMasks = ParsedControlFile.getStringForList(Methods, ';');
			MyPrintWriter.println("                       Methods=\"" + AllMethodMasks + "\"");
			
			MyPrintWriter.println("  >");
			MyPrintWriter.println("  </Workload_Class>");
			
			// The stream is flushed but not closed, so the caller can keep writing to it.
			MyPrintWriter.flush();
			
			return;
		}
		
		static final long serialVersionUID = 2739702825375463914L;
		
	}
