package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.List;

/**
 * Stand-in for the host server's endpoint service (an OSGi service).
 */
public interface IManageableEndpointService
{
	/**
	 * The endpoints whose OIDs are in the list.
	 */
	List<IManageableElement> getByID(List<Long> objectIDs);
}
