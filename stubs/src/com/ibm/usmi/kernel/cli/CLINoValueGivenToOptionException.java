package com.ibm.usmi.kernel.cli;

/**
 * Stand-in for the host CLI's error for an option given without the value that it takes.
 */
public class CLINoValueGivenToOptionException extends Exception
{
	private final String invalidArg;

	public CLINoValueGivenToOptionException(String invalidArg, String message)
	{
		super(message);
		this.invalidArg = invalidArg;
	}

	public String getInvalidArg()
	{
		return invalidArg;
	}
}
