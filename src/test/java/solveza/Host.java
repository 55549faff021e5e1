package solveza;

import host.Launcher;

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
		Files.deleteIfExists(LOG);
	}

	static Run dconsole(String... args) throws Exception
	{
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		int code = Launcher.dconsole(args, out, err);
		return new Run(code, out.toString(), err.toString());
	}

	/**
	 * The lines that /bin/dconsole logged, once there are as many as expected (the launches do not
	 * wait for it).
	 */
	static List<String> logged(int expected) throws Exception
	{
		for (int tries = 0; tries < 100; tries++)
		{
			if (Files.exists(LOG) && (Files.readAllLines(LOG).size() >= expected))
			{
				break;
			}
			Thread.sleep(100);
		}
		return Files.exists(LOG) ? Files.readAllLines(LOG) : new ArrayList<String>();
	}
}
