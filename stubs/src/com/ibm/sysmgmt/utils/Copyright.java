package com.ibm.sysmgmt.utils;

/**
 * Stand-in for the host server's copyright annotation: it only holds the text.
 */
public @interface Copyright
{
	String value();
}
