/*
 * Runs the JVM setup against a fresh copy of the sample configuration tree for each test and reads
 * the saved result back through a new configuration service. The copy comes from
 * WASConfigTest.copyTree, so edits never reach the shared copy or other tests. jvm() resolves
 * server1 on sampleNode and returns one attribute of its JavaVirtualMachine object.
 * processConfigRequest returns 0 when it succeeds, 125 for a server the node lacks and 126 when
 * another session saved the same server.xml first.
 */
package com.rallanix.kwe.was5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceHelper;
import com.ibm.websphere.management.configservice.ConfigServiceImpl;
import com.ibm.websphere.management.exception.ConfigServiceException;

import java.io.File;
import java.util.Arrays;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JVM setup take-action on a copy of the sample tree, through the configuration service.
 */
public class JVMSetupTest
{
	/**
	 * Both jars are joined with the platform path separator and are expected back as one
	 * bootClasspath entry.
	 */
	private static final String HOOKS = "/opt/itm/classes/kwescl.17.jar" + File.pathSeparator + "/opt/itm/classes/kwewa.jar";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File config;
	private KWEWAGCJVMSetup setup;

	@Before
	public void copy() throws Exception
	{
		config = new File(WASConfigTest.copyTree(tmp), "profiles/AppSrv01/config");
		// Going by the assertions below, the control file option is built from the second argument
		// plus "config" and the sixth argument, while the fifth argument is written unchanged as
		// agent_parms.
		setup = new KWEWAGCJVMSetup("/opt/was", "/opt/itm", "sampleCell", "sampleNode", "/opt/itm/config/kwe.xml",
			"kweinstr.xml", "/opt/itm/lib", HOOKS);
	}

	/**
	 * Opens a new service and session on each call, so the value read is what the setup left in
	 * the tree rather than edits still pending in some session; the [0] indexes throw if the
	 * server or its JVM object is missing.
	 */
	private Object jvm(String attribute) throws Exception
	{
		ConfigServiceImpl cs = new ConfigServiceImpl(config, "sampleCell");
		Session s = new Session();
		ObjectName server = cs.resolve(s, "Node=sampleNode:Server=server1")[0];
		ObjectName jvm = cs.queryConfigObjects(s, server, ConfigServiceHelper.createObjectName(null, "JavaVirtualMachine"), null)[0];
		return cs.getAttribute(s, jvm, attribute);
	}

	@Test
	public void setupEditsTheServersJvmEntry() throws Exception
	{
		ConfigServiceImpl cs = new ConfigServiceImpl(config, "sampleCell");
		assertEquals(0, setup.processConfigRequest(cs, "server1", true, false));
		String args = (String) jvm("genericJvmArguments");
		// The two -D options go in front, and the -Xquickstart argument that was already there
		// stays last.
		assertTrue(args, args.startsWith("-Dcom.rallanix.kwe.instrument.control_file=/opt/itm/config" + File.separator + "kweinstr.xml"
			+ " -Dcom.rallanix.kwe.instrument.agent_parms=/opt/itm/config/kwe.xml"));
		assertTrue(args, args.endsWith(" -Xquickstart"));
		// HOOKS is placed ahead of the existing custom jar rather than after it.
		assertEquals(Arrays.asList(HOOKS, "/opt/custom/lib/custom.jar"), jvm("bootClasspath"));
		assertEquals(Boolean.FALSE, jvm("verboseModeGarbageCollection"));

		// Running again on the same server with the last flag true only turns verbose GC on.
		assertEquals(0, setup.processConfigRequest(cs, "server1", true, true));
		assertEquals(Boolean.TRUE, jvm("verboseModeGarbageCollection"));

		// With the enable flag false, the -D options and the hooks entry are removed and verbose
		// GC is cleared, which leaves the sample's own values.
		assertEquals(0, setup.processConfigRequest(cs, "server1", false, false));
		assertEquals("-Xquickstart", jvm("genericJvmArguments"));
		assertEquals(Arrays.asList("/opt/custom/lib/custom.jar"), jvm("bootClasspath"));
		assertEquals(Boolean.FALSE, jvm("verboseModeGarbageCollection"));
	}

	@Test
	public void unknownServerAndConflictingSave() throws Exception
	{
		// server9 is not in the node, so nothing is edited.
		assertEquals(125, setup.processConfigRequest(new ConfigServiceImpl(config, "sampleCell"), "server9", true, false));
		// another session saves the same server.xml while the setup's session holds its changes
		ConfigServiceImpl cs = new ConfigServiceImpl(config, "sampleCell")
		{
			// Before the setup's own edit lands, a second session writes -Xother and saves it, so
			// the setup's later save conflicts with it; 126 and the surviving -Xother confirm that
			// the first save wins.
			public void setAttributes(Session s, ObjectName o, AttributeList a) throws ConfigServiceException
			{
				Session other = new Session();
				AttributeList edit = new AttributeList();
				edit.add(new Attribute("genericJvmArguments", "-Xother"));
				super.setAttributes(other, o, edit);
				save(other, false);
				super.setAttributes(s, o, a);
			}
		};
		assertEquals(126, setup.processConfigRequest(cs, "server1", true, false));
		assertEquals("-Xother", jvm("genericJvmArguments"));
	}
}
