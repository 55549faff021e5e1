package com.ibm.usmi.services.cli;

/**
 * Stand-in for the host server's marker of a class that holds CLI commands.
 */
public interface ICLI
{
}
