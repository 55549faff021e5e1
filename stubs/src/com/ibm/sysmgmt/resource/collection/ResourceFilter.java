package com.ibm.sysmgmt.resource.collection;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host server's resource filter: a resource type, a filter string of the form
 * Key == 'value' (or Guid='id'), and relationship clauses. A resource matches when all of them hold.
 */
public class ResourceFilter
{
	private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*==?\\s*'([^']*)'\\s*");

	private final String resourceType;
	private String filterString;
	private final List<RelationshipFilterClause> clauses = new ArrayList<RelationshipFilterClause>();

	public ResourceFilter(String resourceType)
	{
		this.resourceType = resourceType;
	}

	/**
	 * @param scope not used: the stand-in serves one inventory
	 */
	public ResourceFilter(String resourceType, String scope, String filterString)
	{
		this.resourceType = resourceType;
		this.filterString = filterString;
	}

	public void setFilterString(String filterString)
	{
		this.filterString = filterString;
	}

	public void addRelationshipFilterClause(RelationshipFilterClause clause)
	{
		clauses.add(clause);
	}

	boolean matches(ResourceInstance resource, Inventory inventory) throws ResourceCachingException
	{
		if ((resourceType != null) && !resourceType.equals(resource.getResourceType()))
		{
			return false;
		}
		if (filterString != null)
		{
			Matcher condition = CONDITION.matcher(filterString);
			if (!condition.matches())
			{
				throw new ResourceCachingException("Filter not supported: " + filterString);
			}
			Property property = resource.getProperty(condition.group(1));
			String value = condition.group(1).equals("Guid") ? resource.getResourceId()
				: (property != null) ? property.getDisplayValue() : null;
			if (!condition.group(2).equals(value))
			{
				return false;
			}
		}
		for (RelationshipFilterClause clause : clauses)
		{
			if (!clause.matches(resource, inventory))
			{
				return false;
			}
		}
		return true;
	}
}
