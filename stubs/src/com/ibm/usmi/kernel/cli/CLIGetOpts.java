package com.ibm.usmi.kernel.cli;

import com.ibm.usmi.kernel.cli.nls.CLICommon;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Stand-in for the host CLI's option parser. Each usage entry names an option by its short and long
 * names, separated by |, such as "N|groups="; a trailing = means that the option takes a value.
 * A one-character name is given as -x, a longer one as --name; a value follows as the next argument,
 * or after = for a long name.
 */
public class CLIGetOpts
{
	private final List<String> usage;
	private final Map<String, String> given = new LinkedHashMap<String, String>();

	public CLIGetOpts(String[] usage)
	{
		this.usage = Arrays.asList(usage);
	}

	public void parseCommandLine(String[] args) throws CLIInvalidArgumentException, CLINoValueGivenToOptionException
	{
		given.clear();
		for (int i = 0; i < args.length; i++)
		{
			String name = args[i].startsWith("--") ? args[i].substring(2) : args[i].startsWith("-") ? args[i].substring(1) : "";
			String value = null;
			if (args[i].startsWith("--") && name.contains("="))
			{
				value = name.substring(name.indexOf('=') + 1);
				name = name.substring(0, name.indexOf('='));
			}
			String entry = entryNamed(name, args[i].startsWith("--"));
			if (entry == null)
			{
				throw new CLIInvalidArgumentException(args[i], message("usage.err.InvalidCmdOpt", args[i]));
			}
			if (entry.endsWith("="))
			{
				if ((value == null) && (i + 1 < args.length) && !args[i + 1].startsWith("-"))
				{
					value = args[++i];
				}
				if (value == null)
				{
					throw new CLINoValueGivenToOptionException(args[i], message("usage.err.NoValueGivenToOption", args[i]));
				}
			}
			given.put(entry, value);
		}
	}

	private String entryNamed(String name, boolean longName)
	{
		for (String entry : usage)
		{
			for (String entryName : entry.replace("=", "").split("\\|"))
			{
				if (entryName.equals(name) && ((entryName.length() > 1) == longName))
				{
					return entry;
				}
			}
		}
		return null;
	}

	private static String message(String key, String arg)
	{
		return MessageFormat.format(ResourceBundle.getBundle(CLICommon.class.getName(), Locale.getDefault()).getString(key), arg);
	}

	private String inUsage(String entry) throws CLIOptionNotInUsageException
	{
		for (String declared : usage)
		{
			if (declared.equals(entry) || declared.equals(entry + "="))
			{
				return declared;
			}
		}
		throw new CLIOptionNotInUsageException(entry);
	}

	public boolean argumentGiven(String entry) throws CLIOptionNotInUsageException
	{
		return given.containsKey(inUsage(entry));
	}

	/**
	 * The value given to the option, or null where it was not given.
	 */
	public String argumentValue(String entry) throws CLIOptionNotInUsageException
	{
		return given.get(inUsage(entry));
	}

	/**
	 * The usage entries of the options given.
	 */
	Iterable<String> givenEntries()
	{
		return given.keySet();
	}
}
