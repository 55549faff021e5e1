package com.ibm.usmi.kernel.cli;

/**
 * Stand-in for the host CLI's error for a usage entry that a command asks about and did not
 * declare.
 */
public class CLIOptionNotInUsageException extends Exception
{
	public CLIOptionNotInUsageException(String entry)
	{
		super("Not in the usage: " + entry);
	}
}
