package com.ibm.usmi.services.group;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/**
 * Stand-in for the host server's group of managed elements.
 */
public interface IGroup extends IManageableElement
{
	String getName();

	/**
	 * The kind of the members, such as "Server", or "Group" for a group of groups.
	 */
	String getMemberType();

	IGroupMemberIterator getGroupMemberIterator();
}
