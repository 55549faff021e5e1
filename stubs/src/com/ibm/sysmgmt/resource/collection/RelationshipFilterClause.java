package com.ibm.sysmgmt.resource.collection;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host server's clause of relationship filters: for "intersection" every filter
 * must hold, else any one.
 */
public class RelationshipFilterClause
{
	private final String operator;
	private final List<RelationshipFilter> filters = new ArrayList<RelationshipFilter>();

	public RelationshipFilterClause(String operator)
	{
		this.operator = operator;
	}

	public void addRelationshipFilter(RelationshipFilter filter)
	{
		filters.add(filter);
	}

	boolean matches(ResourceInstance resource, Inventory inventory) throws ResourceCachingException
	{
		boolean all = "intersection".equals(operator);
		for (RelationshipFilter filter : filters)
		{
			if (filter.matches(resource, inventory) != all)
			{
				return !all;
			}
		}
		return all;
	}
}
