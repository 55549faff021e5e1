package com.ibm.sysmgmt.resource.collection;

import java.util.Map;

/**
 * Stand-in for the host server's resource: an ID, a type and properties.
 */
public class ResourceInstance
{
	private final String resourceId;
	private final String resourceType;
	private final Map<String, Property> properties;

	ResourceInstance(String resourceId, String resourceType, Map<String, Property> properties)
	{
		this.resourceId = resourceId;
		this.resourceType = resourceType;
		this.properties = properties;
	}

	/**
	 * The property, or null where the resource has none of that name.
	 */
	public Property getProperty(String name)
	{
		return properties.get(name);
	}

	public String[] getPropertyNames()
	{
		return properties.keySet().toArray(new String[0]);
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public String getResourceId()
	{
		return resourceId;
	}
}
