/*
 * Builds a jar of rewritten runtime classes. It parses command-line options, finds rt.jar (or
 * core.jar) under the Java root, and streams that jar entry by entry. The configured class loader
 * entry is written twice. The first copy is renamed with an "X" suffix and has its defineClass
 * made non-final. The second is the -Replace class, placed under the original name, with its
 * constant pool patched to name both loaders. With -ThreadInstr, java/lang/Thread is also written
 * with two extra public fields, and the new jar receives no other input entries.
 */
package com.rallanix.kwe.instrument.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.Type;

public class CandleWASetup {

	/**
	 * Set only by the static initializer below; while it is false, main never asks the native
	 * library for a directory, so -JavaRoot must be given.
	 */
	private static boolean LoadedNativeLibrary = false;
	public static String OBJECT_COUNT_VARIABLE_NAME = "__KWEObjectCount";
	public static String TRACKEDCLASS_VARIABLE_NAME = "__KWEClassTracker";
	
	//Variable that will hold the instrumentation stack.
	public static String INSTRUMENTED_STACK_REF_VARIABLE_NAME = "__KWEInstrumentedStack";
	public static String INSTRUMENTED_STACK_CURRENT_DEPTH_VARIABLE_NAME = "__KWEStackDepth";
	
	static {
		// The native library is tried only when os.arch is exactly "x86"; any Throwable, such as a
		// failed link, is swallowed so the class still loads with LoadedNativeLibrary left false.
		try {
			if (System.getProperty("os.arch").equals("x86") == true) {
				System.loadLibrary("kweprof");
				LoadedNativeLibrary = true;
			}
		}
		catch(Throwable ex) {
			//do nothing
		}
	}
	
	/**
	 * Option errors print the message and return before any file is opened; I/O and BCEL errors
	 * after that are caught at the end and printed as KWEWA019E with a stack trace.
	 */
	public static void main(String[] args) {
		String JavaRootDir = null;
		String rtjarfile = null;
		String ClassLoaderClassName = null;
		String OutFileName = null;
		String ReplaceClassLoaderClassFile = null;
		String JavaClassLoaderClassFileName = "java/lang/ClassLoader.class";
		
		String ThreadClassName = "java/lang/Thread";
		String ThreadClassFileName = "java/lang/Thread.class";
		
		boolean OutFileVersion = false;
		boolean ThreadInstr = false;
		
		try {
			int i = 0;
			// A value option consumes the next argument too, so i advances twice for it; repeating
			// an option, giving a value option as the last argument, or any unknown argument
			// aborts with its own message.
			while (i < args.length) {
				if (args[i].equals("-JavaRoot")) {
					if (JavaRootDir != null) {
						throw new Exception("KWEWA004E -JavaRoot option is set twice");
					}
					if (i == args.length - 1) {
						throw new Exception("KWEWA005E -JavaRoot directory name is missing");
					}
					i++;
					JavaRootDir = args[i];
				}
				else if (args[i].equals("-JarFile")) {
					if (rtjarfile != null) {
						throw new Exception("KWEWA006E -JarFile option is set twice");
					}
					if (i == args.length - 1) {
						throw new Exception("KWEWA007E -JarFile directory name is missing");
					}
					i++;
					rtjarfile = args[i];
				}
				else if (args[i].equals("-ClassLoader")) {
					if (ClassLoaderClassName != null) {
						throw new Exception("KWEWA008E -ClassLoader option is set twice");
					}
					if (i == args.length - 1) {
						throw new Exception("KWEWA009E -ClassLoader directory name is missing");
					}
					i++;
					ClassLoaderClassName = args[i];
				}
				else if (args[i].equals("-OutFile")) {
					if (OutFileName != null) {
						throw new Exception("KWEWA010E -OutFile option is set twice");
					}
					if (i == args.length - 1) {
						throw new Exception("KWEWA011E -OutFile directory name is missing");
					}
					i++;
					OutFileName = args[i];
				}
				else if (args[i].equals("-OutFileVersion")) {
					if (OutFileVersion == true) {
						throw new Exception("KWEWA057E -OutFileVersion option is set twice");
					}
					OutFileVersion = true;
				}
				else if (args[i].equals("-Replace")) {
					if (ReplaceClassLoaderClassFile != null) {
						throw new Exception("KWEWA012E -Replace option is set twice");
					}
					if (i == args.length - 1) {
						throw new Exception("KWEWA013E -Replace directory name is missing");
					}
					i++;
					ReplaceClassLoaderClassFile = args[i];
				}
				else if (args[i].equals("-ThreadInstr")) {
					if (ThreadInstr == true) {
						throw new Exception("KWEWA061E -ThreadInstr option is set twice");
					}
					ThreadInstr = true;
				}
				else {
					throw new Exception("KWEWA014E Unrecognized option: " + args[i]);
				}
				i++;
			}
			// Example: a registry value of "C:\App" on Windows becomes "C:\App\java\jre\lib\"; a
			// null result falls through to the missing -JavaRoot error.
			if ((JavaRootDir == null) && (LoadedNativeLibrary == true)) {
				JavaRootDir = getWASDirectoryFromRegistry();
				if (JavaRootDir != null) {
					if (JavaRootDir.charAt(JavaRootDir.length() - 1) != File.separatorChar) {
						JavaRootDir += File.separatorChar;
					}
					JavaRootDir += "java" + File.separatorChar + "jre" + File.separatorChar + "lib" + File.separatorChar;
				}
			}
			if (JavaRootDir == null) {
				throw new Exception("KWEWA015E Required parameter missing:  -JavaRoot");
			}
			if (OutFileName == null) {
				throw new Exception("KWEWA016E Required parameter missing:  -OutFile");
			}
			if (OutFileVersion == true) {
				String JavaVersion = System.getProperty("java.vm.version");
				String OsName = System.getProperty( "os.name", "" );
				// On HP-UX only the token between the first and second spaces is kept, e.g. "a
				// 1.4.2 b" becomes "1.4.2"; with fewer than two spaces the whole version is used.
				if(OsName.equals("HP-UX")){
					int firstSpace = JavaVersion.indexOf(" ");
					if (firstSpace != -1) {
						int secondSpace = JavaVersion.indexOf(" ", firstSpace + 1);
						if (secondSpace != -1) {
							JavaVersion = JavaVersion.substring(firstSpace + 1, secondSpace);
						}
					}
				}
				
				// Puts the VM version before the last dot, e.g. "out.jar" with version "1.4.2"
				// gives "out.1.4.2.jar". A name with no dot stays unchanged.
				// Semicolons and colons from the version string become underscores in the file
				// name.
				JavaVersion = JavaVersion.replace(';', '_');
				JavaVersion = JavaVersion.replace(':', '_');
				StringBuffer OutFileNameBuffer = new StringBuffer(OutFileName);
				// Inserting '.' at i pushes the found dot to i+1, so the version lands between the
				// two dots; break stops after the last dot, the first one met when scanning
				// backwards.
				for (i = OutFileNameBuffer.length() - 1; i >= 0; i--) {
					if (OutFileNameBuffer.charAt(i) == '.') {
						OutFileNameBuffer.insert(i, '.');
						OutFileNameBuffer.insert(i + 1, JavaVersion);
						break;
					}
				}
				OutFileName = OutFileNameBuffer.toString();
			}
			// -Replace is required unless dontReplace is set, in which case the class loader entry
			// is never rewritten.
			if ((dontReplace == false) && (ReplaceClassLoaderClassFile == null)) {
				throw new Exception("KWEWA017E Required parameter missing:  -Replace");
			}
			if (rtjarfile == null) {
				rtjarfile = "rt.jar";
			}
			if (ClassLoaderClassName == null) {
				ClassLoaderClassName = "java/security/SecureClassLoader";
			}
		}
		catch (Exception ex) {
			System.out.println(ex.toString());
			return;
		}
		
		// A trailing double quote is dropped before the separator check, so an argument ending in
		// a quote still gives a usable directory; the buffer then ensures one trailing separator.
		if (JavaRootDir.charAt(JavaRootDir.length() - 1) == '"') {
			JavaRootDir = JavaRootDir.substring(0, JavaRootDir.length() - 1);
		}
		StringBuffer sbJavaRoot = new StringBuffer(JavaRootDir);
		if (sbJavaRoot.charAt(sbJavaRoot.length() - 1) != File.separatorChar) {
			sbJavaRoot.append(File.separator);
		}

		String InputFileName = sbJavaRoot.toString() + rtjarfile;
		String InputFileName2 = sbJavaRoot.toString() + "core.jar";
		
		try {
			// The output file is opened first, so every later failure path must close it,
			// including the one below where neither rt.jar nor core.jar exists.
			FileOutputStream NewFile = new FileOutputStream(OutFileName);
			
			FileInputStream InFile;
			try {
				InFile = new FileInputStream(InputFileName);
			}
			catch(FileNotFoundException e) {
				try {
					InFile = new FileInputStream(InputFileName2);
				}
				catch(FileNotFoundException e2) {
					NewFile.close();
					throw e2;
				}
			}
			
			String OriginalClassFileName = null;

			Manifest TheManifest = new Manifest();
			MyJarOutputStream OutStream = new MyJarOutputStream(NewFile, TheManifest);
			
			try {
				JarInputStream InStream = new JarInputStream(InFile);
				ZipEntry nextJarEntry;
				
				// Example with the default: java/security/SecureClassLoader.class is written as
				// java/security/SecureClassLoaderX.class, and the replacement class takes the
				// original entry name.
				String RenamedClassLoaderClassName = ClassLoaderClassName + "X";
				String ClassLoaderClassFileName = ClassLoaderClassName + ".class";
				String RenamedClassLoaderClassFileName = RenamedClassLoaderClassName + ".class";

				// Only the class loader entry and, with -ThreadInstr, the Thread entry produce
				// output; every other input entry is read past and dropped.
				while ((nextJarEntry = InStream.getNextJarEntry()) != null) {
					String EntryName = nextJarEntry.getName();

					
					if ((EntryName.equals(ClassLoaderClassFileName)) && (dontReplace == false))
					{
						String ClassName = getClassNameFromFileName(EntryName);
						
						ZipEntry OutputEntry = new ZipEntry(RenamedClassLoaderClassFileName);
						// The entry must be opened before jc.dump so the dumped class bytes land
						// in it.
						OutStream.putNextEntry(OutputEntry);

						InputStream ToCopy;
						FileInputStream TempInStream = null;
						File TempFile = null;	
						ToCopy = InStream;

						// The entry's bytes go to a temp file and are parsed from there; copy
						// reads InStream only to the end of the current entry, so getNextJarEntry
						// can still move on afterwards.
						TempFile = File.createTempFile("KWE", null);
						FileOutputStream TempOutStream = new FileOutputStream(TempFile);
						copy(InStream, TempOutStream);
						TempOutStream.close();
						
						TempInStream = new FileInputStream(TempFile);
						
						ClassParser Parser = new ClassParser(TempInStream, ClassName);

						JavaClass jc = Parser.parse();
						ClassName = jc.getClassName();

						Method[] ml = jc.getMethods();
						
						ClassGen CG = new ClassGen(jc);
						ConstantPoolGen CPG = CG.getConstantPool();
						
						
						// Follows the class index to its ConstantClass and then to the Utf8
						// holding the internal name, appending "X" in place; if any link has an
						// unexpected type, the name stays unchanged.
						int ClassIndex = CG.getClassNameIndex();	//ClassConstant
						
						String NewClassName = null;
						if (ClassIndex > 0) {
							Constant TheConstant = CPG.getConstant(ClassIndex);
							if (TheConstant instanceof ConstantClass) {
								ConstantClass ClassConstant = (ConstantClass)TheConstant;
								int NameIndex = ClassConstant.getNameIndex();
								if (NameIndex > 0) {
									Constant MaybeConstantUTF8 = CPG.getConstant(NameIndex);
									if (MaybeConstantUTF8 instanceof ConstantUtf8) {
										ConstantUtf8 ClassNameUTF8Constant = (ConstantUtf8)MaybeConstantUTF8;
										String OriginalClassName = ClassNameUTF8Constant.getBytes();
										NewClassName = OriginalClassName + "X";
										ClassNameUTF8Constant.setBytes(NewClassName);
									}
								}
							}
						}
						
						// Only the first method named defineClass is changed; the XOR clears
						// ACC_FINAL because the bit was just found set, and MethodGen is given the
						// renamed class name.
						for (int i = 0; i < ml.length; i++) {
							Method mi = ml[i];
							
							if (mi.getName().equals("defineClass")) {
								MethodGen MG = new MethodGen(mi, ClassName + "X", CPG);
								int AccessFlags = MG.getAccessFlags();	//Drop the final flag so the method can be overridden
								if ((AccessFlags & Constants.ACC_FINAL) > 0) {
									AccessFlags = AccessFlags ^ Constants.ACC_FINAL;
									MG.setAccessFlags(AccessFlags);
								}
								CG.replaceMethod(mi, MG.getMethod());
								break;
							}
						}
						// The modified class is dumped into the renamed entry; the temp file is
						// deleted only after parsing has finished with it.
						jc = CG.getJavaClass();
						jc.dump(OutStream);
						TempInStream.close();
						TempFile.delete();

						//Now add the replacement class file under the original class loader's name

						OutputEntry = new ZipEntry(ClassLoaderClassFileName);
						OutStream.putNextEntry(OutputEntry);
						
						// The replacement comes from the -Replace file on disk, not from the jar;
						// the name given to the parser is derived from that path by
						// getClassNameFromFileName.
						TempInStream = new FileInputStream(ReplaceClassLoaderClassFile);
						
						ClassName = getClassNameFromFileName(ReplaceClassLoaderClassFile);
						Parser = new ClassParser(TempInStream, ClassName);
						
						jc = Parser.parse();
						TempInStream.close();
						CG = new ClassGen(jc);
						CPG = CG.getConstantPool();
						
						int CPSize = CPG.getSize();

						// Constant pool slots start at 1. Each Utf8 equal to one of the two fixed
						// names is rewritten in place: the first to the renamed loader (e.g.
						// java/security/SecureClassLoaderX), the second to the original loader
						// name.
						for (int i1 = 1; i1 < CPSize; i1++) {
							Constant NextConstant = CPG.getConstant(i1);
							if (NextConstant instanceof ConstantUtf8) {
								ConstantUtf8 ConstUTF8 = (ConstantUtf8)NextConstant;
								String NextConstantString = ConstUTF8.getBytes();
								if (NextConstantString.equals("com/rallanix/kwe/classloader/DummySecureClassLoader")) {
									ConstUTF8.setBytes(RenamedClassLoaderClassName);
								}
								else if (NextConstantString.equals("com/rallanix/kwe/classloader/Candle_WA_Enabler")) {
									ConstUTF8.setBytes(ClassLoaderClassName);
								}
							}
						}
						jc = CG.getJavaClass();
						jc.dump(OutStream);
					}
					else if (EntryName.equals(ThreadClassFileName) && (ThreadInstr == true)) {
						FileInputStream TempInStream = null;
						
						// The helper opens the output entry and returns a stream over a temp copy,
						// so this caller must close it once parsing is done.
						TempInStream = createInputStreamFor(ThreadClassFileName, InStream, OutStream);
						
						ClassParser Parser = new ClassParser(TempInStream, ThreadClassName);
						
						JavaClass jc = Parser.parse();
						
						TempInStream.close();
						jc = convertThreadClass(jc);
						
						jc.dump(OutStream);
					}
				}
				// Reached only after every entry is processed; a ZipException skips this call and
				// reports KWEWA018E instead.
				OutStream.reallyClose();
			}
			catch(ZipException ex) {
				System.out.println("KWEWA018E Unable to instrument jar file " + InFile.toString() + 
					" because of ZipException " + ex.toString());
			}
			finally {
				// The nested finally still closes NewFile if closing InFile throws.
				try {
					InFile.close();
				}
				finally {
					NewFile.close();
				}
			}
		}
		catch(Exception ex) {
			System.out.println("KWEWA019E " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds the instrumented stack and stack depth fields to the Thread class.
	 * @param originalClass	Original class to convert
	 * @return				The class with the added fields.
	 */
	private static JavaClass convertThreadClass(JavaClass originalClass) {
		String originalClassName = originalClass.getClassName();
		ClassGen CG = new ClassGen(originalClass);
		ConstantPoolGen CPG = CG.getConstantPool();
		FieldGen newField;
		
		//Add in the instrumented stack and stack depth
		newField = new FieldGen(Constants.ACC_PUBLIC, new ObjectType("com.rallanix.kwe.workanalysis.InstrumentedStack"), 
				INSTRUMENTED_STACK_REF_VARIABLE_NAME, CPG);
		CG.addField(newField.getField());
		newField = new FieldGen(Constants.ACC_PUBLIC, Type.INT, 
				INSTRUMENTED_STACK_CURRENT_DEPTH_VARIABLE_NAME, CPG);
		CG.addField(newField.getField());
        
        return CG.getJavaClass();
	}
	
	private native static String getWASDirectoryFromRegistry();
	
	/**
	 * Opens an entry named className in outStream, then copies the rest of inStream's current
	 * entry to a temp file marked deleteOnExit. It returns a stream over that copy; the caller
	 * must close it and write the entry's data itself.
	 */
	public static FileInputStream createInputStreamFor(String className, InputStream inStream, MyJarOutputStream outStream) throws IOException {
		ZipEntry OutputEntry = new ZipEntry(className);
		outStream.putNextEntry(OutputEntry);
		InputStream ToCopy;
		FileInputStream ReturnStream = null;
		File TempFile = null;	
		ToCopy = inStream;

		TempFile = File.createTempFile("KWE", null);
		TempFile.deleteOnExit();
		FileOutputStream TempOutStream = new FileOutputStream(TempFile);
		copy(inStream, TempOutStream);
		TempOutStream.close();
		
		ReturnStream = new FileInputStream(TempFile);
		return ReturnStream;
	}
	
	/**
	 * Drops everything from the last period on and turns each separator or slash into a dot, e.g.
	 * "java/lang/Thread.class" gives "java.lang.Thread". Earlier periods stay, and a name with no
	 * period only has its separators converted.
	 */
	public static String getClassNameFromFileName(String fileName) {
		StringBuffer FileNameBuffer = new StringBuffer(fileName);
		
		int LengthOfString = FileNameBuffer.length();
		
		boolean FoundLastPeriod = false;
		for (int i = LengthOfString - 1; i >= 0; i--) {
			if ((FileNameBuffer.charAt(i) == '.') && (FoundLastPeriod == false)) {
				FileNameBuffer.delete(i, LengthOfString);
				FoundLastPeriod = true;
			}
			else if ((FileNameBuffer.charAt(i) == File.separatorChar) ||
					(FileNameBuffer.charAt(i) == '/')) {
				FileNameBuffer.setCharAt(i, '.');
			}
		}
		return FileNameBuffer.toString();
	}

	/**
	 * When true, main neither requires -Replace nor rewrites the class loader entry.
	 */
	protected static boolean dontReplace = false;
	

	/**
	 * Copies byte by byte until in returns -1, so empty input writes nothing. flush pushes the
	 * buffered bytes into out, but neither stream is closed: a JarInputStream can move on to its
	 * next entry, and the caller still owns out.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		BufferedInputStream InStream = new BufferedInputStream(in);
		BufferedOutputStream OutStream = new BufferedOutputStream(out);
		
		int value = -1;
		do {
			value = InStream.read();
			if (value != -1) {
				OutStream.write(value);
			}
		} while (value != -1);
		OutStream.flush();
	}
}
