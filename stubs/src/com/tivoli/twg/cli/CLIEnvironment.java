package com.tivoli.twg.cli;

/**
 * Stand-in for the host server's view of the calling user's environment. The command runs in the
 * user's own process here, so that is the process's environment.
 */
public class CLIEnvironment
{
	private static final CLIEnvironment INSTANCE = new CLIEnvironment();

	public static CLIEnvironment getInstance()
	{
		return INSTANCE;
	}

	public String getenv(String name)
	{
		return System.getenv(name);
	}
}
