package com.ibm.usmi.kernel.cli;

import com.ibm.sysmgmt.resource.collection.Inventory;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupMemberIterator;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the host CLI's helpers. The endpoints and groups come from the inventory that the
 * host serves; the command's name, which the host checks the user's rights to, is not used.
 */
public class CommonUtilities
{
	/**
	 * The bundle loaded for the locale, or for the default where the locale is not known; null,
	 * with a message, where no bundle loads.
	 */
	public static ResourceBundleLoader getResourceBundleLoader(Locale locale, String bundleName, PrintWriter err)
	{
		Locale asked = (locale != null) ? locale : Locale.getDefault();
		boolean valid = Arrays.asList(Locale.getAvailableLocales()).contains(asked);
		Locale chosen = valid ? asked : Locale.getDefault();
		try
		{
			return new ResourceBundleLoader(ResourceBundle.getBundle(bundleName, chosen), chosen, valid);
		}
		catch (MissingResourceException e)
		{
			err.write("No messages could be loaded: " + bundleName + "\n");
			return null;
		}
	}

	/**
	 * 1, with a message, where options other than the help ones are given with them; else 0.
	 */
	public static int getWrongOptionsError(CLIGetOpts opts, ResourceBundleLoader loader, PrintWriter err)
	{
		for (String entry : opts.givenEntries())
		{
			if (Arrays.stream(entry.split("\\|")).noneMatch(name -> name.equals("h") || name.equals("?") || name.equals("help")))
			{
				err.write(loader.getTString("usage.err.HelpWithOtherOptions") + "\n");
				return 1;
			}
		}
		return 0;
	}

	public static List<IManageableEndpoint> getAllMeps(String command)
	{
		return Inventory.getInstance().getEndpoints();
	}

	/**
	 * The members of the named groups, each once.
	 */
	public static List getMepsFromGroups(String command, String[] groupNames, Locale locale, Object filter)
	{
		List<IManageableElement> members = new ArrayList<IManageableElement>();
		for (IGroup group : Inventory.getInstance().getAll())
		{
			if (Arrays.asList(groupNames).contains(group.getName()))
			{
				for (IGroupMemberIterator it = group.getGroupMemberIterator(); it.hasNext();)
				{
					IManageableElement member = it.next();
					if (!members.contains(member))
					{
						members.add(member);
					}
				}
			}
		}
		return members;
	}

	/**
	 * The items of a comma-separated list, trimmed, without empty ones.
	 */
	public static String[] parseDelimitedList(String list)
	{
		return Arrays.stream(list.split(",")).map(String::trim).filter(item -> !item.isEmpty()).toArray(String[]::new);
	}
}
