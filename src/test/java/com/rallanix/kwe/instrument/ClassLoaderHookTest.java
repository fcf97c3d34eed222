package com.rallanix.kwe.instrument;

import static org.junit.Assert.*;

import com.rallanix.kwe.classloader.Candle_WA_Enabler;
import com.rallanix.kwe.workanalysis.Collector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.CodeSource;
import java.util.Arrays;

import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.generic.Type;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A class loader built on the enabler defines the classes of package sample through the hook, as
 * the control file src/test/resources/instrument/kweinstr.xml selects them.
 */
public class ClassLoaderHookTest
{
	/** Defines the sample classes itself, at class-file version 50; the rest goes to the parent. */
	static class SampleLoader extends Candle_WA_Enabler
	{
		SampleLoader()
		{
			super(SampleLoader.class.getClassLoader());
		}

		protected synchronized Class loadClass(String _Name, boolean _Resolve) throws ClassNotFoundException
		{
			if (!_Name.startsWith("sample."))
				return super.loadClass(_Name, _Resolve);
			Class Loaded = findLoadedClass(_Name);
			if (Loaded != null)
				return Loaded;
			byte[] Bytes = image(_Name);
			return defineClass(_Name, Bytes, 0, Bytes.length, (CodeSource) null);
		}
	}

	private static SampleLoader Loader;

	@BeforeClass
	public static void controlFile()
	{
		System.setProperty("com.rallanix.kwe.instrument.control_file", "src/test/resources/instrument/kweinstr.xml");
		Loader = new SampleLoader();
	}

	static byte[] image(String _Name)
	{
		try
		{
			InputStream In = ClassLoader.getSystemResourceAsStream(_Name.replace('.', '/') + ".class");
			byte[] Bytes = new byte[64 * 1024];
			int Length = 0;
			for (int n; (n = In.read(Bytes, Length, Bytes.length - Length)) > 0; )
				Length += n;
			Bytes = Arrays.copyOf(Bytes, Length);
			Bytes[6] = 0;
			Bytes[7] = 50;
			return Bytes;
		}
		catch (Exception _Ex)
		{
			throw new RuntimeException(_Ex);
		}
	}

	/** What the hook makes of a class image, given to it by the enabler loader. */
	private static CodeInstrumenterResult hook(String _Name, byte[] _Image)
	{
		return ClassLoaderHook.getClassLoaderHook(false).instrumentClass(_Name, _Image, true, Loader);
	}

	private static String methodCode(JavaClass _Class, String _Method)
	{
		for (org.apache.bcel.classfile.Method M : _Class.getMethods())
			if (M.getName().equals(_Method))
				return M.getCode().toString();
		return null;
	}

	private static JavaClass parse(byte[] _Image) throws Exception
	{
		return new ClassParser(new ByteArrayInputStream(_Image), "x").parse();
	}

	@Test
	public void selectedClassIsDefinedInstrumentedAndReachesTheCollector() throws Exception
	{
		Class Greeter = Loader.loadClass("sample.Greeter");
		assertEquals(0, Greeter.getField("__KWEClassIsActive").getByte(null));
		Collector TheCollector = Collector.getCollector();
		assertNotNull(TheCollector.getCodeInstrumenterResultForClass("sample.Greeter"));

		JavaClass Rewritten = parse(hook("sample.Greeter", image("sample.Greeter")).ByteCode);
		boolean Marked = false;
		for (Attribute A : Rewritten.getAttributes())
			Marked |= ((ConstantUtf8) Rewritten.getConstantPool().getConstant(A.getNameIndex())).getBytes()
				.equals("com.rallanix.kwe.instrument.InstrumentationOK");
		assertTrue(Marked);
		assertTrue(methodCode(Rewritten, "greet").contains("com.rallanix.kwe.workanalysis.HookMethods.methodEntry"));

		// The agent's collection request activates the class; its hooks then give this thread a stack.
		TheCollector.newCollectionActivation("A", "sample.*", (byte) 1, true);
		assertEquals(1, Greeter.getField("__KWEClassIsActive").getByte(null));
		Method Stack = Collector.class.getDeclaredMethod("findStackForThisThread", boolean.class);
		Stack.setAccessible(true);
		assertNull(Stack.invoke(TheCollector, false));
		assertEquals("Hello x", Greeter.getMethod("greet", String.class).invoke(Greeter.newInstance(), "x"));
		assertNotNull(Stack.invoke(TheCollector, false));
	}

	@Test
	public void selectionByMethodNamesClassTypeAndMethodType() throws Exception
	{
		// MethodNames="greet": twice stays as it was
		JavaClass Rewritten = parse(hook("sample.Greeter", image("sample.Greeter")).ByteCode);
		assertFalse(methodCode(Rewritten, "twice").contains("HookMethods"));
		// ClassType="System" does not match a class of this user loader; MethodType="SQL" selects
		// no plain method: both are defined unchanged
		for (String Name : new String[] { "sample.Plain", "sample.Other" })
		{
			byte[] Image = image(Name);
			CodeInstrumenterResult Result = hook(Name, Image);
			assertFalse(Name, Result.isClassInstrumented());
			assertArrayEquals(Name, Image, Result.ByteCode);
		}
		assertEquals(0, Loader.loadClass("sample.Plain").getDeclaredFields().length);
	}

	/** So are classes BCEL 5.2 cannot read (invokedynamic), without stopping later instrumentation. */
	@Test
	public void interfacesInstrumentedAndUnreadableClassesAreLeftAlone() throws Exception
	{
		byte[] Instrumented = hook("sample.Greeter", image("sample.Greeter")).ByteCode;
		String[] Names = { "sample.Shape", "sample.Greeter", "sample.Modern" };
		byte[][] Images = { image("sample.Shape"), Instrumented, image("sample.Modern") };
		for (int i = 0; i < Names.length; i++)
		{
			CodeInstrumenterResult Result = hook(Names[i], Images[i]);
			assertFalse(Names[i], Result.isClassInstrumented());
			assertArrayEquals(Names[i], Images[i], Result.ByteCode);
		}
		assertTrue(hook("sample.Greeter", image("sample.Greeter")).isClassInstrumented());
	}

	/** A rewritten JDBC or JMS call links to a hook taking the receiver and the call's own arguments. */
	@Test
	public void resultSetQueueSenderAndJcaHookRowsFitTheirHooks() throws Exception
	{
		Field Table = HookMethodToCall.class.getDeclaredField("HOOKED_METHOD_TABLE");
		Table.setAccessible(true);
		int Checked = 0;
		for (String[] Row : (String[][]) Table.get(null))
		{
			if (!Row[0].equals("java.sql.ResultSet") && !Row[0].equals("javax.jms.QueueSender") && !Row[0].startsWith("javax.resource."))
				continue;
			String Call = Row[0] + "." + Row[1] + Row[2];
			String Stack = "(L" + Row[0].replace('.', '/') + ";" + Row[2].substring(1);
			assertEquals(Call, Stack, Row[4]);
			boolean Found = false;
			for (Method M : com.rallanix.kwe.workanalysis.HookMethods.class.getMethods())
				Found |= M.getName().equals(Row[3]) && Type.getSignature(M).equals(Row[4]);
			assertTrue(Call + " -> " + Row[3] + Row[4], Found);
			Checked++;
		}
		assertEquals(25, Checked);
	}
}
