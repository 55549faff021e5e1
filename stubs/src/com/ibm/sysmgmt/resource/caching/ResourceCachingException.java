package com.ibm.sysmgmt.resource.caching;

/**
 * Stand-in for the host server's resource cache error.
 */
public class ResourceCachingException extends Exception
{
	public ResourceCachingException(String message)
	{
		super(message);
	}
}
