package com.ibm.usmi.client.remotesession;

/**
 * Stand-in for the host server's remote session service (an OSGi service): the credentials stored
 * for an access point, by its access information.
 */
public interface IRemoteSessionService
{
	/**
	 * The user ID stored for the access point, or null where none is.
	 */
	String getUsername(String accessInfo);

	/**
	 * The password stored for the access point, empty where none is.
	 */
	char[] getPassword(String accessInfo);
}
