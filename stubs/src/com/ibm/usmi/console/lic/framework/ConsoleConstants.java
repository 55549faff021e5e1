package com.ibm.usmi.console.lic.framework;

/**
 * Stand-in for the host console's constants class, which the plug-in's constants extend. The
 * plug-in uses none of its members.
 */
public class ConsoleConstants
{
}
