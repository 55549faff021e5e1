package com.ibm.usmi.services.group;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/**
 * Stand-in for the host server's iterator over the members of a group.
 */
public interface IGroupMemberIterator
{
	boolean hasNext();

	IManageableElement next();
}
