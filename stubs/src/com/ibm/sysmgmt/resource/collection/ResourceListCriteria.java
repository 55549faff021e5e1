package com.ibm.sysmgmt.resource.collection;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host server's query: a resource matches it when it matches any of its filters.
 */
public class ResourceListCriteria
{
	private final List<ResourceFilter> filters = new ArrayList<ResourceFilter>();

	public ResourceListCriteria()
	{
	}

	public void addResourceFilter(ResourceFilter filter)
	{
		filters.add(filter);
	}

	boolean matches(ResourceInstance resource, Inventory inventory) throws ResourceCachingException
	{
		for (ResourceFilter filter : filters)
		{
			if (filter.matches(resource, inventory))
			{
				return true;
			}
		}
		return false;
	}
}
