package com.ibm.usmi.services.group;

import java.util.List;

/**
 * Stand-in for the host server's group service (an OSGi service).
 */
public interface IGroupService
{
	List<IGroup> getAll();
}
