package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

/**
 * Stand-in for the host server's resource cache (an OSGi service): the resources of the inventory
 * and the relationships between them.
 */
public interface ResourceCachingService
{
	/**
	 * The resource with the reference's ID, or null.
	 */
	ResourceInstance getResource(ResourceReference reference);

	/**
	 * The stored reference of the resource with the reference's ID, or null.
	 */
	ResourceReference getResourceReference(ResourceReference reference);

	RelationshipInstance[] getRelationships(String relationshipType);

	/**
	 * The resources that match any of the criteria's filters.
	 */
	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

	/**
	 * The resources of a type that the resource has a relationship of a type to.
	 */
	ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType, String resourceType)
		throws ResourceCachingException;
}
