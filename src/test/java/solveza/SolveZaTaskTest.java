/*
 * JUnit tests of the web console task, run through Host.task. The task prints its launch
 * parameters as KEY=VALUE lines on stdout and its messages on stderr. The tests check how the
 * target stanzas are joined, the overall status in VtAppTargetHost, the daemon start that
 * /bin/dconsole logs as "-sdo", the credential files, the task's labels and target filter, and the
 * task's behaviour when os.name is not AIX, which is set back to AIX in a finally block.
 */
package solveza;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.sysmgmt.resource.collection.Inventory;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class SolveZaTaskTest
{
	/**
	 * The task form of a stanza has '*'-separated fields. The controller type, its address and the
	 * password file sit in the middle, and the name and ID pairs come at the end. The hmc target
	 * also carries model and serial, and the bcmm blade carries an access ID and a TargetName.
	 */
	private static final String LPAR1 = "C1A0*0055*0001*hmc*127.0.1.1***/tmp/dc_pw/dp127.0.1.1*0*1*s_A='lpar1',s_D=3,s_M=9117-MMA,s_N=10A1B2C";
	private static final String LPAR2 = "C1A0*003c*0001*ivm*127.0.3.1***/tmp/dc_pw/dp127.0.3.1*0*1*s_A='lpar2',s_D=2";
	private static final String BLADE1 = "C1A0*0050*0001*bcmm*127.0.4.1***/tmp/dc_pw/dp127.0.4.1*0*1*TargetAccessID=4,TargetName='blade1'";

	@Before
	public void start() throws Exception
	{
		Host.start("stubs/inventory.txt");
	}

	/**
	 * Returns the text after "KEY=" on the first stdout line that starts with it, or null when no
	 * line does. For example, "VtAppTargetHost=All" gives "All".
	 */
	private static String parameter(Host.Run run, String key)
	{
		return Arrays.stream(run.out().split("\n")).filter(line -> line.startsWith(key + "=")).findFirst()
			.map(line -> line.substring(key.length() + 1)).orElse(null);
	}

	@Test
	public void endpointsAreJoinedAndTheDaemonStarted() throws Exception
	{
		// The stanzas are joined with ';' in the order the names were given. The status is All
		// when every target resolved, and the daemon host is the local host name.
		Host.Run run = Host.task("lpar1", "lpar2", "blade1");
		assertEquals(LPAR1 + ";" + LPAR2 + ";" + BLADE1, parameter(run, "VtAppCommandString"));
		assertEquals("All", parameter(run, "VtAppTargetHost"));
		assertEquals(InetAddress.getLocalHost().getHostName(), parameter(run, "VtAppDaemonHost"));
		assertEquals("bradeMex.VtWebStart", parameter(run, "consoleClass"));
		assertThat(Host.logged(), hasItems("-sdo"));
		assertEquals(List.of("hscroot", "hmc pass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.1.1")));
		assertEquals(List.of("padmin", "ivmpass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.3.1")));
		assertEquals(List.of("USERID", "bcmmpass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.4.1")));
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get("/tmp/dc_pw"))));
	}

	@Test
	public void groupMembersAreExpandedOnce() throws Exception
	{
		// lpar1, named both directly and through the group servers, appears once. The group's
		// remaining members follow it in order.
		Host.Run run = Host.task("lpar1", "servers");
		assertEquals(LPAR1 + ";" + LPAR2 + ";" + BLADE1, parameter(run, "VtAppCommandString"));
		assertEquals("All", parameter(run, "VtAppTargetHost"));
	}

	@Test
	public void failedTargetsAreListed() throws Exception
	{
		Host.Run run = Host.task("lpar1", "vios1", "server1", "empty");
		// Failed names follow the launched stanzas after ";FAILED: " and are joined with ", ". A
		// mix of launched and failed targets gives the status Some.
		assertEquals(LPAR1 + ";FAILED: vios1, server1, empty", parameter(run, "VtAppCommandString"));
		assertEquals("Some", parameter(run, "VtAppTargetHost"));

		// With no names, the task reports "no targets found" and prints no command string.
		run = Host.task();
		assertThat(run.err(), containsString("no targets found"));
		assertNull(parameter(run, "VtAppCommandString"));

		// When every target fails, the failed list comes first and is followed by ';', and the
		// status is Failed.
		run = Host.task("vios1", "server1");
		assertEquals("FAILED: vios1, server1;", parameter(run, "VtAppCommandString"));
		assertEquals("Failed", parameter(run, "VtAppTargetHost"));

		// The task applies the same limit of 25: lp25 is still joined, and lp26 ends the string as
		// a failure.
		Host.start("src/test/resources/large-inventory.txt");
		run = Host.task("all");
		assertThat(parameter(run, "VtAppCommandString"), containsString("s_A='lp25'"));
		assertTrue(parameter(run, "VtAppCommandString").endsWith(";FAILED: lp26"));
		assertEquals("Some", parameter(run, "VtAppTargetHost"));
	}

	@Test
	public void labelsAndTargetFilter() throws Exception
	{
		Host.Run run = Host.task("lpar1");
		assertThat(run.out(), containsString("Title: Open Console\n"));
		assertThat(run.out(), containsString("Description: Opens a console to each selected LPAR or blade"));
		assertThat(run.out(), containsString("Chooser: Select the LPARs, blades or groups"));
		assertThat(run.out(), containsString("Category: RemoteAccessSubMenu\n"));
		assertThat(run.out(), containsString("Task ID: Vt Console Application\n"));
		assertThat(run.out(), containsString("Hidden: false\n"));

		// The target filter offers LPARs, the IVM, blades and servers, but not the HMC itself.
		List<String> offered = Arrays.stream(Inventory.getInstance().getResources(new SolveZaTask().getTargetSpec()))
			.map(ResourceInstance::getResourceId).collect(Collectors.toList());
		assertThat(offered, hasItems("lpar-1", "ivm-1", "blade-1", "srv-1"));
		assertThat(offered, not(hasItems("hmc-1")));
	}

	@Test
	public void offAixTheTaskIsHiddenAndLaunchesNothing() throws Exception
	{
		// Off AIX the task is hidden and has no target filter. Running it prints the OS-prefixed
		// message on stderr, prints no command string and launches nothing, so the log stays
		// empty.
		System.setProperty("os.name", "Linux");
		try
		{
			assertTrue(new SolveZaTask().isHidden());
			assertNull(new SolveZaTask().getTargetSpec());
			Host.Run run = Host.task("lpar1");
			assertThat(run.err(), containsString("Linux: The dconsole command is not supported on this server."));
			assertNull(parameter(run, "VtAppCommandString"));
			assertTrue(Host.logged().isEmpty());
		}
		finally
		{
			System.setProperty("os.name", "AIX");
		}
	}
}
