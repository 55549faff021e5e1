/*
 * A ListResourceBundle that maps each message key of the dconsole command and its console task to
 * English text. Usage, man page, error and status messages all come from one static table, which
 * getContents hands to the bundle machinery. The options list is written once and appears in two
 * entries: the short usage and the man page body.
 */
package com.ibm.director.power.console.remoteaccess_dconsole;

import java.util.ListResourceBundle;

/**
 * The plug-in's messages, in English. The code adds the line breaks after most of them; the usage
 * and man page texts end with their own where the code adds none.
 */
public class RemoteAccessDConsoleMRI extends ListResourceBundle
{
	/**
	 * Shared by the short usage and the man page. It ends with its own newline and each
	 * continuation line is padded to the description column, so a new option must keep that
	 * 27-column indent to line up with the rest.
	 */
	private static final String OPTIONS =
		"  -n, --names=NAMES        LPARs or blades to open consoles to, by name or OID,\n" +
		"                           separated by commas\n" +
		"  -N, --groups=GROUPS      groups whose LPARs and blades get consoles, separated\n" +
		"                           by commas\n" +
		"  -i, --ipaddress=ADDRESSES\n" +
		"                           LPARs or blades by IP address or host name, separated\n" +
		"                           by commas\n" +
		"  -l, --log                log the console sessions (dconsole -l)\n" +
		"  -c, --close              close each console window when its session ends\n" +
		"                           (dconsole -c)\n" +
		"  -o, --force              force the session open even where another is open\n" +
		"                           (dconsole -f)\n" +
		"  -r, --read               open the consoles read-only (dconsole -r)\n" +
		"  -h, -?                   show the short usage\n" +
		"      --help               show this help\n" +
		"  -v, --verbose            show the connection data and each launch\n";

	/**
	 * Each row is a key and its text, and the key is cast to String when the bundle builds its
	 * lookup. A null key or value makes that build throw NullPointerException, and a key given
	 * twice keeps only the later text. The texts in lower case, such as "launching the console.",
	 * follow a target name in the output, as in "lpar1: launching the console.".
	 */
	private static final Object[][] CONTENTS = {
		{ "dconsole_command_not_supported", "The dconsole command is not supported on this server." },
		{ "dconsole_dsmcore_not_installed", "The dconsole command needs DSM core, which is not installed on this server." },
		{ "dconsole_usage_header", "Usage: dconsole {-n NAMES | -N GROUPS | -i ADDRESSES} [-c] [-o] [-r] [-l] [-v]\n" +
			"       dconsole -h | -? | --help" },
		{ "dconsole_usage_options_short", "\n" + OPTIONS },
		{ "dconsole_manpage_header", "NAME\n  dconsole - open remote consoles to LPARs and blades\n\nSYNOPSIS\n" +
			"  dconsole {-n NAMES | -N GROUPS | -i ADDRESSES} [-c] [-o] [-r] [-l] [-v]\n" +
			"  dconsole -h | -? | --help\n\nDESCRIPTION\n" +
			"  Opens a DSM console window on the X display named by DISPLAY for each target:\n" +
			"  an LPAR through the HMC or IVM that controls it, or a blade through its\n" +
			"  BladeCenter management module. At most 25 consoles are opened at once.\n\nOPTIONS\n" },
		{ "dconsole_usage_options", OPTIONS },
		{ "dconsole_manpage_trailer", "\nEXIT STATUS\n" +
			"  0    every console was launched\n" +
			"  1    the options are wrong, DISPLAY is not set, or the command is not supported\n" +
			"  10   the launching script could not be created\n" +
			"  20   no valid targets were given (21 for groups)\n" +
			"  200  plus the number of targets that were not found or could not be launched\n" },
		{ "solveza_no_display", "The DISPLAY environment variable is not set: set it to the X display where the consoles are to open." },
		{ "solveza_no_router_script", "The dconsole launching script could not be created." },
		{ "solveza_target_flags_already_specified", "Only one of the -n, -N and -i options can be given." },
		{ "solveza_no_valid_targets", "No valid targets were given." },
		{ "solveza_cannot_launch_too_many", "not launched: at most 25 consoles can be opened at once." },
		{ "solveza_error_launching_console", "the console could not be launched." },
		{ "solveza_launching_console", "launching the console." },
		{ "solveza_target_not_supported_type", "no console can be opened: the target is not an LPAR or blade that can be reached." },
		{ "solveza_target_communication_off", "the target is not communicating with the server." },
		{ "solveza_target_not_found", "Target not found: " },
		{ "solveza_group_has_no_members", "the group has no members that can be used." },
		{ "solveza_group_not_found", "Group not found:" },
		{ "solveza_target_vios", "The target is the Virtual I/O Server of its IVM: its console cannot be opened." },
		{ "solveza_cannot_start_daemon", "The dconsole daemon could not be started." },
		{ "solveza_task_label", "Open Console" },
		{ "solveza_description_label", "Opens a console to each selected LPAR or blade through its HMC, IVM or BladeCenter management module." },
		{ "solveza_context_label", "Select the LPARs, blades or groups to open consoles to." },
	};

	/**
	 * ListResourceBundle calls this when it builds its key table, so every key and text must
	 * already be in the array. The same static array is returned on each call.
	 */
	protected Object[][] getContents()
	{
		return CONTENTS;
	}
}
