/*
 * Serves as the entry point a class loader calls to instrument class bytes and to report defined
 * classes back to the Collector. The first successful constructor call becomes the singleton: it
 * checks the native library build level, loads the main parsed control file and fetches the
 * collector. Any later instance marks itself a duplicate and forwards instrumentClass to the
 * singleton. When instrumentation is refused or throws an exception, instrumentClass returns a
 * result wrapping the original bytes rather than passing the exception on. getClassLoaderHook
 * creates the singleton on demand.
 */
package com.rallanix.kwe.instrument;

import com.rallanix.kwe.controlfileparser.ClassToInstrument;
import com.rallanix.kwe.controlfileparser.ParseException;
import com.rallanix.kwe.controlfileparser.ParsedControlFile;
import com.rallanix.kwe.workanalysis.Collector;
import com.rallanix.kwe.workanalysis.Globals;
import com.rallanix.kwe.workanalysis.InitializationFailure;
import com.rallanix.kwe.workanalysis.JavaLogger;
import com.rallanix.kwe.workanalysis.LogMessageWriter;
import com.rallanix.kwe.workanalysis.StringMask;

public class ClassLoaderHook extends InstrumentationChooserImpl
{
	private JavaLogger theLogger;
	private Collector theCollector;
	private static StringMask JSPMask = new StringMask("*_jsp*", true);
	private boolean CandleSecureClassLoaderPresent = false;
	private boolean duplicateClassLoaderHook;
	/**
	 * Set to the first hook whose constructor gets past the build level check, and reset to null
	 * if the rest of that constructor fails, so a later call can try again.
	 */
	private static ClassLoaderHook theOneAndOnly = null;
	private int classCount = 0;

	public ClassLoaderHook() throws InitializationFailure
	{
		super();
		if (theOneAndOnly != null)
		{
			duplicateClassLoaderHook = true;
			theCollector = Collector.getCollector();

			if ((Collector.LoggingEnabledInstrumenter) && (theCollector != null))
			{
				Collector.writeToLog("ClassLoaderHook constructor called");
			}
			// A duplicate copies the singleton's flag but does not load the control file itself.
			CandleSecureClassLoaderPresent = theOneAndOnly.CandleSecureClassLoaderPresent;

		}
		else
		{
			try
			{
				Globals.testNativeLibraryCompatibleBuildLevel();
				duplicateClassLoaderHook = false;
				// The singleton is registered before the control file is parsed, so each catch
				// below must clear it again.
				theOneAndOnly = this;

				LogMessageWriter.getLogMessageWriter().writeMessage(
					20,
					null);
				controlFile = ParsedControlFile.getMainParsedControlFile(true);

				theCollector = Collector.getCollector();

				if ((Collector.LoggingEnabledInstrumenter) && (theCollector != null))
				{
					Collector.writeToLog("ClassLoaderHook constructor called");
				}
			}
			catch (ParseException _Ex)
			{
				theOneAndOnly = null;
				throw new InitializationFailure(_Ex.toString());
			}
			catch (InitializationFailure _Ex)
			{
				_Ex.writeMessage();
				theOneAndOnly = null;
				throw _Ex;
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
				e.printStackTrace(System.err);
				theOneAndOnly = null;

				throw new InitializationFailure(
					LogMessageWriter.getLogMessageWriter().buildMessage(
						43,
						new String[] { e.toString()}));
			}
		}
	}

	public JavaLogger getTheLogger()
	{
		return theLogger;
	}

	public int getInstrumentationIndexForClass(
		String _ClassName,
		int _ClassType,
		ClassLoader _ClassLoader,
		ClassToInstrument _ClassToInstrument)
	{
		int returnIndex;

		if (controlFile != null)
		{
			returnIndex = theCollector.getInstrumentationIndex(_ClassName, _ClassType, _ClassLoader, _ClassToInstrument);
		}
		else
		{
			// Without a parsed control file, index 0 is returned for every class.
			returnIndex = 0;
		}

		return returnIndex;
	}

	public int getInstrumentEnvironment()
	{
		return 1;
	}

	public CodeInstrumenterResult instrumentClass(
		String className,
		byte[] classBytes,
		boolean _SetUseDefinedActivationVariable,
		ClassLoader _ClassLoader)
	{
		//a duplicate hook hands the work to the singleton
		if (duplicateClassLoaderHook)
		{
			return theOneAndOnly.instrumentClass(className, classBytes, _SetUseDefinedActivationVariable, _ClassLoader);
		}
		try
		{
			CodeInstrumenterResult Result = null;

			// Once the collector reports shutdown, no instrumentation is attempted and the
			// original bytes are returned.
			if (!theCollector.isShutdown())
			{
				try
				{
					Result = Instrumenter.instrumentClass(classBytes, className, this, _SetUseDefinedActivationVariable, _ClassLoader);
					//no need to decide whether we want this class, they asked us instrument
				}
				catch (NoInstrumentationPerformed _Ex)
				{
					if (theLogger != null)
					{
						if (theLogger.enabled(2))
						{
							theLogger.writeToLog(_Ex.toString());
						}
					}
				}
			}

			// classCount counts only classes for which the Instrumenter returned a result.
			if (Result != null)
			{
				classCount++;
				return Result;
			}
			else
			{
				return new CodeInstrumenterResult(className, classBytes);
			}
		}
		catch (Exception _Ex)
		{
			//last ditch attempt to avoid throwing an exception out to the VM
			if (theLogger != null)
			{
				theLogger.writeToLog(_Ex.toString());
			}

			// Any other exception, including one from the collector call, is logged when a logger
			// exists and the class is defined from its unchanged bytes.
			return new CodeInstrumenterResult(className, classBytes);
		}
	}

	public void defineInstrumentedClass(String _ClassName, Class _Class, CodeInstrumenterResult _Result)
	{
		//we have completed instrumenting and defining the instrumented class - bookkeeping time
		if (theCollector != null)
		{
			//we have to check because we might get here if shutting down and collector no longer exists
			theCollector.defineInstrumentedClass(_ClassName, _Class, _Result.getClassIndex(), _Result);
		}
	}

	public static int getBuildLevel()
	{
		return Globals.getBuildLevel();
	}

	public void classDefinitionComplete(String _ClassName, Class _Class)
	{
		if (theCollector != null)
		{
			theCollector.classDefinitionComplete(_ClassName, _Class);
		}
	}

	public void setCandleSecureClassLoaderPresent(boolean _Present)
	{
		CandleSecureClassLoaderPresent = _Present;
	}

	public static synchronized ClassLoaderHook getClassLoaderHook(boolean _Create)
	{
		if (theOneAndOnly == null)
		{
			if (_Create)
			{
				try
				{
					// The constructor stores itself in theOneAndOnly, so the new instance need not
					// be kept; on failure the constructor clears it and null is returned.
					new ClassLoaderHook();
					//sets itself as the singleton
				}
				catch (InitializationFailure _Ex)
				{
					//failure is ignored; the singleton may still be unset
				}
			}
		}

		return theOneAndOnly;
	}

	public int getClassHeapAnalysisIndex(String _ClassBeingAllocated)
	{
		return theCollector.getClassHeapAnalysisIndex(_ClassBeingAllocated);
	}
}
