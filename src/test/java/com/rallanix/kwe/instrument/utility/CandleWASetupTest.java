/*
 * Builds an rt.jar in a temporary folder from the running JVM's SecureClassLoader and Thread class
 * files, runs CandleWASetup.main on that folder with the compiled enabler as the replacement, and
 * reads the output jar back with BCEL. Option errors are checked through the line that main prints
 * to stdout.
 */
package com.rallanix.kwe.instrument.utility;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The setup command rewrites the running JDK's SecureClassLoader and Thread into an output jar,
 * with the compiled enabler in the loader's place.
 */
public class CandleWASetupTest
{
	@Rule
	public TemporaryFolder Dir = new TemporaryFolder();

	private static final String LOADER = "java/security/SecureClassLoader.class";
	private static final String THREAD = "java/lang/Thread.class";

	/** Runs the command and returns what it printed. */
	private static String run(String... _Args)
	{
		// System.out is swapped for a buffer and restored in finally, so whatever main prints
		// becomes the return value; an empty string means success.
		PrintStream Out = System.out;
		ByteArrayOutputStream Printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(Printed, true));
		try
		{
			CandleWASetup.main(_Args);
		}
		finally
		{
			System.setOut(Out);
		}
		return Printed.toString();
	}

	private static JavaClass entry(JarFile _Jar, String _Name) throws Exception
	{
		return new ClassParser(_Jar.getInputStream(_Jar.getEntry(_Name)), _Name).parse();
	}

	@Test
	public void writesTheEnablerJar() throws Exception
	{
		File Rt = Dir.newFile("rt.jar");
		try (JarOutputStream Jar = new JarOutputStream(new FileOutputStream(Rt)))
		{
			for (String Name : new String[] { LOADER, THREAD })
			{
				Jar.putNextEntry(new ZipEntry(Name));
				// Each entry keeps its package path, so the command finds the classes under the
				// folder passed as -JavaRoot.
				CandleWASetup.copy(ClassLoader.getSystemResourceAsStream(Name), Jar);
			}
		}
		File Enabler = Dir.newFile("Candle_WA_Enabler.class");
		try (InputStream In = getClass().getResourceAsStream("/com/rallanix/kwe/classloader/Candle_WA_Enabler.class"))
		{
			Files.copy(In, Enabler.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		String Out = new File(Dir.getRoot(), "kwescl.jar").getPath();

		assertEquals("", run("-JavaRoot", Dir.getRoot().getPath(), "-OutFile", Out, "-Replace", Enabler.getPath(), "-ThreadInstr"));

		try (JarFile Jar = new JarFile(Out))
		{
			// The JDK loader is kept under the name SecureClassLoaderX, and its defineClass must
			// no longer be final.
			JavaClass Original = entry(Jar, "java/security/SecureClassLoaderX.class");
			assertEquals("java.security.SecureClassLoaderX", Original.getClassName());
			for (Method M : Original.getMethods())
				if (M.getName().equals("defineClass"))
				{
					assertFalse(M.isFinal());
					// Only the first defineClass overload found is checked.
					break;
				}
			JavaClass Replacement = entry(Jar, LOADER);
			assertEquals("java.security.SecureClassLoader", Replacement.getClassName());
			// The replacement takes the JDK name and extends the renamed original.
			assertEquals("java.security.SecureClassLoaderX", Replacement.getSuperclassName());
			String Fields = "";
			for (Field F : entry(Jar, THREAD).getFields())
				Fields += F + ";";
			assertTrue(Fields, Fields.contains("public com.rallanix.kwe.workanalysis.InstrumentedStack __KWEInstrumentedStack;"));
			assertTrue(Fields, Fields.contains("public int __KWEStackDepth;"));
		}
	}

	@Test
	public void replaceAndOutFileOptionErrors()
	{
		// Each call misuses one option, and the exception's toString is printed followed by a
		// newline.
		assertEquals("java.lang.Exception: KWEWA010E -OutFile option is set twice\n", run("-OutFile", "a", "-OutFile", "b"));
		assertEquals("java.lang.Exception: KWEWA012E -Replace option is set twice\n", run("-Replace", "a", "-Replace", "b"));
		assertEquals("java.lang.Exception: KWEWA013E -Replace directory name is missing\n", run("-Replace"));
		// With -OutFile missing, the required-parameter check reports it; the message text has two
		// spaces before the option.
		assertEquals("java.lang.Exception: KWEWA016E Required parameter missing:  -OutFile\n", run("-JavaRoot", "x", "-Replace", "a"));
		assertEquals("java.lang.Exception: KWEWA017E Required parameter missing:  -Replace\n", run("-JavaRoot", "x", "-OutFile", "a"));
	}
}
