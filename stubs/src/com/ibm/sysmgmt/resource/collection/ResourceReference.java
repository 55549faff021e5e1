package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the host server's reference to a resource. The stand-in finds resources by ID
 * alone.
 */
public class ResourceReference
{
	private final String resourceId;

	/**
	 * @param scope not used: the stand-in serves one inventory
	 * @param resourceType not used: IDs are unique in the inventory
	 */
	public ResourceReference(String scope, String resourceId, String resourceType)
	{
		this.resourceId = resourceId;
	}

	public String getResourceId()
	{
		return resourceId;
	}
}
