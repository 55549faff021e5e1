package com.ibm.usmi.console.faces.utils;

import java.util.Locale;

import javax.faces.context.FacesContext;

/**
 * Stand-in for the web console's JSF helpers.
 */
public class UIFacesUtils
{
	/**
	 * The request's locale, or the default where the request names none.
	 */
	public static Locale getLocale(FacesContext context)
	{
		Locale locale = context.getExternalContext().getRequestLocale();
		return (locale != null) ? locale : Locale.getDefault();
	}
}
