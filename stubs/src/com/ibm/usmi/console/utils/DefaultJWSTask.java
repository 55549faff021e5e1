package com.ibm.usmi.console.utils;

import com.ibm.usmi.services.task.IUserInterfaceActivationContext;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the web console's Java Web Start task. The console would launch the client class
 * with the task's parameters; here the parameters are printed, one key=value a line.
 */
public abstract class DefaultJWSTask
{
	public abstract Map getContextMap(IUserInterfaceActivationContext context);

	public void execute(IUserInterfaceActivationContext context)
	{
		Map parameters = getContextMap(context);
		if (parameters != null)
		{
			new TreeMap<Object, Object>(parameters).forEach((key, value) -> System.out.println(key + "=" + value));
		}
	}
}
