package com.ibm.sysmgmt.resource.collection;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;

/**
 * Stand-in for the host server's relationship filter: a resource matches when it is the source of
 * a relationship of the type whose target matches the target filter.
 */
public class RelationshipFilter
{
	private final String relationshipType;
	private ResourceFilter targetFilter;

	public RelationshipFilter(String relationshipType)
	{
		this.relationshipType = relationshipType;
	}

	public void setTargetResourceFilter(ResourceFilter targetFilter)
	{
		this.targetFilter = targetFilter;
	}

	boolean matches(ResourceInstance resource, Inventory inventory) throws ResourceCachingException
	{
		for (ResourceInstance target : inventory.targets(resource.getResourceId(), relationshipType))
		{
			if ((targetFilter == null) || targetFilter.matches(target, inventory))
			{
				return true;
			}
		}
		return false;
	}
}
