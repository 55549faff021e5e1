package com.ibm.usmi.services.task;

import java.util.List;

/**
 * Stand-in for the web console's activation context: the elements selected for a task.
 */
public interface IUserInterfaceActivationContext
{
	List getTargets();
}
