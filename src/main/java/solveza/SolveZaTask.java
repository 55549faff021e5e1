/*
 * Prepares a remote-console launch for one or more selected systems and starts the console daemon
 * before the launch goes ahead. getContextMap checks that the server is AIX and that the core
 * directory exists, then clears stored password files. It walks the targets, expanding groups
 * through expandGroup, and joins each endpoint's connection string with SEPARATOR. It collects the
 * targets it could not connect, or that go past SolveZaCLI.MAX_TARGETS, into a failure list. The
 * resulting map carries the command string, the daemon host and a status of "All", "Some" or
 * "Failed". targets_counter is shared by getContextMap and expandGroup so that one limit covers
 * single targets and group members together.
 */
package solveza;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.console.faces.utils.UIFacesUtils;
import com.ibm.usmi.console.portlet.ErrorMessageHelper;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.console.utils.DefaultJWSTask;
import com.ibm.usmi.console.widgets.utils.UsmcUIUtils;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupMemberIterator;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.task.IUserInterfaceActivationContext;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.context.FacesContext;

import utility.SolveZa_GeneralUtility;
import utility.SolveZa_TargetUtility;

/**
 * Launches a SolveZa session.
 */
@Copyright("\n" +
"\n" +
"Licensed Materials - Property of Acme\n" +
"\n" +
"(C) Copyright Acme Corp. 2010, 2012 All Rights Reserved.\n" +
"\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with\n" +
"Acme Corp.\n" +
"\n" +
"\n")
public class SolveZaTask extends DefaultJWSTask{
	
	/**
	 * Separator for target lists.
	 */
	public static final String SEPARATOR = ";";
	/**
	 * Prefix placed before the failed-target list when that list is added to the command string.
	 */
	public static final String FAILED = "FAILED:";

	/**
	 * Number of endpoints added to the connection string in the current getContextMap call;
	 * expandGroup reads and raises it as well.
	 */
	private int targets_counter = 0;

	public boolean isMultiTargeted() {
	    return true;
	}
	
	/**
	 * Returns null when there are no targets, the server is not AIX, the core directory is
	 * missing, the daemon does not start, or any exception is thrown; otherwise returns the filled
	 * map.
	 */
	public HashMap getContextMap(IUserInterfaceActivationContext context) {
		HashMap cm = new HashMap();

		String targetMachine = "";
		IManageableElement me = null;
		String failedTargets = "";
		HashMap<String,String> failedTargetsMap =		new HashMap<String,String>();
		// Reset here because the field outlives a single call and would otherwise carry over
		// counts from an earlier launch.
		targets_counter = 0;

		try {
			List targetList = context.getTargets();
		    Iterator targetIterator = targetList.listIterator();
		    // An empty target list returns null to the caller, so nothing is launched.
		    if (!targetIterator.hasNext()) {
		    	System.err.println("no targets found - exiting");
		    	return null;
		    }

		    // Resolved before any check, so a failure to look up the local host goes to the catch
		    // below and yields null.
		    InetAddress addr = InetAddress.getLocalHost();

			cm.put("consoleClass", "bradeMex.VtWebStart");

			FacesContext facesContext = FacesContext.getCurrentInstance();

			String targetNodeConnectionString = null;
			String fullTargetNodeConnectionString = "";

			String targetGroupConnectionString = null;
			
			if (facesContext == null) {
				System.err.println("facesContext is null");
				System.exit(1);
			}
			// The locale and the portlet session used by every error message below both come from
			// this faces context.
			Locale locale = UIFacesUtils.getLocale(facesContext);
			String serverOS = System.getProperty("os.name");
			// String.matches must match the whole string, so only an os.name of exactly "AIX"
			// passes.
			if (!serverOS.matches("AIX")) {
				ErrorMessageHelper.displayMessage(
		        		UsmcUIUtils.getPortletSession(facesContext),
						serverOS + ": " + BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class
							.getClassLoader(), "dconsole_command_not_supported", RemoteAccessDConsoleMRI.class.getName(),
							locale, null, "dconsole_command_not_supported"));
				return null;
			}
			File dsmcore_dir = new File(SolveZaCLI.DSM_CORE_DIR);
			if (!dsmcore_dir.exists()) {
				ErrorMessageHelper.displayMessage(
		        		UsmcUIUtils.getPortletSession(facesContext),
						serverOS + ": " + BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class
							.getClassLoader(), "dconsole_dsmcore_not_installed", RemoteAccessDConsoleMRI.class.getName(),
							locale, null, "dconsole_dsmcore_not_installed"));
				return null;
			}
			
			/* Remove files left over on the server from an earlier session. */
			SolveZa_TargetUtility.resetPasswordFileDir();

		    // Each target is either a group, expanded into its endpoints, or a single endpoint;
		    // targets that fail are skipped with continue and the loop goes on.
		    while (targetIterator.hasNext()) {
				me = (IManageableElement)targetIterator.next();


				// We need to know if this is a group or an mep.
				// Note: we'll drill down to the leaf object (mep) if we find it is
				// a group.
				String objectType = (String)me.getProperty("ElementType", Locale.getDefault()).getValueObject();
				if (objectType.equals("com.ibm.usmi.services.group.IGroup")) {
					// The string built so far is passed in so that expandGroup can skip members
					// whose connection string is already present.
					targetGroupConnectionString =
						expandGroup((IGroup)me, failedTargetsMap,
										fullTargetNodeConnectionString);
					if (targetGroupConnectionString != null) {
						SolveZa_GeneralUtility.logger.log(Level.FINE,"Built group connect string : " + targetGroupConnectionString);
						// add this to the node connection string...
						fullTargetNodeConnectionString +=  targetGroupConnectionString;
					}
					// failedTargetsMap is never cleared, so it holds failures from every group
					// seen so far. The indexOf check, on the whole " name," entry, keeps a name
					// from being listed twice.
					if (failedTargetsMap.size() > 0) {
						Iterator it = failedTargetsMap.entrySet().iterator();
						Object targetName = null;
						Object targetGroup = null;
						while (it.hasNext()) {
							Map.Entry entry = (Map.Entry) it.next();
							targetName = entry.getKey();
							targetGroup = entry.getValue();
							if (failedTargets.indexOf(" " + targetName + ",") < 0) {
								failedTargets += " " + targetName + ",";
							}
						}
						SolveZa_GeneralUtility.logger.log(Level.FINE,"Failed targets after processing " + targetGroup + " group : "
											+ failedTargets);
					}
				}
				else {	// for a single target...
					// Single targets are not checked for duplicates, unlike group members, so the
					// same endpoint chosen twice is added and counted twice.
					targetMachine = SolveZa_TargetUtility.getStringAttribute((IManageableEndpoint)me, "DisplayName");

					targetNodeConnectionString = SolveZa_TargetUtility.buildNodeConnectionString((IManageableEndpoint)me, targetMachine);
					if (targetNodeConnectionString != null) {
						SolveZa_GeneralUtility.logger.log(Level.FINE,"Built node connect string : " + targetNodeConnectionString);

						// Once the counter has reached MAX_TARGETS, every later endpoint that has
						// a connection string is listed as failed instead of being added.
						if (targets_counter >= SolveZaCLI.MAX_TARGETS) {
							SolveZa_GeneralUtility.logger.log(Level.FINE,targetMachine+" pushes the count "+ targets_counter + " over the limit");
							failedTargets += " " + targetMachine + ",";
							continue;	// no more room...
						}
						else
						{
							fullTargetNodeConnectionString += targetNodeConnectionString + SEPARATOR;
							targets_counter += 1;
						}
					}
					else {
						// A null connection string means the endpoint cannot be reached this way,
						// so its display name joins the failure list.
						failedTargets += " " + targetMachine + ",";
						continue;
					}
				}
			}

		    if (fullTargetNodeConnectionString == null) {
		    	return null;
		    }

			// Every entry ends with SEPARATOR, so a string such as "a;b;" becomes "a;b".
			if (fullTargetNodeConnectionString.endsWith(SEPARATOR))	{ // removes trailing separater
				fullTargetNodeConnectionString = fullTargetNodeConnectionString.substring(0,fullTargetNodeConnectionString.length()-1);
			}
			SolveZa_GeneralUtility.logger.log(Level.FINE,"FINAL Full connect string (" + fullTargetNodeConnectionString.length() + ")" +": " + fullTargetNodeConnectionString);

			// Provisional values; the command string and status are replaced below if some targets
			// failed.
			cm.put(SolveZaConstants.VTAPP_CMD_STRING_KEY, fullTargetNodeConnectionString);
			cm.put(SolveZaConstants.VTAPP_DAEMON_HOST_KEY,addr.getHostName());

			cm.put(SolveZaConstants.VTAPP_TARGET_HOST_KEY,"All");

			// Drops the last comma, turning " h1, h2," into " h1, h2".
			if (failedTargets.length() > 0 && failedTargets.endsWith(",")) {
				failedTargets = failedTargets.substring(0,failedTargets.length() - 1);
			}

			// A non-empty string means at least one endpoint was added.
			if (fullTargetNodeConnectionString.length() > 0) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Launching console to " + targets_counter + " multiple targets");
				// A result of 0 means the daemon started; any other value shows an error message
				// and returns null.
				int result = SolveZa_GeneralUtility.startConsoleDaemon(SolveZaCLI.SOLVEZA_DAEMON);
				if (result == 0) {
					if (failedTargets.length() > 0) {
						// With "a;b" added and " h1" failed, the command string becomes
						// "a;b;FAILED: h1" and the status becomes "Some".
						fullTargetNodeConnectionString += SEPARATOR + FAILED + failedTargets;
						cm.put(SolveZaConstants.VTAPP_CMD_STRING_KEY, fullTargetNodeConnectionString);
						cm.put(SolveZaConstants.VTAPP_TARGET_HOST_KEY,"Some");
					}
					return cm;
				}
				ErrorMessageHelper.displayMessage(
		        		UsmcUIUtils.getPortletSession(facesContext),
						serverOS + ": " + BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class
							.getClassLoader(), "solveza_cannot_start_daemon", RemoteAccessDConsoleMRI.class.getName(),
							locale, null, "solveza_cannot_start_daemon"));
				return null;
			}
			// No endpoint was added, so the command string holds only the failures, for example
			// "FAILED: h1, h2;".
			cm.put(SolveZaConstants.VTAPP_CMD_STRING_KEY, FAILED + failedTargets + SEPARATOR);
			cm.put(SolveZaConstants.VTAPP_DAEMON_HOST_KEY,addr.getHostName());
			cm.put(SolveZaConstants.VTAPP_TARGET_HOST_KEY,"Failed");
			return cm;

		} catch(Exception e) {
			// Any exception is printed and the method falls through to return null.
			System.err.println(e);
			e.printStackTrace();
		}

		return null;
	}

	public String getContextChooserDescription(Locale locale) {
		// The key is looked up through the class loader of RemoteAccessDConsoleMRI; getDescription
		// and getTitle use the same lookup with their own keys.
		return BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class
			.getClassLoader(), "solveza_context_label", RemoteAccessDConsoleMRI.class.getName(),
			locale, null, "solveza_context_label");
	}

	public String getDescription(Locale locale) {
		return BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class
			.getClassLoader(), "solveza_description_label", RemoteAccessDConsoleMRI.class.getName(),
			locale, null, "solveza_description_label");
	}

	public ResourceListCriteria getTargetSpec()	{
		// On servers other than AIX no target criteria are returned, matching isHidden and the
		// check in getContextMap.
		String serverOS = System.getProperty("os.name");
		if (!serverOS.matches("AIX")) {
			return null;
		}
		ResourceListCriteria criteria = new ResourceListCriteria();
		// Selectable targets are servers and groups whose members are systems.
		criteria.addResourceFilter(new ResourceFilter("Server"));
		criteria.addResourceFilter(new ResourceFilter("Group",null,"MemberType == 'System'"));
		return criteria;
	}

	public String getTaskID()
	{
		return SolveZaConstants.VTAPP_TASK_ID;
	}

	public String getTitle(Locale locale) {
		return BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class
			.getClassLoader(), "solveza_task_label", RemoteAccessDConsoleMRI.class.getName(),
			locale, null, "solveza_task_label");
	}

	public String getCategory() {
		return "RemoteAccessSubMenu";
	}

	/**
	 * Expand group into its MEPs.
	 * Build node connection strings for each mep
	 * Add them into one list
	 * @param alreadyBuildNodeConnectionString
	 * @return list separated by SERPARATOR
	 */
	private String expandGroup (IGroup groupTarget, HashMap<String,String> failedTargetsMap,
												String alreadyBuildNodeConnectionString)
	{
		// Returns the joined strings of the members it added, each ending with SEPARATOR, or null
		// when none was added; failed members go into failedTargetsMap keyed by display name with
		// the group name as value.
		IManageableElement member;
		String mepTarget = null;
		String targetNodeConnectionString = null;
		String fullTargetNodeConnectionString = "";
		boolean atLeastOneFailed = false;

		SolveZa_GeneralUtility.logger.log(Level.FINE,"About to expand the group: " + groupTarget.getName());

		IGroupMemberIterator group_members = groupTarget.getGroupMemberIterator();
		while( group_members.hasNext() ) {
		    member =  group_members.next();
		    // Only endpoint members are handled; members of other types are passed over without
		    // being counted or reported.
		    if( member.getElementType().matches("com.ibm.usmi.services.manageableendpoint.IManageableEndpoint")) {
				mepTarget = (String)member.getProperty("DisplayName", Locale.getDefault()).getValueObject();
				if (mepTarget != null) {
					SolveZa_GeneralUtility.logger.log(Level.FINE,"     Target Group Member Name: " + mepTarget);
					targetNodeConnectionString = SolveZa_TargetUtility.buildNodeConnectionString((IManageableEndpoint)member, mepTarget);
					if (targetNodeConnectionString != null) {
						SolveZa_GeneralUtility.logger.log(Level.FINE,"          Built connect string : " + targetNodeConnectionString);

						// The limit is checked before the duplicate test, so a duplicate member
						// met after the limit is reported as failed.
						if (targets_counter >= SolveZaCLI.MAX_TARGETS) {
							SolveZa_GeneralUtility.logger.log(Level.FINE,"Group " + groupTarget.getName() + ":" + mepTarget+" pushes the count "+ targets_counter + " over the limit");
							failedTargetsMap.put(mepTarget,groupTarget.getName());
							atLeastOneFailed = true;
							continue;	// no more room
						}
						else {
							// A member whose string is already a whole entry of the earlier string,
							// where each entry ends with SEPARATOR, is neither added nor counted.
							if ((SEPARATOR + alreadyBuildNodeConnectionString).indexOf(SEPARATOR + targetNodeConnectionString + SEPARATOR) < 0) {
								// With an earlier string of "a;b;" and a member string of "b",
								// ";a;b;" contains ";b;", so the member is skipped; duplicates
								// within this same group are compared only against the earlier
								// string and are both added.
								fullTargetNodeConnectionString += targetNodeConnectionString + SEPARATOR;
								targets_counter += 1;
							}
							else {
								SolveZa_GeneralUtility.logger.log(Level.FINE,"Connection string for " + mepTarget + " was already build from another group.");
							}
						}
					}
					else {
						failedTargetsMap.put(mepTarget,groupTarget.getName());
						atLeastOneFailed = true;
					}
				}
				else {
					SolveZa_GeneralUtility.logger.log(Level.FINE,"mepTarget is null");
				}
			}
		}
		if (fullTargetNodeConnectionString.length() > 0) {
			return fullTargetNodeConnectionString;
		}
		// A group that added nothing and had no failing member, because it was empty, held no
		// endpoints or held only duplicates, is recorded under its own name so that the caller
		// lists it as failed.
		if (!atLeastOneFailed) {
			failedTargetsMap.put(groupTarget.getName(),groupTarget.getName());
		}
		return null;
	}

	public void execute(IUserInterfaceActivationContext context){
		// getContextMap runs first; when it returns null, the launch stops here and the superclass
		// execute is not called.
		Map contextMap = getContextMap(context);
		if (contextMap == null) {
			return;
		}
		super.execute(context);
	}

	public boolean isHidden() {
		// The task is hidden on every server whose os.name is not exactly "AIX".
		String serverOS = System.getProperty("os.name");
		if (!serverOS.matches("AIX")) {
			return true;
		}
		return false;
	}

}
