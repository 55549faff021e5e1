package solveza;

import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the plug-in through the launcher's path: the real framework and activator, over the
 * stand-in services, with the sample inventory unless a test loads another.
 */
class Host
{
	/**
	 * This is a fixed path that every test shares, so start() deletes it before each test.
	 */
	static final Path LOG = Paths.get("/tmp/dconsole.log");

	record Run(int code, String out, String err)
	{
	}

	/**
	 * Starts the host on the inventory, or loads it into the running one, and empties the log.
	 */
	static void start(String inventory) throws Exception
	{
		Launcher.start(Paths.get(inventory));
		// Settle before deleting the log, so that a program left running by the previous test
		// cannot write into the next test's log.
		settle();
		Files.deleteIfExists(LOG);
	}

	/**
	 * Waits until the programs that the plug-in started, which it does not wait for, have ended.
	 */
	private static void settle() throws InterruptedException
	{
		// At most 100 tries of 100 ms each, about 10 s. After that the caller goes on even if
		// child processes remain.
		for (int tries = 0; (tries < 100) && ProcessHandle.current().descendants().findAny().isPresent(); tries++)
		{
			Thread.sleep(100);
		}
	}

	static Run dconsole(String... args) throws Exception
	{
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		int code = Launcher.dconsole(args, out, err);
		return new Run(code, out.toString(), err.toString());
	}

	/**
	 * Runs the web console's task for the named targets; what the console would show and launch is
	 * printed on stdout, its messages on stderr.
	 */
	static Run task(String... names) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try
		{
			// The captured text is read inside the try, before finally puts the real streams back.
			// A false result from the task becomes code 1.
			return new Run(Launcher.task(names) ? 0 : 1, out.toString(), err.toString());
		}
		finally
		{
			System.setOut(stdout);
			System.setErr(stderr);
		}
	}

	/**
	 * The lines that /bin/dconsole logged, once the programs started have ended.
	 */
	static List<String> logged() throws Exception
	{
		settle();
		// A missing file means nothing was launched, which gives an empty list rather than an
		// error.
		return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<String>();
	}
}
