/*
 * Runs the dconsole command: it parses options, checks the OS, the dsm core directory, DISPLAY and
 * the router script, then turns one target option into a map of target name to connection object
 * and launches one console per target through the router script. Option flags become a suffix
 * appended to every launch command, and DISPLAY, PATH and HOME become the environment of each
 * launch. The target utility's map may also carry an Integer count under "NOT FOUND", which is
 * taken out before the launch loop. The exit code is 0 on full success, a fixed code for each
 * setup error, or 200 plus the number of missing and failed targets.
 */
package solveza;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;
import com.tivoli.twg.cli.CLIEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import utility.SolveZa_GeneralUtility;
import utility.SolveZa_TargetUtility;

@Copyright( "\n\nLicensed Materials - Property of Example Corp\n\n" +

        "(C) Copyright Example Corp. 2009, 2012 All Rights Reserved.\n\n" +

        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Corp.\n\n\n" )

public class SolveZaCLI implements ICLI
{
    /**
     * Bundle of shared CLI messages, loaded on each call and used for the localized usage errors
     * in the catch blocks at the end of dconsole.
     */
    private static final String COMMON_RESOURCE_BUNDLE = "com.ibm.usmi.kernel.cli.nls.CLICommon";

    /**
     * The name of the dconsole daemon executable.
     */
    public static final String SOLVEZA_DAEMON = "/bin/dconsole -sdo";      //$NON-NLS-1$

    /**
     * The temporary copy of the dconsole launching script, placed in /tmp as /tmp/dconsole_router.
     */
    private static final String SOLVEZA_ROUTER_SCRIPT = "/tmp/dconsole_router";      //$NON-NLS-1$

    /** dsm core directory name. This directory is expected to exist when dsm core is installed */
    public static final String DSM_CORE_DIR = "/opt/ibm/sysmgt/dsm";

    //. The constants for the passed parameters flags for the dconsole start command.
    private static final String SOLVEZA_CLOSE_FLAG = "-c";        //$NON-NLS-1$
    /**
     * Each flag is appended with a leading space in the fixed order close, read-only, force,
     * logging, whatever their order on the command line.
     */
    private static final String SOLVEZA_FORCE_FLAG = "-f";        //$NON-NLS-1$
    private static final String SOLVEZA_READONLY_FLAG = "-r";        //$NON-NLS-1$
    private static final String SOLVEZA_LOGGING_FLAG = "-l";        //$NON-NLS-1$
    //. The maximum number of targets that can be launched by a SolveZa operation.
    public static final int MAX_TARGETS = 25;

    /**
     * Replaced at the start of every dconsole call; the catch blocks read it, so it must be set
     * before the try block is entered.
     */
    private ResourceBundleLoader common_resources = null;

    /**
     * The target map, its entry set and iterator are raw types, which is what the unchecked
     * suppression covers.
     */
    @SuppressWarnings({ "unchecked" })
    public int dconsole( Locale locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin )
        throws Exception
    {
        // Stays 0 unless help handling, a caught option error or a missing or failed target sets
        // it.
        int retval = 0;
        String display = null;
        // Filled in order with DISPLAY, PATH and HOME entries and passed as the environment of
        // every launched console.
        String[] console_env = { null, null, null };
        PrintWriter client_stdout = new PrintWriter( out );
        PrintWriter client_stderr = new PrintWriter( err );
        // Starts empty so that, when no target option is given, the size check after the target
        // blocks ends the call with code 20.
        HashMap nodeListMap = new HashMap();
        boolean node_target_flag_specified = false;
        boolean group_target_flag_specified = false;
        boolean hostname_target_flag_specified = false;
        boolean verbose = false;

        /** usage entries */
        String[] usage = new String[] { "N|groups=", "n|names=", "i|ipaddress=", "l|log", "c|close", "o|force", "r|read", 
                "h|?", "help", "v|verbose" };

        // Setup the locale according to the user's request or default
        common_resources =
            CommonUtilities.getResourceBundleLoader( locale, COMMON_RESOURCE_BUNDLE, client_stderr );

        /*
         * common_resources is null if no resource bundle could be loaded for the locale.
         */
        if( common_resources == null )
        {
            // Code 29 is returned when no bundle loads for the locale; the help paths reuse it
            // when the loader reports the locale as not valid.
            return 29;
        }

        /** Now switch to the locale chosen by the resource bundle loader */
        locale = common_resources.getLocale();

        //. Perform check to see what OS is running
        String serverOS = System.getProperty( "os.name" ); //$NON-NLS-1$
        // First parse only checks the syntax, so a bad option is reported before the OS and
        // install checks; the options are parsed again inside the try below.
        CLIGetOpts options_help = new CLIGetOpts( usage );
        try
        {
            options_help.parseCommandLine( args );
        }
        catch( CLIInvalidArgumentException | CLINoValueGivenToOptionException CIA_E )
        {
            // Here the exception text is written as is, unlike the localized usage errors written
            // by the catch blocks further down.
            client_stderr.write( CIA_E.getMessage() + "\n" );

            return 1;
        }

        // Only --help is exempt, so the manual page can be shown on any OS; every other call,
        // including -h, needs os.name to be the accepted name, since String.matches must match the
        // whole string. Example: os.name "Linux" with -h prints "Linux: " plus the not-supported
        // message and returns 1.
        if( !serverOS.matches( "AIX" ) && !options_help.argumentGiven( "help" ) )
        {
            client_stdout.write( serverOS + ": "
                    + BaseLocalizedStringFetcher
                            .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                        "dconsole_command_not_supported", 
                                        "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                        locale, 
                                        null,
                                        "dconsole_command_not_supported" )
                    + "\n" );
            return 1;
        }

        //. Start of parameters to be sent to the dconsole command.
        String parameters = "";     //$NON-NLS-1$

        // Only existence of the directory is checked; a missing directory ends the call with code
        // 1 before DISPLAY or targets are looked at.
        File dsmcore_dir = new File( DSM_CORE_DIR );
        if( !dsmcore_dir.exists() )
        {
            client_stdout.write( BaseLocalizedStringFetcher
                                            .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                        "dconsole_dsmcore_not_installed", 
                                                        "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                        locale, 
                                                        null,
                                                        "dconsole_dsmcore_not_installed" ) + "\n" );

            return 1;
        }

        //. Build routine to get the options that were passed to the command and then handle each one accordingly.
        try
        {
            // Parsed again inside the try so its exceptions reach the catch blocks below, which
            // write localized messages and set the return code.
            CLIGetOpts options = new CLIGetOpts( usage );
            options.parseCommandLine( args );

            // Short help: a result of 1 from getWrongOptionsError ends the call before any usage
            // text; any other result is kept and returned after the header and short option list.
            if( options.argumentGiven( "h|?" ) )
            {
                retval = CommonUtilities.getWrongOptionsError( options, common_resources, client_stderr );
                if( retval == 1 )
                    return 1;

                client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "dconsole_usage_header", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "dconsole_usage_header" ) + "\n" );

                client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "dconsole_usage_options_short", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "dconsole_usage_options_short" ) + "\n" );

                // A help call that would succeed still returns 29 when the loader reports the
                // chosen locale as not valid.
                if( (retval == 0) && !common_resources.isLocaleValid() )
                {
                    retval = 29;
                }
                return retval;
            }
            else if( options.argumentGiven( "help" ) )
            {
                // Long help writes header, full option text and trailer with no added newlines,
                // then applies the same locale check before returning.
                client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "dconsole_manpage_header", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "dconsole_manpage_header" ) );

                client_stdout.write( BaseLocalizedStringFetcher
                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                            "dconsole_usage_options", 
                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                            locale, 
                                            null,
                                            "dconsole_usage_options" ) );

                client_stdout.write( BaseLocalizedStringFetcher
                    .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                "dconsole_manpage_trailer", 
                                "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                locale, 
                                null,
                                "dconsole_manpage_trailer" ) );

                if( (retval == 0) && !common_resources.isLocaleValid() )
                {
                    retval = 29;
                }
                return retval;
            }

            // Set command flags.
            // verbose
            if( options.argumentGiven( "v|verbose" ) )
                verbose = true;

            // Example: "-r -c" builds the suffix " -c -r", which is appended to each launch
            // command as is.
            if( options.argumentGiven( "c|close" ) )
                parameters += " " + SOLVEZA_CLOSE_FLAG;

            if( options.argumentGiven( "r|read" ) )
                parameters += " " + SOLVEZA_READONLY_FLAG;

            if( options.argumentGiven( "o|force" ) )
                parameters += " " + SOLVEZA_FORCE_FLAG;

            if( options.argumentGiven( "l|log" ) )
                parameters += " " + SOLVEZA_LOGGING_FLAG;

            // Set target flags.
            if( options.argumentGiven( "N|groups" ) )
                group_target_flag_specified = true;

            if( options.argumentGiven( "n|names" ) )
                node_target_flag_specified = true;

            if( options.argumentGiven( "i|ipaddress" ) )
                hostname_target_flag_specified = true;

            //.Fetch the displays current setting in order to export the appropriate DISPLAY to the dconsole invocation.
            CLIEnvironment env = CLIEnvironment.getInstance();
            // DISPLAY is read through CLIEnvironment; a null or empty value ends the call with
            // code 1, since the console needs a display to open on.
            display = env.getenv( "DISPLAY" );
            if( (display == null) || (display.length() <= 0) )
            {
                client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "solveza_no_display", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "solveza_no_display" ) + "\n" );

                return 1;
            }
            // Example: a DISPLAY of "host:0" gives the entry "DISPLAY=host:0".
            console_env[0] = "DISPLAY=" + display;

            // PATH and HOME are copied from the same environment without checks.
            console_env[1] = "PATH=" + env.getenv( "PATH" );
            console_env[2] = "HOME=" + env.getenv( "HOME" );

            // Flushes earlier output so it appears before the router script check and any launch
            // messages.
            client_stdout.flush();

            // See if the dconsole router_script is there.
            String routerScript = SolveZa_GeneralUtility.getSolveZaRouterScript( SOLVEZA_ROUTER_SCRIPT );
            // A null result from getSolveZaRouterScript means the router script is not available;
            // the call ends with code 10 before any target is resolved.
            if( routerScript == null )
            {
                client_stdout.write( BaseLocalizedStringFetcher
                    .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                "solveza_no_router_script", 
                                "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                locale, 
                                null,
                                "solveza_no_router_script" ) + "\n" );

                return 10;
            }

            // Reinitialize the pw directory where all the password files will be stored.
            SolveZa_TargetUtility.resetPasswordFileDir();

            // Build target list from the token delimited list.
            if( options.argumentGiven( "N|groups" ) )
            {
                // Target options are mutually exclusive: for example "-N g1 -n n1" makes this
                // block print the conflict message and the short usage and return 1, so no target
                // map is built.
                if( node_target_flag_specified || hostname_target_flag_specified )
                {
                    client_stdout.write( BaseLocalizedStringFetcher
                        .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                    "solveza_target_flags_already_specified", 
                                    "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                    locale, 
                                    null,
                                    "solveza_target_flags_already_specified" ) + "\n" );

                    client_stdout
                                 .write( BaseLocalizedStringFetcher
                                                 .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                             "dconsole_usage_header", 
                                                             "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                             locale, 
                                                             null,
                                                             "dconsole_usage_header" ) );

                    client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "dconsole_usage_options_short", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "dconsole_usage_options_short" ) );

                    // Return an error code
                    return 1;
                }

                String groupList = options.argumentValue( "N|groups" );
                // Group names are split on commas; only this lookup also gets the verbose flag and
                // the parsed options.
                nodeListMap = SolveZa_TargetUtility.getMapFromGroupNames( groupList, ",", client_stdout, verbose, locale, options );
            }
            
            if( options.argumentGiven( "n|names" ) )
            {
                // Same conflict rule as for groups, checked again here so the order of the blocks
                // does not matter.
                if( group_target_flag_specified || hostname_target_flag_specified )
                {
                    client_stdout.write( BaseLocalizedStringFetcher
                        .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                    "solveza_target_flags_already_specified", 
                                    "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                    locale, 
                                    null,
                                    "solveza_target_flags_already_specified" ) + "\n" );
                    
                    client_stdout
                                 .write( BaseLocalizedStringFetcher
                                                 .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                             "dconsole_usage_header", 
                                                             "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                             locale, 
                                                             null,
                                                             "dconsole_usage_header" ) );
                    
                    client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "dconsole_usage_options_short", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "dconsole_usage_options_short" ) );
                    // Return an error code
                    return 1;
                }

                String nodeList = options.argumentValue( "n|names" );
                // Node names are split on commas and the returned map replaces the empty one; the
                // conflict checks ensure only one target block runs.
                nodeListMap = SolveZa_TargetUtility.getMapFromMEPNames( nodeList, ",", client_stdout, locale );
            }

            if( options.argumentGiven( "i|ipaddress" ) )
            {
                // Same conflict rule as the two blocks above.
                if( group_target_flag_specified || node_target_flag_specified )
                {
                    client_stdout.write( BaseLocalizedStringFetcher
                        .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                    "solveza_target_flags_already_specified", 
                                    "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                    locale, 
                                    null,
                                    "solveza_target_flags_already_specified" ) + "\n" );
                    
                    client_stdout
                                 .write( BaseLocalizedStringFetcher
                                                 .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                             "dconsole_usage_header", 
                                                             "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                             locale, 
                                                             null,
                                                             "dconsole_usage_header" ) );
                    
                    client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "dconsole_usage_options_short", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "dconsole_usage_options_short" ) );
                    // Return an error code
                    return 1;
                }

                String ipList = options.argumentValue( "i|ipaddress" );
                // Addresses are split on commas and resolved into the same map shape as names and
                // groups.
                nodeListMap = SolveZa_TargetUtility.getMapFromHostNames( ipList, ",", client_stdout, locale );
            }

            //. Make sure there are valid targets before proceeding.
            if( nodeListMap.size() == 0 )
            {
                // An empty map means nothing could be resolved, or no target option was given at
                // all.
                client_stdout.write( BaseLocalizedStringFetcher
                                                .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                            "solveza_no_valid_targets", 
                                                            "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                            locale, 
                                                            null,
                                                            "solveza_no_valid_targets" ) + "\n" );
                
                // Code 21 marks an empty result from group lookup; names, addresses or no target
                // option give 20.
                if(group_target_flag_specified)
                {               
                    return 21;
                }
                else
                { 
                    return 20;
                }
            }

            // Update targets not found
            Integer notFoundCount = (Integer) nodeListMap.get( "NOT FOUND" );
            // A null count means every name was found; otherwise the entry is removed so the loop
            // does not treat the Integer as a target. Example: 2 names not found plus 1 failed
            // launch gives exit code 203, while no misses and no failures leave retval at 0.
            if( notFoundCount == null )
            {
                notFoundCount = 0;
            }
            else
            {
                // Remove NOT FOUND from the nodelist so it is not processed as a target below
                nodeListMap.remove( "NOT FOUND" );
            }

            // Loop through all the targets.
            Object targetName = null;
            // Value of the current entry, the connection object handed to buildNodeStanza.
            Object targetMep = null;
            // Counts null connection objects, targets over the cap, unsupported targets and failed
            // launches; it is added to the not-found count for the exit code.
            int failure_count = 0;
            // Counts only successful launches and is what the MAX_TARGETS cap is checked against.
            int targets_counter = 0;

            // Launch a dconsole on each target that is supported.
            Set nodeListMapEntrySet = nodeListMap.entrySet();
            for( Iterator it = nodeListMapEntrySet.iterator(); (it.hasNext()); )
            {
                Map.Entry entry = (Map.Entry) it.next();
                targetName = entry.getKey();
                targetMep = entry.getValue();

                // A null connection object counts as a failure with no message written.
                if( targetMep == null )
                {
                    failure_count++;
                    //Level 2 error. targetMEP is null.
                }
                else
                {
                    // Need to guard against too many targets.
                    String targetNodeStanza = null;
                    // Once 25 consoles have launched, each further target is reported and counted
                    // as a failure; for example 27 launchable targets give 25 launches and 2
                    // failures, exit code 202.
                    if( targets_counter >= MAX_TARGETS )
                    {
                        client_stdout.write( targetName
                                                       + ": "
                                                       + BaseLocalizedStringFetcher
                                                                       .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                                                   "solveza_cannot_launch_too_many", 
                                                                                   "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                                                   locale, 
                                                                                   null,
                                                                                   "solveza_cannot_launch_too_many" )
                                                       + "\n" );
                        client_stdout.flush();

                        failure_count++;
                    }
                    //. Construct the node stanza or the connection information for the current target
                    //. being processed and sent onto the dconsole start commmand.
                    else if( (targetNodeStanza = SolveZa_TargetUtility.buildNodeStanza( targetName,
                                                                                          targetMep,
                                                                                          client_stdout,
                                                                                          verbose,
                                                                                          locale )) != null )
                    {
                        // Launch the dconsole for this node and update message.
                        int result = SolveZa_GeneralUtility.launchDConsole( SOLVEZA_ROUTER_SCRIPT + " " + targetNodeStanza
                                                                                      + parameters,
                                                                              console_env,
                                                                              verbose,
                                                                              client_stdout );
                        // The command is the router script path, a space, the node stanza and the
                        // option suffix, such as "/tmp/dconsole_router <stanza> -c -l"; any
                        // nonzero result counts as a failed launch.
                        if( result != 0 )
                        {
                            client_stdout
                                         .write( targetName
                                                        + ": "
                                                        + BaseLocalizedStringFetcher
                                                                        .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                                                    "solveza_error_launching_console", 
                                                                                    "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                                                    locale, 
                                                                                    null,
                                                                                    "solveza_error_launching_console" ) + "\n" );
                            client_stdout.flush();

                            failure_count++;
                        }
                        else
                        {
                            client_stdout
                                         .write( targetName
                                                        + ": "
                                                        + BaseLocalizedStringFetcher
                                                                        .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                                                    "solveza_launching_console", 
                                                                                    "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                                                    locale, 
                                                                                    null,
                                                                                    "solveza_launching_console" ) + "\n" );
                            client_stdout.flush();

                            // Only successful launches advance the counter, so failed launches do
                            // not use up the cap.
                            targets_counter++;
                        }
                    }
                    else
                    {
                        // A null stanza from buildNodeStanza means the target type is not
                        // supported for a console.
                        client_stdout
                                     .write( targetName
                                                    + ": "
                                                    + BaseLocalizedStringFetcher
                                                                    .getString( RemoteAccessDConsoleMRI.class.getClassLoader(), 
                                                                                "solveza_target_not_supported_type", 
                                                                                "com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI", 
                                                                                locale, 
                                                                                null,
                                                                                "solveza_target_not_supported_type" ) + "\n" );
                        client_stdout.flush();

                        failure_count++;
                    }
                }
            }

            // set return value based on successes and failures (lvl 1 & 2 )
            if( notFoundCount > 0 || failure_count > 0 )
            {
                // Failure value is 200 plus number of failures
                retval = 200 + notFoundCount + failure_count;
            }

        }
        catch( CLIInvalidArgumentException e )
        {
            // An invalid option from the second parse is reported with the offending argument and
            // gives code 1.
            client_stderr.write( common_resources.getTString( "usage.err.InvalidCmdOpt", new String[] { e
                                                                                                                 .getInvalidArg()
                                                                                                                 .toString() } ) );
            retval = 1;
        }
        catch( CLINoValueGivenToOptionException e )
        {
            // An option given without its required value is reported the same way, also with code
            // 1.
            client_stderr.write( common_resources.getTString( "usage.err.NoValueGivenToOption", new String[] { e
                                                                                                                      .getInvalidArg()
                                                                                                                      .toString() } ) );
            retval = 1;
        }
        catch( CLIOptionNotInUsageException e )
        {
            // An option not declared in the usage array gets a generic failure message and code
            // 122.
            client_stderr.write( common_resources.getTString( "exec.err.GenFailure" ) );
            retval = 122;
        }

        // Single return for the launch path and the catch blocks; every earlier exit returns its
        // own code directly.
        return retval;
    }
}
