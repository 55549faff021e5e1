package com.ibm.usmi.kernel.cli.nls;

import java.util.ListResourceBundle;

/**
 * Stand-in for the host CLI's common messages, in English.
 */
public class CLICommon extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][] {
			{ "usage.err.InvalidCmdOpt", "The option {0} is not valid for this command." },
			{ "usage.err.NoValueGivenToOption", "The option {0} needs a value." },
			{ "usage.err.HelpWithOtherOptions", "The help option cannot be given with other options." },
			{ "exec.err.GenFailure", "The command failed.\n" },
		};
	}
}
