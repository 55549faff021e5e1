package com.ibm.usmi.kernel.cli;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the host CLI's message bundle of a command, loaded for a locale.
 */
public class ResourceBundleLoader
{
	private final ResourceBundle bundle;
	private final Locale locale;
	private final boolean localeValid;

	ResourceBundleLoader(ResourceBundle bundle, Locale locale, boolean localeValid)
	{
		this.bundle = bundle;
		this.locale = locale;
		this.localeValid = localeValid;
	}

	/**
	 * The locale chosen: the one asked for, or the default where that one is not known.
	 */
	public Locale getLocale()
	{
		return locale;
	}

	public boolean isLocaleValid()
	{
		return localeValid;
	}

	public String getTString(String key)
	{
		return bundle.getString(key);
	}

	public String getTString(String key, String[] args)
	{
		return MessageFormat.format(bundle.getString(key), (Object[]) args);
	}
}
