package com.ibm.usmi.console.widgets.utils;

import javax.faces.context.FacesContext;

/**
 * Stand-in for the web console's widget helpers.
 */
public class UsmcUIUtils
{
	/**
	 * The session of the request.
	 */
	public static Object getPortletSession(FacesContext context)
	{
		return context.getExternalContext().getSession(true);
	}
}
