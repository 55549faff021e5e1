package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

/**
 * Stand-in for the host server's managed endpoint: a resource of the inventory that has an OID.
 */
public interface IManageableEndpoint extends IManageableElement
{
	long getObjectID();

	String getResourceType();

	String getGUID();
}
