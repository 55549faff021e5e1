/*
 * JUnit tests that run the dconsole command through Host against the sample inventory. They check
 * the exit code and the printed messages, the stanza lines that /bin/dconsole logged, and the
 * credential files that were written for each controller. Before each test, @Before reloads the
 * sample inventory and empties the log, so a test sees only its own launches even after another
 * test has loaded the large inventory. Tests that change os.name set it back to AIX in a finally
 * block, and the other tests depend on AIX being set.
 */
package solveza;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import utility.SolveZa_GeneralUtility;
import utility.SolveZa_TargetUtility;

public class SolveZaCLITest
{
	/**
	 * The expected logged stanza has five '|' fields: the name as given, the controller type, the
	 * controller address, the target's key=value pairs joined by ':', and the password file, which
	 * is named dp plus the controller address. The hmc target carries model, serial and LPAR ID,
	 * the ivm target only the LPAR ID, and the bcmm blade an access ID.
	 */
	private static final String LPAR1 = "lpar1|hmc|127.0.1.1|TargetHWTypeModel=9117-MMA:TargetHWSerialNum=10A1B2C:TargetLPARID=3|/tmp/dc_pw/dp127.0.1.1";
	private static final String LPAR2 = "lpar2|ivm|127.0.3.1|TargetLPARID=2|/tmp/dc_pw/dp127.0.3.1";
	private static final String BLADE1 = "blade1|bcmm|127.0.4.1|TargetAccessID=4|/tmp/dc_pw/dp127.0.4.1";

	/**
	 * Both the reload and the log deletion are needed here, because the expected lines in the
	 * assertions rely on the sample inventory being loaded and on no earlier launches being in the
	 * log.
	 */
	@Before
	public void start() throws Exception
	{
		Host.start("stubs/inventory.txt");
	}

	@Test
	public void usageAndManPage() throws Exception
	{
		// Both short help flags must print the short usage, which includes the options list, and
		// exit with 0.
		for (String help : new String[] { "-h", "-?" })
		{
			Host.Run run = Host.dconsole(help);
			assertEquals(0, run.code());
			assertThat(run.out(), containsString("Usage: dconsole"));
			assertThat(run.out(), containsString("-N, --groups=GROUPS"));
		}
		// The long flag prints the man page, so the trailer with EXIT STATUS and the full options
		// list both appear.
		Host.Run run = Host.dconsole("--help");
		assertEquals(0, run.code());
		assertThat(run.out(), containsString("EXIT STATUS"));
		assertThat(run.out(), containsString("-i, --ipaddress=ADDRESSES"));
	}

	@Test
	public void namesLaunchLparsAndBladesWithTheFlags() throws Exception
	{
		// The name that contains an apostrophe and a space passes through unchanged. Its expected
		// stanza is LPAR1's with only the name and the LPAR ID 6 changed, so it sits behind the
		// same controller. The -o flag is logged as -f.
		Host.Run run = Host.dconsole("-n", "lpar1,lpar2,blade1,Ann's lpar", "-c", "-r", "-o", "-l");
		assertEquals(0, run.code());
		assertThat(run.out(), containsString("lpar1: launching the console."));
		assertThat(run.out(), containsString("lpar2: launching the console."));
		assertThat(run.out(), containsString("blade1: launching the console."));
		// hasItems ignores order, because the plug-in starts the launches without waiting for them
		// and they can end in any order.
		assertThat(Host.logged(), hasItems("-n " + LPAR1 + " -c -r -f -l", "-n " + LPAR2 + " -c -r -f -l",
			"-n " + BLADE1 + " -c -r -f -l", "-n " + LPAR1.replace("lpar1|", "Ann's lpar|").replace("=3|", "=6|")
				+ " -c -r -f -l"));
		// Each controller's credentials in a file of its own, in a folder for this user alone
		assertEquals(List.of("hscroot", "hmc pass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.1.1")));
		// The user name is on the first line and the password on the second. The space in "hmc
		// pass" is kept as it stands.
		assertEquals(List.of("padmin", "ivmpass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.3.1")));
		assertEquals(List.of("USERID", "bcmmpass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.4.1")));
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get("/tmp/dc_pw"))));
	}

	@Test
	public void oidVerbosePrintsTheStanzaAndTheLaunch() throws Exception
	{
		// "12" is resolved as an OID. The stanza's first field is the text the user gave, not the
		// resource's name, so "lpar1|" becomes "12|" in the expected output.
		Host.Run run = Host.dconsole("-n", "12", "-v");
		String stanza = LPAR1.replace("lpar1|", "12|");
		assertEquals(0, run.code());
		assertThat(run.out(), containsString("LPAR STANZA constructed: '" + stanza + "'"));
		assertThat(run.out(), containsString("Launching console /tmp/dconsole_router '" + stanza + "' with DISPLAY="));
		assertThat(run.out(), containsString("12: launching the console."));
		assertThat(Host.logged(), hasItems("-n " + stanza));
	}

	@Test
	public void groupLaunchesEachMember() throws Exception
	{
		// The group "servers" expands to its three members, and each member gets its own launch.
		Host.Run run = Host.dconsole("-N", "servers");
		assertEquals(0, run.code());
		assertThat(Host.logged(), hasItems("-n " + LPAR1, "-n " + LPAR2, "-n " + BLADE1));
	}

	@Test
	public void ipAddressAndHostNameLaunchTheEndpointFound() throws Exception
	{
		Host.Run run = Host.dconsole("-i", "127.0.2.2,blade1.example.com");
		assertEquals(0, run.code());
		assertThat(Host.logged(), hasItems("-n " + LPAR2.replace("lpar2|", "127.0.2.2|"),
			"-n " + BLADE1.replace("blade1|", "blade1.example.com|")));
	}

	@Test
	public void bladeWithoutTcpCredentialUsesTheSecureTcpOne() throws Exception
	{
		// blade2 has no plain TCP credential, so the password file written for it holds the secure
		// TCP credential's user and password.
		Host.Run run = Host.dconsole("-n", "blade2");
		assertEquals(0, run.code());
		assertThat(Host.logged(), hasItems("-n blade2|bcmm|127.0.4.2|TargetAccessID=7|/tmp/dc_pw/dp127.0.4.2"));
		assertEquals(List.of("admin", "securepass"), Files.readAllLines(Paths.get("/tmp/dc_pw/dp127.0.4.2")));
	}

	@Test
	public void targetFlagsTogetherAndNoValidTarget() throws Exception
	{
		// Giving two target flags gives exit 1, the error message and the usage. With no target
		// flag the exit is 20, and with -N and only a comma it is 21.
		Host.Run run = Host.dconsole("-n", "lpar1", "-i", "127.0.2.2");
		assertEquals(1, run.code());
		assertThat(run.out(), containsString("Only one of the -n, -N and -i options can be given."));
		assertThat(run.out(), containsString("Usage: dconsole"));
		assertEquals(20, Host.dconsole("-r").code());
		assertEquals(21, Host.dconsole("-N", ",").code());
	}

	@Test
	public void eachTargetThatFailsIsCounted() throws Exception
	{
		// Of the six names only lpar1 launches, so five fail and the exit is 200 + 5 = 205. vios1
		// prints two messages but counts once.
		Host.Run run = Host.dconsole("-n", "nobody,lpar3,1234567,vios1,server1,lpar1", "-v");
		assertEquals(205, run.code());
		assertThat(run.out(), containsString("Target not found: nobody"));
		assertThat(run.out(), containsString("lpar3: the target is not communicating with the server."));
		assertThat(run.out(), containsString("1234567: the target is not communicating with the server."));
		assertThat(run.out(), containsString("The target is the Virtual I/O Server of its IVM"));
		assertThat(run.out(), containsString("vios1: no console can be opened"));
		assertThat(run.out(), containsString("server1: no console can be opened"));
		assertThat(Host.logged(), hasItems("-n " + LPAR1));

		// All three groups fail, for a total of 203. Two of them have no usable members and one
		// does not exist.
		run = Host.dconsole("-N", "nested,empty,nope");
		assertEquals(203, run.code());
		assertThat(run.out(), containsString("nested: the group has no members that can be used."));
		assertThat(run.out(), containsString("empty: the group has no members that can be used."));
		assertThat(run.out(), containsString("Group not found: nope"));
	}

	@Test
	public void moreThanTwentyFiveTargetsAreNotAllLaunched() throws Exception
	{
		// In the large inventory the group "all" holds one target more than the limit. Twenty-five
		// launch, and the one left over counts as a failure, which gives 201.
		Host.start("src/test/resources/large-inventory.txt");
		Host.Run run = Host.dconsole("-N", "all");
		assertEquals(201, run.code());
		// The limit -1 keeps a trailing empty piece, so the number of pieces minus one equals the
		// number of matches even when the output ends with one. The "not launched" message does
		// not contain this phrase, so it is not counted.
		assertEquals(25, run.out().split("launching the console", -1).length - 1);
		assertThat(run.out(), containsString(": not launched: at most 25 consoles can be opened at once."));
		assertEquals(25, Host.logged().size());
	}

	@Test
	public void wrongOptions() throws Exception
	{
		// An unknown option, and an option with its value missing, each give exit 1 with the
		// message on stderr. -h together with another option also gives exit 1, and it prints no
		// usage.
		Host.Run run = Host.dconsole("-x");
		assertEquals(1, run.code());
		assertThat(run.err(), containsString("The option -x is not valid for this command."));
		run = Host.dconsole("-r", "-n");
		assertEquals(1, run.code());
		assertThat(run.err(), containsString("The option -n needs a value."));
		run = Host.dconsole("-h", "-r");
		assertEquals(1, run.code());
		assertThat(run.out(), not(containsString("Usage")));
	}

	@Test
	public void noDisplay() throws Exception
	{
		// A separate process is used because the JVM cannot remove a variable from its own
		// environment. redirectErrorStream merges stderr into the captured output.
		ProcessBuilder host = new ProcessBuilder("stubs/host", "dconsole", "-n", "lpar1").redirectErrorStream(true);
		host.environment().remove("DISPLAY");
		Process process = host.start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(1, process.waitFor());
		assertThat(out, containsString("The DISPLAY environment variable is not set"));
	}

	@Test
	public void notSupportedOffAix() throws Exception
	{
		// With os.name set to Linux, the command fails with exit 1, and its message is prefixed
		// with the OS name.
		System.setProperty("os.name", "Linux");
		try
		{
			Host.Run run = Host.dconsole("-n", "lpar1");
			assertEquals(1, run.code());
			assertThat(run.out(), containsString("Linux: The dconsole command is not supported on this server."));
		}
		finally
		{
			System.setProperty("os.name", "AIX");
		}
	}

	@Test
	public void helpersThatNoJobReaches() throws Exception
	{
		// The text after the last "._" is the extension: "report._servers" gives "report" and
		// "servers". A name without that separator gives ALL, and an "_EmptyGroup" extension gives
		// NONE.
		assertEquals("report", SolveZa_GeneralUtility.stripFileDestinationExtension("report._servers"));
		assertEquals("servers", SolveZa_GeneralUtility.getFileExtension("report._servers"));
		assertEquals(SolveZa_GeneralUtility.ALL, SolveZa_GeneralUtility.getFileExtension("report"));
		assertEquals(SolveZa_GeneralUtility.NONE, SolveZa_GeneralUtility.getFileExtension("report._EmptyGroup"));

		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		IManageableEndpoint cec = SolveZa_TargetUtility.getMepByHostName("127.0.1.2", "Server", writer, Locale.ENGLISH);
		assertEquals("cec-1", cec.getGUID());
		assertEquals(null, SolveZa_TargetUtility.getMepByHostName("127.0.1.2", "HardwareManagementConsole", writer,
			Locale.ENGLISH));
		assertThat(out.toString(), containsString("Target not found: 127.0.1.2"));
		// The FSP stanza of cec-1 starts with the address that the CEC was found by.
		assertEquals("fsp|127.0.1.2||HMC:fsppass'", SolveZa_TargetUtility.constructFSPStanza(cec));
	}
}
