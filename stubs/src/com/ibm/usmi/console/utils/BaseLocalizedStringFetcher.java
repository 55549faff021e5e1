package com.ibm.usmi.console.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the host server's message lookup.
 */
public class BaseLocalizedStringFetcher
{
	/**
	 * The text of the key in the named bundle, formatted with the arguments where there are any,
	 * else the default.
	 */
	public static String getString(ClassLoader loader, String key, String bundleName, Locale locale, Object[] args,
		String defaultValue)
	{
		try
		{
			String text = ResourceBundle.getBundle(bundleName, (locale != null) ? locale : Locale.getDefault(), loader)
				.getString(key);
			return (args == null) ? text : MessageFormat.format(text, args);
		}
		catch (MissingResourceException e)
		{
			return defaultValue;
		}
	}
}
