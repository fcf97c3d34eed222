package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.StringMask;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

	/** describes classes and methods that are marked as a Delay
	 * Class in the ControlFile<br>
	 */
	public class UserDelayClass implements Serializable
	{
		private StringMask ClassName;
		private ArrayList Methods; //a list of StringMask instances
		
		private boolean bExcludeWorkloads; //not used
		
		/**simple constructor
		 * @parameter _ClassName a class name or mask
		 * @parameter _Methods a list of method names or masks associated with this
		 *            class, separated by ';', ',' or spaces
		 */
		public UserDelayClass(String _ClassName, String _Methods)
		{
			// The class mask is built with the flag true and each method mask below with false, so
			// the two kinds of mask are not interchangeable.
			ClassName = new StringMask(_ClassName, true);
			Methods = new ArrayList(5);
			
			//_Methods is a list of method masks separated by ';', ',' or spaces
			if (_Methods != null)
			{
				// Any run of ';', ',' or spaces separates tokens, so "run; stop,,go" gives three
				// masks. An empty or all-separator string gives none, and then matches() always
				// returns false.
				StringTokenizer Tokenizer = new StringTokenizer(_Methods, ";, ");
				while (Tokenizer.hasMoreTokens())
				{
					String NextToken = Tokenizer.nextToken();
					Methods.add(new StringMask(NextToken, false));
				}
			}
			
			return;
		}
		
		/** get the class name
		 */
		public String getClassName()
		{
			return ClassName.getMask();
		}
		
		/** get the methods
		 */
		public String getMethods()
		{
			StringBuffer sb = new StringBuffer();
			// Masks are joined with ',' here, while writeXMLTag joins them with ';'. The
			// constructor's tokenizer accepts both separators.
			int i, iMethods = Methods.size();
			if (iMethods > 0)
			{
				for (i = 0; i < iMethods; i++)
				{
					if (i > 0)
						sb.append(",");
					
					sb.append(((StringMask)Methods.get(i)).getMask());
				}
			}
			
			return sb.toString();
		}
		
		/** determines whether this instance matches the given class and method.<br>
		 *  At least one method mask must be present and the class name must match
		 *  the class mask.  A method name of "*" then matches without further checks;
		 *  any other method name must match one of the method masks. */
		public boolean matches(String _ClassName, String _MethodName)
		{
			boolean bMatches = false;
			
			// With no method masks nothing matches, not even the method name "*".
			int i, iMethods = Methods.size();
			if (iMethods > 0)
			{
				if (ClassName.matches(_ClassName))
				{
					// _MethodName must be non-null once the class matches, since equals is called
					// on it.
					if (!_MethodName.equals("*"))
					{
						for (i = 0; i < iMethods; i++)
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
		
		/** generates the XML Tag, not necc. the same as that specified in the ControlFile.
		 */
		public void writeXMLTag(OutputStream _out)
		{
			// The writer is flushed but not closed, so _out stays open for the caller's further
			// output.
			PrintWriter MyPrintWriter = new PrintWriter(_out);
			
			MyPrintWriter.println("       <Delay_Class Name=\"" + ClassName.toString() + "\"");
			
			String AllMethodMasks = ParsedControlFile.getStringForList(Methods, ';');
			MyPrintWriter.println("                       Methods=\"" + AllMethodMasks + "\"");
			
			MyPrintWriter.println("  >");
			MyPrintWriter.println("  </Delay_Class>");
			
			MyPrintWriter.flush();
			
			return;
		}
		
		/**
		 * Fixed so that serialized instances stay readable; changing it rejects data written with
		 * the old value.
		 */
		static final long serialVersionUID = -4137178806991195087L;
		
	} //class UserDelayClass
