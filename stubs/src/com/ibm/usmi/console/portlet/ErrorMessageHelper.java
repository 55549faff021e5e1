package com.ibm.usmi.console.portlet;

/**
 * Stand-in for the web console's message area: the message is shown on stderr.
 */
public class ErrorMessageHelper
{
	public static void displayMessage(Object session, String message)
	{
		System.err.println(message);
	}
}
