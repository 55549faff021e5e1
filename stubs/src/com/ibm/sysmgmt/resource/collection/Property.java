package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the host server's property: a name and a typed value.
 */
public class Property
{
	private final String name;
	private final Object value;

	Property(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public Object getValueObject()
	{
		return value;
	}

	public String getDisplayName()
	{
		return name;
	}

	/**
	 * The value as text; a list is joined by commas.
	 */
	public String getDisplayValue()
	{
		return (value instanceof String[]) ? String.join(",", (String[]) value) : String.valueOf(value);
	}

	public String toString()
	{
		return name + "=" + getDisplayValue();
	}
}
