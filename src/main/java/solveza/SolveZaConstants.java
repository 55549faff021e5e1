/*
 * Adds the task id and property keys of the console application to the inherited console
 * constants, so code that stores or reads these values can share one set of names.
 */
package solveza;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.console.lic.framework.ConsoleConstants;

@Copyright( "\n\nLicensed Materials - Property of Example Corp\n\n" +

        "(C) Copyright Example Corp. 2010, 2012 All Rights Reserved.\n\n" +

        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Corp.\n\n\n" )

public class SolveZaConstants extends ConsoleConstants 
{
    public static final String VTAPP_TASK_ID = "Vt Console Application";

    /**
     * Keys under which the command string, daemon host and target host are stored.
     */
    public static final String VTAPP_CMD_STRING_KEY = "VtAppCommandString";
    public static final String VTAPP_DAEMON_HOST_KEY = "VtAppDaemonHost";
    public static final String VTAPP_TARGET_HOST_KEY = "VtAppTargetHost";
}
