package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the host server's managed element: an endpoint or a group.
 */
public interface IManageableElement
{
	/**
	 * The property with that ID, or null where the element has none.
	 */
	Property getProperty(String propertyID, Locale locale);

	/**
	 * The interface name of the element's kind.
	 */
	String getElementType();

	List getPropertyIDList();

	List getProperties(List propertyIDs, Locale locale);
}
