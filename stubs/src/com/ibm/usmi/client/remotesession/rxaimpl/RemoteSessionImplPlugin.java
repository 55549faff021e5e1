package com.ibm.usmi.client.remotesession.rxaimpl;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Inventory;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

/**
 * Stand-in for the host server's remote session plug-in, which hands out the services that it
 * holds: here those of the inventory that the host serves.
 */
public class RemoteSessionImplPlugin
{
	public static IManageableEndpointService getElementService()
	{
		return Inventory.getInstance();
	}

	public static ResourceCachingService getResourceCachingService()
	{
		return Inventory.getInstance();
	}
}
