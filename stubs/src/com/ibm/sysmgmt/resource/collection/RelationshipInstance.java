package com.ibm.sysmgmt.resource.collection;

import java.util.Map;

/**
 * Stand-in for the host server's relationship: a type, from a source resource to a target
 * resource, with properties.
 */
public class RelationshipInstance
{
	private final String type;
	private final ResourceReference source;
	private final ResourceReference target;
	private final Map<String, Property> properties;

	RelationshipInstance(String type, ResourceReference source, ResourceReference target,
		Map<String, Property> properties)
	{
		this.type = type;
		this.source = source;
		this.target = target;
		this.properties = properties;
	}

	public Property[] getProperties()
	{
		return properties.values().toArray(new Property[0]);
	}

	/**
	 * The property, or null where the relationship has none of that name.
	 */
	public Property getProperty(String name)
	{
		return properties.get(name);
	}

	public ResourceReference getSourceReference()
	{
		return source;
	}

	public ResourceReference getTargetReference()
	{
		return target;
	}

	String getType()
	{
		return type;
	}
}
