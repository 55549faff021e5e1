package com.ibm.usmi.kernel.cli;

/**
 * Stand-in for the host CLI's error for an argument that the usage does not know.
 */
public class CLIInvalidArgumentException extends Exception
{
	private final String invalidArg;

	public CLIInvalidArgumentException(String invalidArg, String message)
	{
		super(message);
		this.invalidArg = invalidArg;
	}

	public String getInvalidArg()
	{
		return invalidArg;
	}
}
