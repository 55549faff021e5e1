package utility;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.rxaimpl.RemoteSessionImplPlugin;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import solveza.SolveZaActivator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.osgi.framework.ServiceReference;

/**
 * Static helpers that find manageable endpoints by name, OID, host name or group, and build the
 * stanzas and connect strings for LPAR, blade and FSP consoles.
 */
public class SolveZa_TargetUtility
{
	// Routines to do verifications, get info and construct command strings
	private final static String TARGET_HW_TYPE_MODEL = "TargetHWTypeModel=";
	/**
	 * The short keys are used in LPAR connect strings, and the long keys in stanzas and blade
	 * connect strings.
	 */
	private final static String TARGET_HW_TYPE_MODEL_SHORT = "s_M=";
	private final static String TARGET_HW_SERIAL_NUM = "TargetHWSerialNum=";
	private final static String TARGET_HW_SERIAL_NUM_SHORT = "s_N=";
	private final static String TARGET_LPARID = "TargetLPARID=";
	private final static String TARGET_LPARID_SHORT = "s_D=";
	private final static String TARGET_NAME = "TargetName=";
	private final static String TARGET_NAME_SHORT = "s_A=";
	private final static String TARGET_ACCESS_ID = "TargetAccessID=";
	private final static String HMC = "hmc";
	private final static String IVM = "ivm";
	private final static String BCMM = "bcmm";
	private final static String FSP = "fsp";
	private static final String COMMAND_STRING_SIGNATURE = "C1A0";
	private static final String COMMAND_STRING_OPEN_CONSOLE = "0001";
	private static final String COMMAND_STRING_LOGGING_DISABLED = "0";
	private static final String COMMAND_STRING_WRITABLE_SESSION = "1";
    private final static String PHYSICAL_PLATFORM_TYPE = "PHYSICAL_PLATFORM_TYPE";
    private final static String PHYSICAL_PLATFORM_CEC = "PHYSICAL_PLATFORM_CEC";
    private final static String PHYSICAL_PLATFORM_BLADE = "PHYSICAL_PLATFORM_BLADE";
    private final static String STORED_USERID = "userid";
    private final static String STORED_PW     = "password";
    private final static String DPASSWORD_COMMAND = "/bin/dpasswd";
    public  final static String DPASSWORD_FILE_DIR = "/tmp/dc_pw/";
    public  final static String DPASSWORD_FILE = DPASSWORD_FILE_DIR + "dp";
    /**
     * Every lookup overwrites these with the list it has just fetched.
     */
    private static List<IManageableEndpoint> meps = null;
    private static List<IGroup> groups = null;

	public final static String COMMAND = "remoteaccess/dconsole";

    
    /**
	 * getMapFromMEPNames
	 * Go from a list of names (or OIDs) to a map of names to management endpoints.
	 * 
	 * @param targetMepNameList As passed in from user
	 * @param mepNamesSeparator As we need to break it up at the commas
	 * @param client_stdout  Used if we need to return the error
	 * @return HashMap consisting of names and mep
	 * 
	 * The number of names which are not found is put in the collection under the key "NOT FOUND".
	 */
	public static HashMap getMapFromMEPNames(String targetMepNameList, String mepNamesSeparator, PrintWriter client_stdout, Locale locale)
	{
		String targetMepIPList = "";
		String splitPattern = ",";
		String[] targetMeps = null;
		int notFoundCount = 0;

		HashMap targetMap = new HashMap();

		//If more than one host name, break it up at the commas
		targetMeps = targetMepNameList.split(splitPattern);

		for(int i = 0; i < targetMeps.length; i++)
		{
			// Every lookup fetches all endpoints again, so the cost grows with names times
			// endpoints. A name repeated in the list is stored once if found, but counted once per
			// occurrence if missing.
			IManageableEndpoint singleMEP = getMepFromMEPName(targetMeps[i], client_stdout,locale);
			if( singleMEP != null)
			{
				targetMap.put(targetMeps[i], singleMEP);
			} else {
				notFoundCount++;
			}
		}
		
		// "NOT FOUND" shares the key space with target names and holds an Integer, so callers must
		// skip it before casting values to IManageableEndpoint. It is always present, even with a
		// count of 0.
		targetMap.put("NOT FOUND", notFoundCount);

		return targetMap;
	}
	
	/**
	 * getMapFromGroupNames
	 * Go from a list of group names to a map of names to management endpoints.
	 * 
	 * @param targetGroupList As passed in from user
	 * @param mepNamesSeparator As we need to break it up at the commas
	 * @param client_stdout  Used if we need to return the error
	 * @return HashMap consisting of names and mep
	 * 
	 * The number of groups which are not found is put in the collection under the key "NOT FOUND".
	 */
	public static HashMap getMapFromGroupNames(String targetGroupList, String mepNamesSeparator, PrintWriter client_stdout, boolean verbose, Locale locale, CLIGetOpts opts)
	{
		String[] targetGroups = null;

		HashMap targetMap = new HashMap();
		HashMap singleTargetMap = new HashMap();
		
		//break the group list up at the commas
		targetGroups = targetGroupList.split(",");

		for(int i = 0; i < targetGroups.length; i++)
		{
			singleTargetMap = getMapFromGroupName(targetGroups[i], mepNamesSeparator, client_stdout, verbose, locale, opts);

			if( singleTargetMap != null && singleTargetMap.size() > 0)
			{
				// A member of two groups appears once, and the later group's value wins. Values
				// may be null for members that were not found or not connected.
				targetMap.putAll(singleTargetMap);
			} else if (targetMap != null) {
				//Count the groups which are not found or have no members under NOT FOUND
				Integer prevNotFoundCount = ((Integer) targetMap.get("NOT FOUND"));
				// Unlike getMapFromMEPNames, this key is absent when every group was found. It
				// counts groups that are not found, that have no members, or that hold nested
				// groups.
				if( prevNotFoundCount != null )
				{
					targetMap.put("NOT FOUND", ++prevNotFoundCount);
				} else {
					targetMap.put("NOT FOUND", 1);
				}
			}
		}

		return targetMap;
	}
	public static HashMap getMapFromHostNames(String targetIPList, String mepNamesSeparator, PrintWriter client_stdout,Locale locale)
	{
		String splitPattern = ",";
		String[] targetMeps = null;
		int notFoundCount = 0;

		HashMap targetMap = new HashMap();
		//If more than one IP, break it up at the commas
		targetMeps = targetIPList.split(splitPattern);

		for(int i = 0; i < targetMeps.length; i++)
		{
			IManageableEndpoint singleMEP = getMepFromHostName(targetMeps[i], client_stdout,locale);
			if( singleMEP != null)
			{
				targetMap.put(targetMeps[i], singleMEP);
			} else {
				notFoundCount++;
			}
		}
		
		targetMap.put("NOT FOUND", notFoundCount);

		return targetMap;
	}
	/**
	 * Matches by OID when the text is 2 to 7 digits, otherwise by exact display name, and accepts
	 * only communication state 2. If several endpoints match, the last one wins because the loop
	 * does not stop. A matching endpoint that is not connected ends the search at once with null,
	 * and only the communication message is written.
	 */
	public static IManageableEndpoint getMepFromMEPName(String targetMepName, PrintWriter client_stdout, Locale locale)
	{
		//If there is a problem, we return null, but write the reason in client_stdout
		IManageableEndpoint targetMep = null;

        //Don't know what type of a machine I am looking for yet, start with fetching everything
        // but look inside before adding on to make sure that it is valid
        IManageableEndpointService mEndpointSrv = SolveZa_RemoteServiceUtility.getMElementService();
        if( mEndpointSrv != null )
        {
			meps = CommonUtilities.getAllMeps(COMMAND);
		
			// -1 marks a search by name. An OID parsed from at most seven digits is never
			// negative, so it cannot collide with this marker.
			long oid = -1;
			if(isOID(targetMepName))
			{
				oid = Long.parseLong(targetMepName);
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with OID: " + oid);
			} else {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with name: " + targetMepName);
			}
			Iterator it = meps.iterator();

			while( it.hasNext() )
			{
				IManageableEndpoint mep = (IManageableEndpoint) it.next();
                if( mep != null)
				{
					// If we are searching by OID ---------------------
					if(oid != -1) {
						long mepoid =  mep.getObjectID();
						SolveZa_GeneralUtility.logger.log(Level.FINE, "Examening MEP with OID of: " + mepoid);
						if( mepoid == oid )
						{
							//See if managable endpoint connection state is of "connected" (2)
							Property propMEPCommState =
									 mep.getProperty("CommunicationState", Locale.getDefault());
							Integer communicationState =
									((Integer)propMEPCommState.getValueObject()).intValue();
							
							if(  communicationState != 2 )
							{
								client_stdout.write(oid + ": " + BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_communication_off",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_communication_off") + "\n");	
								return null;
							}
							//OID matches, and it is connected
							targetMep = mep;
						}
						
					} else
					// Else (if we are searching by name) ---------------------
					{ 
						// value will contain the current display name to compare against
						String mepname = (String)mep.getProperty("DisplayName" ,
									Locale.getDefault()).getValueObject();
					
						// compareTo is an exact, case-sensitive comparison.
						if( mepname.compareTo(targetMepName) == 0)
						{
							//See if managable endpoint connection state is of "connected" (2)
							Property propMEPCommState =
									 mep.getProperty("CommunicationState", Locale.getDefault());
							Integer communicationState =
									((Integer)propMEPCommState.getValueObject()).intValue();
							
							if(  communicationState != 2 )
							{
								client_stdout.write(mepname + ": " + BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_communication_off",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_communication_off")+ "\n");	
								return null;
							}
							//Name matches, and it is connected
							targetMep = mep;
						}
					}
				}
				
			}
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not get manageable element service.");	
		}
        
        if( targetMep == null && client_stdout != null)
        {
			client_stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_not_found",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_not_found") + targetMepName + "\n");
		}
		return targetMep;
	}


	/**
	 * getMepFromHostName
	 * Find the managed endpoint matching an IP address or host name.
	 * 
	 * @param targetHostName As passed in from user. May be an IP address or a host name
	 * @param client_stdout  Used if we need to return the error
	 * @return the matching managed endpoint, or null if none is found or it is not connected
	 */
	public static IManageableEndpoint getMepFromHostName(String targetHostName, PrintWriter client_stdout, Locale locale)
	{
		//If there is a problem, we return null, but write the reason in client_stdout
		IManageableEndpoint targetMep = null;
		// value will contain the property retrieved for the specified PropertyID
		Property ipAddrs = null;
		String[] IP_addressesMEP = null;
		String[] hostNames = null;

        IManageableEndpointService mEndpointSrv = SolveZa_RemoteServiceUtility.getMElementService();
        if( mEndpointSrv != null )
        {
			meps = CommonUtilities.getAllMeps(COMMAND);
		
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with hostname: " + targetHostName);
			Iterator it = meps.iterator();

			while( it.hasNext() )
			{
				IManageableEndpoint mep = (IManageableEndpoint) it.next();

                if( mep != null)
				{
					//See if passed in hostName is IP address
					if( targetHostName.matches(SolveZa_GeneralUtility.IP_PATTERN) )
					{
						// They passed in an IP address
						ipAddrs = mep.getProperty("IPv4Address" ,
									Locale.getDefault());
									
						if( ipAddrs == null )
						{
							SolveZa_GeneralUtility.logger.log(Level.FINE,"Skipping MEP, no IP Addr Property");
							continue;
						}
						
						IP_addressesMEP = (String[])ipAddrs.getValueObject();
						for(int j=0; j < IP_addressesMEP.length; j++)
						{
							if( IP_addressesMEP[j].compareTo(targetHostName) == 0)
							{
									SolveZa_GeneralUtility.logger.log(Level.FINE, "Found match on hostname. Type is: " +mep.getResourceType() );
									// An IP match is accepted only for resources of type "Server".
									// The break leaves only the address loop, so a later matching
									// endpoint replaces this one.
									if( mep.getResourceType().equals("Server"))
									{
										//See if managable endpoint connection state is of "connected" (2)
														Property propMEPCommState =
																 mep.getProperty("CommunicationState", Locale.getDefault());
														Integer communicationState =
																((Integer)propMEPCommState.getValueObject()).intValue();
															

										if(  communicationState != 2 )
										{
											client_stdout.write(targetHostName + ": " +BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_communication_off",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_communication_off")+ "\n");	
											return null;
										}
									
										SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same IP: " + IP_addressesMEP[j] );
										targetMep = mep;
										break;
									}
							}
						}
						 
					} else {
						//They passed in a host name
						ipAddrs = mep.getProperty("HostName" ,
									Locale.getDefault());
									
						
						if( ipAddrs == null )
						{
							SolveZa_GeneralUtility.logger.log(Level.FINE,"Skipping MEP, no IP Hosts Property");
							continue;
						}
						
						hostNames = (String[])ipAddrs.getValueObject();
						// Only the first host name of each endpoint is compared, exactly and
						// case-sensitively.
						if( hostNames.length > 0 && hostNames[0].compareTo(targetHostName) == 0)
						{
							SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same host name." );
							
							//See if managable endpoint connection state is of "connected" (2)
											Property propMEPCommState =
													 mep.getProperty("CommunicationState", Locale.getDefault());
											Integer communicationState =
													((Integer)propMEPCommState.getValueObject()).intValue();
												

							if(  communicationState != 2 )
							{
								client_stdout.write(targetHostName + ": " +BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_communication_off",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_communication_off")+ "\n");	
								return null;
							}
							// There is no break here, so a later endpoint with the same host name
							// replaces this one.
							targetMep = mep;
						}
					}
				}
			}
		}
        
        if( targetMep == null && client_stdout != null)
        {
			client_stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_not_found",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_not_found") + targetHostName + "\n");
		}
		return targetMep;
	}
	
	/**
	 * getMapFromGroupName
	 * Go from a group name to a map of names to management endpoints of all members in the group.
	 * 
	 * @param targetGroupName Display name of the group
	 * @param mepNamesSeparator Passed on to the member lookup
	 * @param client_stdout  Used if we need to return the error
	 * @return HashMap consisting of names and meps, or null if the group has no members
	 */
	public static HashMap getMapFromGroupName(String targetGroupName, String mepNamesSeparator, PrintWriter client_stdout, boolean verbose, Locale locale, CLIGetOpts opts)
	{
		//If there is a problem, we return null, but write the reason into client_stdout
		HashMap targetGroupMap = new HashMap();

        IGroupService groupSrv = SolveZa_RemoteServiceUtility.getGElementService();
        IGroup group;

        if( groupSrv != null )
        {
			groups = groupSrv.getAll();
			
			Iterator it = groups.iterator();
			while( it.hasNext() )
			{
				group = (IGroup) it.next();

				//TODO Group can have null name??
				String groupName = (String)group.getProperty("DisplayName" ,
							Locale.getDefault()).getValueObject();

				SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking at group: " + groupName);

				//Is the group name matching the passed in group name?
				if(groupName.compareTo(targetGroupName) == 0)
					{
						 // Keys are member display names. Values come from getMepFromMEPName and
						 // are null for members that were not found or not connected.
						 targetGroupMap = getGroupMembersMeps(group, mepNamesSeparator, client_stdout, locale, opts);
						 if(targetGroupMap !=null && !targetGroupMap.isEmpty())
						 {
							if(verbose)
							{
								client_stdout.write( "Group's " + groupName + " members are: "+ "\n");

								Iterator tgm = targetGroupMap.entrySet().iterator();
								while( tgm.hasNext() )
								{
									Map.Entry entry = (Map.Entry)tgm.next();

									//Enforce forcing the key (target name) to be a string
									String member = (String)entry.getKey();
									// Every member name, including the last, is followed by ", ".
									client_stdout.write( member + ", " );
								}
								client_stdout.write( "\n");
							}
							SolveZa_GeneralUtility.logger.log(Level.FINE, "Group's " + groupName + " members are: "+targetGroupMap.toString());
						} else {
							
							client_stdout.write(targetGroupName + ": " +BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_group_has_no_members",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_group_has_no_members")+ "\n");	
							// Returns null rather than an empty map, so getMapFromGroupNames
							// counts the group as not found. The message has already been written.
							return null;
						}
						// Only the first group with this display name is used.
						break;
					}
			}
			
			
		
		// An empty map here means no group had this name. The empty map is returned, not null.
		if(targetGroupMap == null || targetGroupMap.isEmpty())
        {
			if(client_stdout != null )
				client_stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_group_not_found",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_group_not_found")+  " "+ targetGroupName + "\n");
		}
		
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE,"CAN not get group service.");	
		}
		return targetGroupMap;
	}

	/**
	 * Unlike getMepFromHostName, this returns the first match and does not check communication
	 * state. objectType, when given, must equal the resource type exactly.
	 */
	public static IManageableEndpoint getMepByHostName(String targetHostName, String objectType, PrintWriter client_stdout, Locale locale)
	{
		//If there is a problem, we return null, but write the reason in client_stdout
		IManageableEndpoint targetMep = null;
		// value will contain the property retrieved for the specified PropertyID
		Property IP_addressProperty = null;
		String[] IP_addressesMEP = null;

        IManageableEndpointService mEndpointSrv = SolveZa_RemoteServiceUtility.getMElementService();
        Property hostNamesProperty = null;
        if( mEndpointSrv != null )
        {
			meps = CommonUtilities.getAllMeps(COMMAND);
		
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with hostname: " + targetHostName);
			Iterator it = meps.iterator();
			String[] hostNames = null;
			
			while( it.hasNext() )
			{
				IManageableEndpoint mep = (IManageableEndpoint) it.next();

                if( mep != null)
				{
					if( targetHostName.matches(SolveZa_GeneralUtility.IP_PATTERN) )
					{
						// They passed in an IP address
						if( objectType != null)
						{
							String objectTypeValue =  mep.getResourceType();
							if(objectTypeValue.compareTo(objectType)!= 0)
							{
								continue;
							}
						}
						
						IP_addressProperty = mep.getProperty("IPv4Address" ,
									Locale.getDefault());
						
						if( IP_addressProperty != null )
						{					
							IP_addressesMEP = (String[])IP_addressProperty.getValueObject();
							for(int j=0; j < IP_addressesMEP.length; j++)
							{
								if( IP_addressesMEP[j].compareTo(targetHostName) == 0)
								{
									SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same IP: " + IP_addressesMEP[j] );
									return mep;
								}
							}
						}
					} else {
						//They passed in a host name
						if( objectType != null)
						{
							String objectTypeValue =  mep.getResourceType();
							if(objectTypeValue.compareTo(objectType)!= 0)
							{
								continue;
							}
						}

						hostNamesProperty = mep.getProperty("HostName" ,
									Locale.getDefault());
									
						if( hostNamesProperty != null )
						{		
							hostNames = (String[])hostNamesProperty.getValueObject();
							if( hostNames.length > 0 && hostNames[0].compareTo(targetHostName) == 0)
							{
								//Found matching mep
								SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same host name." );
								return mep;
							}
						}
					}
				}
			}
		}
        
        // targetMep is never assigned, so every result not returned inside the loop writes "not
        // found" and returns null.
        if(  targetMep == null)
        {
		
				client_stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_not_found",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_not_found") + targetHostName + "\n");
		}
		return targetMep;
	}

	//Utility routines
	public static void displayAllMEPProperties(IManageableEndpoint targetMep)
    {
		// A debug dump to standard output. The cast requires the returned list to be an ArrayList.
		ArrayList propertyIdList = (ArrayList) targetMep.getPropertyIDList();
        System.out.println("$$$------------> Property list for target <--------------$$$");
        List propList = targetMep.getProperties(propertyIdList , Locale.getDefault());
        if( propList == null )
        {
        	System.out.println("$$$--> There are no property IDs defined for this manageable endpoint.");
        }
        else
        {
 		   	for( int j=0; j< propList.size(); j++ )
			{
				Object prop = propList.get(j);
				if( prop != null)
				{
					System.out.println("        " + prop.toString());
				} else {
					System.out.println("        PropList contains a null in position " + j );
				}
			}
		}
	}
	
	public static void displayAllRelationshipProperties(RelationshipInstance targetRelationship)
	{
		Property[] propList = targetRelationship.getProperties();
		if(propList == null)
		{
			System.out.println("$$$--> There are no properties defined for this relationship.");
		} else {
			System.out.println("$$$------------> Property list for relationship <--------------$$$");	
			for(int j=0; j < propList.length; j++)
			{
				Property prop = propList[j];
				if( prop != null)
				{
					System.out.println("        " + prop.getDisplayName() + ":" + prop.getDisplayValue());
				} else {
					System.out.println("        PropList contains a null in position " + j );
				}
			}
		}
		
		// SlotNumber is the property that getSlotNumberFromRelationship later reads.
		Property oneProperty = targetRelationship.getProperty("SlotNumber");
		if(oneProperty  != null)
		{
			System.out.println("$$$-->            SlotNumber property is: " + oneProperty.getDisplayValue() );
		} else {
			System.out.println("$$$-->            COULD NOT Get a specific property SlotNumber" );
		}
	}
	
	public static void displayAllGroupProperties(IGroup targetGroup)
    {
		ArrayList propertyIdList = (ArrayList) targetGroup.getPropertyIDList();
        System.out.println( "$$$--> PropertyIdList for group:");
        
        List propList = targetGroup.getProperties(propertyIdList , Locale.getDefault());
        if( propList == null )
        {
        	System.out.println("$$$--> There are no property IDs defined for this group.");
        }
        else
        {
        	System.out.println("$$$------------> Property list for group <--------------$$$");	
 		   	for( int j=0; j< propList.size(); j++ )
			{
				Object prop = propList.get(j);
				if( prop != null)
				{
					System.out.println("        " + prop.toString());
				} else {
					System.out.println("        PropList contains a null in position " + j );
				}
			}
		}
	}
	

	/**
	 * getGroupMembersMeps
	 * Get a list of managaged endpoitns which are members of a group
	 * @param target Group whose members are wanted
	 * @param client_stdout  Used if we need to return the error
	 * @return HashMap consisting of names as keys and managed endpoints
	 */
	private static HashMap getGroupMembersMeps(IGroup target, String memberListSeparator, PrintWriter client_stdout, Locale locale, CLIGetOpts opts)
	{
		String mepTarget = null;

		List groupMemberMapList;
		HashMap groupMemberMap = new HashMap();

		// -----------------------------------------Get and process group MEMBERS-------------------------------------
		if(target != null)
		{
			String memberType = target.getMemberType();
			// A member type of "Group" means nested groups, which give null and no members.
			if( memberType.matches("Group"))
			{
				//Right now we don't support nested groups, so get out here.
				return null;
			} else {
				// Only this group's own members
				String[] inputGroupNameArray = { target.getName() };
				groupMemberMapList = CommonUtilities.getMepsFromGroups(COMMAND, inputGroupNameArray,  locale, null);
			}
			
			//Construct a collection from the members
			for(int i=0; i< groupMemberMapList.size(); i++)
			{
				IManageableElement member_element = (IManageableElement)groupMemberMapList.get(i);

				// Only elements whose type string is the endpoint interface name are kept. Other
				// element types are dropped silently.
				if(member_element.getElementType().matches("com.ibm.usmi.services.manageableendpoint.IManageableEndpoint"))
				{
					IManageableEndpoint member =(IManageableEndpoint)member_element;
					
					mepTarget = (String)member.getProperty("DisplayName" ,
								Locale.getDefault()).getValueObject();
					if( mepTarget != null)
					{
						SolveZa_GeneralUtility.logger.log(Level.FINE, "Group member " + mepTarget);
						// Each member is looked up again by display name so its connection state
						// is checked, which writes a message for members that fail. A display name
						// of 2 to 7 digits is taken as an OID there. Members sharing a display
						// name collapse into one key.
						groupMemberMap.put(mepTarget, getMepFromMEPName(mepTarget, client_stdout, locale));
					} else {
						SolveZa_GeneralUtility.logger.log(Level.FINE, "Group member has no name.");
					}
				}
			}
		}

		return groupMemberMap;
	}

	/**
	 * isOID
	 * See if it is a OID
	 * @param str
	 * @return true if the string has 2 to 7 characters and all of them are digits
	 */
	private static boolean isOID(String str)
	{
		boolean blnNumeric = false;
		char[] chr = null;
		// Null, empty, single-character and strings of eight or more characters are never OIDs, so
		// "5" is searched as a display name. Seven digits at most means Long.parseLong cannot
		// overflow.
		if( str != null && (( str.length() > 1) && (str.length() < 8)) )
		{
			chr = str.toCharArray();
			for (int i = 0; i < chr.length; i++)
			{
				if (chr[i] < '0' || chr[i] > '9')
				{
					blnNumeric = false;
					break;
				}
				blnNumeric = true;
			}
		}
		return blnNumeric;
	}

	public static void displayAllResourceProperties(ResourceInstance ri)
	{
		String[] propertyNames = ri.getPropertyNames();
	    System.out.println("----------------------Properties for resource instance--------------------");
	    for(int j=0; j< propertyNames.length; j++ )
		{
		    Property oneProperty = ri.getProperty(propertyNames[j]);
		    if( oneProperty != null)
		    {
		    	System.out.println("        " + oneProperty.toString());
		    } else {
		    	System.out.println("        PropList contains a null in position " + j );
		    }
	    }
	}
	
	public static boolean isLPAR(IManageableEndpoint targetMep)
	{
		// Any endpoint with a VMID property counts as an LPAR, whatever its value.
		Property LPAR_ID = targetMep.getProperty("VMID", Locale.getDefault());
		if( LPAR_ID != null)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isBlade(IManageableEndpoint targetMep)
	{
		Property PLATFORM_TYPE = targetMep.getProperty(PHYSICAL_PLATFORM_TYPE, Locale.getDefault());
		if( PLATFORM_TYPE != null)
		{
			String platformValue = (String)PLATFORM_TYPE.getValueObject();
			// matches() compares the full string as a regular expression. The constant has no
			// special characters, so this is an exact comparison.
			if( platformValue.matches(PHYSICAL_PLATFORM_BLADE))
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	public static boolean isFSP(IManageableEndpoint targetMep)
	{
		System.out.println("$$$ --> Checking if FSP");
		Property PLATFORM_TYPE = targetMep.getProperty(PHYSICAL_PLATFORM_TYPE, Locale.getDefault());
		if( PLATFORM_TYPE != null)
		{
			String platformValue = (String)PLATFORM_TYPE.getValueObject();
			System.out.println("$$$ --> PHYSICAL_PLATFORM_TYPE Property = " + platformValue);
			if( platformValue.matches(PHYSICAL_PLATFORM_CEC))
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	public static String getStringAttribute(IManageableEndpoint targetMep, String attribute)
	{
		// Throws if the property is missing or its value is not a String.
		return (String)targetMep.getProperty(attribute, Locale.getDefault()).getValueObject();
	}
	
	public static String getStringAttribute(ResourceInstance targetri, String attribute)
	{
		//Note: if the Attribute not there, we get a null pointer exception
		return (String)targetri.getProperty(attribute).getValueObject();
	}
	
	/**
	 * Tries addresses in property order and returns the first that answers within 3000 ms. Each
	 * silent address can cost up to 3 s, so four unreachable addresses may take about 12 s.
	 */
	public static String getPingableIP(ResourceInstance targetri)
	{
		String[] IP_addresses = (String[])targetri.getProperty("IPv4Address").getValueObject();
		
		for(int j = 0; j< IP_addresses.length; j++)
		{	
			try{
				InetAddress address = InetAddress.getByName(IP_addresses[j]);
			    if( address.isReachable(3000)) {
					return IP_addresses[j];
			    }
			} catch (UnknownHostException e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Unable to lookup " + IP_addresses[j]);
			} catch (IOException e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Unable to reach " + IP_addresses[j]);
			}
		}
		SolveZa_GeneralUtility.logger.log(Level.FINE,"No pingable address found for resource instance.");
		return null;
	}
	
	public static String getPingableIP(IManageableEndpoint targetmep)
	{
		String[] IP_addresses = (String[])targetmep.getProperty("IPv4Address", Locale.getDefault()).getValueObject();
		
		for(int j = 0; j< IP_addresses.length; j++)
		{	
			try{
				InetAddress address = InetAddress.getByName(IP_addresses[j]);
			    if( address.isReachable(3000)) {
					return IP_addresses[j];
			    }
			} catch (UnknownHostException e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Unable to lookup " + IP_addresses[j]);
			} catch (IOException e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Unable to reach " + IP_addresses[j]);
			}
		}
		return null;
	}

	/**
	 * The source of the blade's "contains" relationship is taken as its BCMM. Any exception gives
	 * null.
	 */
	public static ResourceInstance getBCMMFromRelationship(RelationshipInstance relationship)
	{
		ResourceReference source = null;
		ResourceCachingService rcs = SolveZa_RemoteServiceUtility.getResourceCachingService();
		try{
		source = relationship.getSourceReference();
		
		return rcs.getResource(source);
		
		} catch (Exception e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Exception: " + e);
		}
		return null;
	}
	
	public static String getSlotNumberFromRelationship(RelationshipInstance relationship)
	{
		//Get a specific property
		Property slotProperty = relationship.getProperty("SlotNumber");

		if(slotProperty  != null)
		{
			return slotProperty.getDisplayValue();
		}
		
		SolveZa_GeneralUtility.logger.log(Level.FINE,"COULD NOT Get a specific property SlotNumber" );
		// Returns an empty string, not null, so the caller still writes "TargetAccessID=" with
		// nothing after it.
		return "";
	}
	
	/**
	 * Scans every "contains" relationship and returns the first whose target resource id equals
	 * the blade's GUID. It returns null when none matches or any exception occurs.
	 */
	public static RelationshipInstance getBCMMtoBladeRelationship(IManageableEndpoint blade)
	{
		ResourceInstance ri = null;
		ResourceReference target_rr = null;
		ResourceReference source_rr = null;
		String target_rr_id = null;
		
		if(blade != null )
		{
			try{
				String blade_id_string = blade.getGUID();
				
				ResourceCachingService rcs = SolveZa_RemoteServiceUtility.getResourceCachingService();
				RelationshipInstance[] refs = rcs.getRelationships("contains");
				
				if( refs == null || refs.length == 0)
				{
					SolveZa_GeneralUtility.logger.log(Level.FINE,"No relationships found\n");
					return null;
				}
				
				// Loop through all relationships
				for(int j=0; j< refs.length; j++ )
				{
					target_rr = refs[j].getTargetReference();
					target_rr_id = target_rr.getResourceId();
					if( blade_id_string.compareTo(target_rr_id) == 0)
					{
						return refs[j];
					}
				}
			} catch (Exception e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Exception: " + e);
				return null;
			}
			return null;
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Managed endpoint is null");
		}
		return null;
	}
	
	/**
	 * Returns "Type" (hmc or ivm) and "Resource" (the controller's ResourceInstance), or null when
	 * the endpoint is not a Server, has no hosting CEC, has no controller, or an exception occurs.
	 */
	public static HashMap getControllerInfoForLPAR(IManageableEndpoint mep)
	{
		HashMap controllerInfo = new HashMap();
		String lparName = (String) mep.getProperty("DisplayName", Locale.getDefault()).getValueObject();
		
		if(mep != null)
		{
			try{
				ResourceCachingService rcs = SolveZa_RemoteServiceUtility.getResourceCachingService();

				// Get RI of LPAR
				ResourceReference rr = rcs.getResourceReference(new ResourceReference(null, 
					mep.getGUID(), 
					mep.getResourceType()));
					
				ResourceInstance lparInstance = rcs.getResource(rr);
				ResourceInstance[] cecRIs = null;

				if( lparInstance != null && lparInstance.getResourceType().equals("Server")) 
				{
					// Get the CEC hosting the LPAR
					cecRIs = getSourceRIsWithQuery("Server", null, "Hosts", lparInstance);
					// Only the first CEC hosting the LPAR is used.
					if(cecRIs.length == 0)
					{
						SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not find CEC for LPAR " + lparName);
						return null;
					}
				} else {
					SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not find anything for MEP" );
					return null;
				}

				// Look for an HMC controlling the CEC
				ResourceInstance[] hmcRIs = getSourceRIsWithQuery("HardwareManagementConsole", null, "controls", cecRIs[0]);
				
				// The HMC is checked first, so a CEC with both an HMC and a controlling Server is
				// treated as HMC-managed.
				if (hmcRIs.length != 0) {
					//HMC Managed
					controllerInfo.put("Type", HMC);
					controllerInfo.put("Resource", hmcRIs[0]);
					return controllerInfo;
				} else {
					//Must be IVM Managed
					ResourceInstance[] ivmRIs = getSourceRIsWithQuery("Server", null, "controls", cecRIs[0]);
					
					if (ivmRIs.length != 0) {
						controllerInfo.put("Type", IVM);
						controllerInfo.put("Resource", ivmRIs[0]);
						return controllerInfo;
					}
					return null;
				}
			} catch (Exception e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Exception: " + e);
			}
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not find anything for MEP" );
			return null;
		}
		SolveZa_GeneralUtility.logger.log(Level.FINE,"MEP is null");
		return null;
	}
	
	
	/**
	 * Returns resources of srcResType that have a relationshipType relationship to targetRI. It
	 * never returns null, and gives an empty array on missing arguments or a caching error.
	 */
	public static ResourceInstance[] getSourceRIsWithQuery(String srcResType, String srcQueryStr, 
							String relationshipType, ResourceInstance targetRI) {
		/*
		* If source results specified, please ensure the resType and query string match source
		*/
		if ((srcResType == null) || (relationshipType == null) || (targetRI == null)) {
			return new ResourceInstance[0];
		}
		try {
			ResourceFilter sourceFilt = new ResourceFilter(srcResType);
			if (srcQueryStr != null) {
				sourceFilt.setFilterString(srcQueryStr);
			}
		
			RelationshipFilter  relFilt = new RelationshipFilter(relationshipType);
			ResourceFilter roleFilt = new ResourceFilter(targetRI.getResourceType());
			// Restricts the target side to the single resource whose Guid equals targetRI's
			// resource id.
			roleFilt.setFilterString("Guid='" + targetRI.getResourceId() + "'");
			relFilt.setTargetResourceFilter(roleFilt);
			
			// The "intersection" clause makes a source satisfy this relationship filter in
			// addition to its own type and query filter.
			RelationshipFilterClause	rfc	= new RelationshipFilterClause("intersection");
			rfc.addRelationshipFilter(relFilt);
			sourceFilt.addRelationshipFilterClause(rfc);		
			ResourceListCriteria criteria = new ResourceListCriteria();
			criteria.addResourceFilter(sourceFilt);
			return SolveZa_RemoteServiceUtility.getResourceCachingService().getResources(criteria);
		} catch (ResourceCachingException rce) {
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Exception occurred" + rce);
		}
		return new ResourceInstance[0];
	}
	
	
	/**
	 * Maps "AccessType[i]" to AccessInfo for each remote access point linked to the endpoint by
	 * "accessedVia". It returns null if the endpoint, its GUID, or any usable access point is
	 * missing.
	 */
	private static HashMap getAccessInfo(Long oid, Writer out) {
		try
		{
			ArrayList<Long> oids = new ArrayList<Long>();
			oids.add(oid);
			
			List<IManageableElement> meps = 
						RemoteSessionImplPlugin.getElementService().getByID(oids);
			
			if (meps == null || meps.size() <= 0)
			{
				SolveZa_GeneralUtility.logger.log(Level.FINE, "MEP with the id of " + oid + " was not found.");
				return null;
			}
			
			// Only the first element returned for the OID is used.
			IManageableElement mep = meps.iterator().next();
			String guid = 
				(String)mep.getProperty("Guid", Locale.getDefault()).getValueObject();
			
			if (guid == null) 
			{
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Could not find GUID for MEP " + oid);
				return null;
			}
			
			ResourceInstance[] saps = RemoteSessionImplPlugin.getResourceCachingService()
				.getRelatedResources(new ResourceReference(null, guid, "System"), 
									 "accessedVia", "RemoteServiceAccessPoint");
			
			if (saps == null || saps.length <= 0) 
			{
				SolveZa_GeneralUtility.logger.log(Level.FINE, 
						"No SAPs are associated with the MEP: " + oid);
				return null;
			}
			
			String accessInfo = null;
			Property p;
			
			HashMap accessInfoMap = new HashMap();
			
			for (int i = 0; i < saps.length; i++)
			{
				ResourceInstance inst = saps[i];
				p = inst.getProperty("AccessType");
				if (p != null) 
				{
					String s = (String)p.getValueObject();
					p = inst.getProperty("AccessInfo");
					if (p != null) 
					{
						accessInfo = (String)p.getValueObject();
						// The index is the access point's position in saps, so keys stay unique
						// when two points share a type. Gaps appear where a point lacked a
						// property, e.g. "SSH[0]" and "SSH[2]".
						accessInfoMap.put(s + "[" + i + "]", accessInfo);
					}
				}
			}
			if (accessInfoMap.size() >=1 )
			{
				return accessInfoMap;
			}
			else
			{
				SolveZa_GeneralUtility.logger.log(Level.FINE,
						"No Service Access Points found for: " + oid);
				return null;
			}
		
		} catch (ResourceCachingException exception)
		{
			System.out.println("IO Exception");
			return null;
		}

	}
	
    /**
     * Function getLoginEntry(Long oid, String protocolType, String useridWanted, Writer out)
     * 
     * get the userid and password saved in Director for the access point of the given protocol.
     * 
     * @param oid MEP object ID
     * @param protocolType type of protocol for lookup ("CIM", "SSH", "TCP", etc.)
     * @param useridWanted optional pattern the userid must match
     * @return map containing userid and pw, empty if none is found, or null if the remote session service is not available
     */	
    public static HashMap getLoginEntry(Long oid, String protocolType, String useridWanted, Writer out)
    {
		HashMap loginEntry = new HashMap();
		String userid = null;
		String userPassword = null;
	
		// --------- Get a remote session service----------------
		ServiceReference serviceRef = SolveZaActivator.getBundleContext()
			.getServiceReference(IRemoteSessionService.class.getName());
		
		if (serviceRef == null)
		{
			SolveZa_GeneralUtility.logger.log(Level.FINE,"No service found by that name: "
					+ IRemoteSessionService.class.getName());
			return null;
		}
		
		IRemoteSessionService rSessionSrv = (IRemoteSessionService)
			SolveZaActivator.getBundleContext().getService(serviceRef);
		
		if (rSessionSrv == null)
		{
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not get remote session service.");
			return null;
		}

		//----------- Get the authinfo for the MEP using the remote session service
		HashMap accessMap = getAccessInfo(oid, null);
		
		if (accessMap != null)
		{
    		String protocol = null;
    		String accessInfo = null;
    		
    		Iterator it = accessMap.entrySet().iterator();
    		while (it.hasNext())
    		{
    			Map.Entry entry = (Map.Entry)it.next();
    			protocol = (String) entry.getKey();
    			accessInfo = (String) entry.getValue();

    			if( protocol != null && accessInfo != null && protocolType != null)
    			{
			    	if(protocol.startsWith(protocolType))
			    	{
			    		userid = rSessionSrv.getUsername(accessInfo);

						if (userid != null)
						{
							char[] password = rSessionSrv.getPassword(accessInfo);

							// An entry with an empty password is skipped and the next access point
							// is tried.
							if(password.length > 0)
							{
								userPassword = "";
		 						for( int i=0; i< password.length; i++)
		 						{
		 							userPassword = userPassword + password[i];
		 						}
		 						
		 						if (useridWanted == null)
		 						{
									loginEntry.put(STORED_USERID, userid);
									loginEntry.put(STORED_PW, userPassword);
									return loginEntry;
		 						}
		 						else
		 						{
		 							// useridWanted is a regular expression that must match the
		 							// whole userid. For example, "HMC" accepts only "HMC" and not
		 							// "HMCADMIN".
		 							if (userid.matches(useridWanted))
		 							{
										loginEntry.put(STORED_USERID, userid);
										loginEntry.put(STORED_PW, userPassword);
										return loginEntry;
		 							}
		 						}
							} else {
								SolveZa_GeneralUtility.logger.log(Level.FINE,"No password available.");
							}
						} else {
							SolveZa_GeneralUtility.logger.log(Level.FINE,"No userid available.");
						}
			    	}
		    	}
	    	}
    	}
		// Returns an empty map, not null, when no access point gave a usable userid and password.
		// Callers test size().
		return loginEntry;
	}
	
	public static String buildNodeStanza(Object targetName, Object targetMep, PrintWriter client_stdout, boolean verbose, Locale locale)
	{
		String stanza = null;
		String target = (String) targetName;
		IManageableEndpoint mep = (IManageableEndpoint)targetMep;
		
		if( mep != null)
		{
			System.out.println("$$$--> Checknig the type of endpoint: " + target);
			// Blades are tested before LPARs, so an endpoint with both a blade platform type and a
			// VMID is handled as a blade. FSPs and all other types give null.
			if( isBlade(mep))
			{
				String BLADEStanza = constructBLADEStanza(mep);
				if(BLADEStanza == null)
				{
					return null;
				}
				stanza = "'" + target + "|" + BLADEStanza;
				if( verbose)
				{
					client_stdout.write( "Blade STANZA constructed: " + stanza + "\n");
				}
			} else if ( isLPAR(mep))
			{
				String LPARStanza = constructLPARStanza(mep, client_stdout, verbose, locale);
				if(LPARStanza == null)
				{
					return null;
				}
				stanza = "'" + target + "|" + LPARStanza;
				if( verbose)
				{
					client_stdout.write( "LPAR STANZA constructed: " + stanza + "\n");
				}
			} else {
				//Only LPARs and blades are supported
				return null;
			}
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not find the target named " + target);
			return null;
		}
		
		return stanza;
	}
	
	/**
	 * Builds "C1A0*00<len>*0001*<body>", where <len> is the body length in lowercase hex with no
	 * padding and only the body is counted. For example, a 90-character body gives "5a" and so
	 * "C1A0*005a*0001*...". A 300-character body gives "12c" and so "0012c". The field therefore
	 * grows past four characters once the body reaches 256.
	 */
	public static String buildNodeConnectionString(IManageableEndpoint mep, String targetMachine)
	{
		String connectString = null;
		
		//----------------------------- Construct the Prefix
		connectString = COMMAND_STRING_SIGNATURE + "*";
		
		if(isBlade(mep))
		{
			String BLADEConnectString = constructBLADEConnectString(mep, targetMachine);
			if(BLADEConnectString == null)
			{
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not build connect string to " + getStringAttribute(mep,"DisplayName"));
				return null;
			}

			String connectStringLengthHex = Integer.toString(BLADEConnectString.length(), 16);

			//Length of the connect string in hex, then the open console command
			connectString = connectString + "00" + connectStringLengthHex + "*";
            connectString = connectString + COMMAND_STRING_OPEN_CONSOLE + "*";
            connectString = connectString + BLADEConnectString;
		}
		else
		if(isLPAR(mep))
		{
			String LPARConnectString = constructLPARConnectString(mep, targetMachine);
			if(LPARConnectString == null)
			{
				SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not build connect string to " + getStringAttribute(mep,"DisplayName"));
				return null;
			}
			
			String connectStringLengthHex = Integer.toString(LPARConnectString.length(), 16);

			//Length of the connect string in hex, then the open console command
			connectString = connectString + "00" + connectStringLengthHex + "*";
            connectString = connectString + COMMAND_STRING_OPEN_CONSOLE + "*";
            connectString = connectString + LPARConnectString;

		}else 
		{
			SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not build connect string to " + getStringAttribute(mep,"DisplayName")+ ". Not a supported type");
			return null;
		}
		
		return connectString;
	}
	
	/**
	 * Make the password file directory anew, empty: a link in its place is removed, not followed, and
	 * the directory is made for this user alone, failing if another one has taken its place in between.
	 */
	public static void resetPasswordFileDir() throws IOException
	{
		// This path must stay the same directory as DPASSWORD_FILE_DIR, since the files are later
		// written under that constant.
		SolveZa_GeneralUtility.issueCommand("/bin/rm -rf /tmp/dc_pw", ",", false, null);
		// createDirectory throws if anything exists at the path, so an existing directory is never
		// reused. This must run before writePasswordFile so the files land in the fresh directory.
		Files.createDirectory(Paths.get(DPASSWORD_FILE_DIR), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
	}

	/**
	 * Write the controller's userid and password with DPASSWORD into a file of this controller's own,
	 * only if the file does not already exist, and give the file's path.
	 */
	private static String writePasswordFile(String controllerIP, String userid, String password)
	{
		// The controller IP is appended to the fixed prefix, giving one file per controller. An
		// existing file is reused, so changed credentials only take effect after
		// resetPasswordFileDir has emptied the directory.
		String passwordFile = DPASSWORD_FILE + controllerIP;
		if( !new File(passwordFile).exists())
		{
			SolveZa_GeneralUtility.issueCommand(new String[] { DPASSWORD_COMMAND, "-f", passwordFile, "-o", "-U", userid, "-P", password });
		}
		return passwordFile;
	}

	public static String constructLPARStanza(IManageableEndpoint mep, PrintWriter client_stdout, boolean verbose, Locale locale)
	{
		String stanza = "";
		String hcpUserid = "";
		String hcpPassword = "";
		//Route to HMC or IVM
		HashMap controllerInfo = getControllerInfoForLPAR(mep);
		if( controllerInfo == null)
		{
			System.out.println("$$$ -->Can not find controller for LPAR");
			return null;
		}
		
		String CONTROLLER_TYPE = (String) controllerInfo.get("Type");
		ResourceInstance CONTROLLER_RI = (ResourceInstance) controllerInfo.get("Resource");

		if( CONTROLLER_RI != null)
		{
			String CONTROLLER_IP = getPingableIP(CONTROLLER_RI);
			if(CONTROLLER_IP != null)
			{
				stanza = stanza + CONTROLLER_TYPE+"|";
				stanza = stanza + CONTROLLER_IP +"|";
				
				//IVM based connection only needs the LPAR id
				if( CONTROLLER_TYPE.matches(IVM))
				{
					String LPARid = getStringAttribute(mep, "VMID");
					// Under IVM, an LPAR id of exactly "1" is refused. The message is written only
					// when verbose, but null is returned either way.
					if( LPARid.matches("1"))
					{
						if( verbose)
						{
								client_stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),"solveza_target_vios",RemoteAccessDConsoleMRI.class.getName(),locale,null, "solveza_target_vios") + "\n");
						}
						return null;
					} else {
						stanza = stanza + TARGET_LPARID + LPARid;
					}
						
				} else {
					stanza = stanza + TARGET_HW_TYPE_MODEL + getStringAttribute(mep, "MachineType");
					stanza = stanza + "-" + getStringAttribute(mep, "Model");
					stanza = stanza + ":" + TARGET_HW_SERIAL_NUM + getStringAttribute(mep, "SerialNumber");
					stanza = stanza + ":" + TARGET_LPARID + getStringAttribute(mep, "VMID");
				}

				//Get userId and pw for HMC/IVM from directory agent.
				Long controller_oid = (Long) CONTROLLER_RI.getProperty("OID").getValueObject();
				HashMap loginEntry = getLoginEntry(controller_oid, "SSH", null, null);

				if(loginEntry.size() > 0 )
				{
					hcpUserid = (String)loginEntry.get(STORED_USERID);
					hcpPassword = (String)loginEntry.get(STORED_PW);
					//call DPASSWORD, into a file of this controller's own, only if it does not already exist
					stanza = stanza + "|" + writePasswordFile(CONTROLLER_IP, hcpUserid, hcpPassword) + "'";
				} else {
					stanza = stanza + "|'";
				}
			} else {
				return null;
			}
		} else {
			//couldn't find HMC/IVM
			return null;
		}
		return stanza;
	}
	
	public static String constructLPARConnectString(IManageableEndpoint mep, String targetMachine)
	{
		String connectString = "";
		String hcpUserid = "";
		String hcpPassword = "";

		//Route to HMC or IVM
		HashMap controllerInfo = getControllerInfoForLPAR(mep);
		if( controllerInfo == null)
		{
			SolveZa_GeneralUtility.logger.log(Level.FINE,targetMachine +": Can not find controller for LPAR");
			return null;
		}
		
		String CONTROLLER_TYPE = (String) controllerInfo.get("Type");
		ResourceInstance CONTROLLER_RI = (ResourceInstance) controllerInfo.get("Resource");

		if( CONTROLLER_RI != null)
		{
			String CONTROLLER_IP = getPingableIP(CONTROLLER_RI);
			if(CONTROLLER_IP != null)
			{
				connectString = connectString + CONTROLLER_TYPE+"*";
				connectString = connectString + CONTROLLER_IP +"*";
				
				//Get userId and pw for HMC/IVM from directory agent.
				Long controller_oid = (Long) CONTROLLER_RI.getProperty("OID").getValueObject();
				HashMap loginEntry = getLoginEntry(controller_oid, "SSH", null, null);

				if(loginEntry.size() > 0 )
				{
					hcpUserid = (String)loginEntry.get(STORED_USERID);
					hcpPassword = (String)loginEntry.get(STORED_PW);
					//call DPASSWORD only if the file does not already exist
					connectString = connectString + "**" + writePasswordFile(CONTROLLER_IP, hcpUserid, hcpPassword) + "*";
				} else {
					// An HMC connection may go ahead without stored credentials. An IVM connection
					// may not.
					if(CONTROLLER_TYPE.matches(HMC))
					{
						connectString = connectString + "***";
					} else{
						//IVM Required so we must fail. Couldn't get userid and pw
						return null;
					}
				}
				
				//Logging disabled, writable session
				connectString = connectString + COMMAND_STRING_LOGGING_DISABLED + "*" + COMMAND_STRING_WRITABLE_SESSION + "*";
				String LPARid = getStringAttribute(mep, "VMID");

				connectString = connectString + TARGET_NAME_SHORT + "'" + targetMachine + "',";

				connectString = connectString + TARGET_LPARID_SHORT + LPARid;

				// An IVM LPAR id of exactly "1" is refused only after the string is built, so the
				// whole string is discarded. matches() compares the full string, so "10" or "11"
				// pass.
				if( CONTROLLER_TYPE.matches(IVM))
				{
					if( LPARid.matches("1"))
					{
						return null;
					}
						
				} else {
					connectString = connectString + "," + TARGET_HW_TYPE_MODEL_SHORT + getStringAttribute(mep, "MachineType");
					connectString = connectString + "-" + getStringAttribute(mep, "Model");
					connectString = connectString + "," + TARGET_HW_SERIAL_NUM_SHORT  + getStringAttribute(mep, "SerialNumber");
				}
			} else {
				return null;
			}
		} else {
			//couldn't find HMC/IVM
			return null;
		}
		return connectString;
	}
	
	//--------------------------------CONFIGURE STRING FOR BLADES ------------------------------------------------------------
	public static String constructBLADEStanza(IManageableEndpoint mep)
	{
		String stanza = "";
		String bcmmUserid = "";
		String bcmmPassword = "";

		//Get Resource instance representing the BCMM for this blade
		RelationshipInstance BCMMtoBladeRelationship = getBCMMtoBladeRelationship(mep);

		//Relationship has the slot num, which is used as the targetAccessID
		if( BCMMtoBladeRelationship != null)
		{
			//Get the IP Address of the BCMM resource instance
			ResourceInstance BCMM_RI = getBCMMFromRelationship(BCMMtoBladeRelationship);
			String BCMM_IP = (BCMM_RI != null) ? getPingableIP(BCMM_RI) : null;

			if(BCMM_IP != null)
			{
				stanza = stanza + BCMM+"|";
				stanza = stanza + BCMM_IP +"|";
				stanza = stanza + TARGET_ACCESS_ID + getSlotNumberFromRelationship(BCMMtoBladeRelationship);

				//Get user name and pw for BCMM
				Long controller_oid = (Long) BCMM_RI.getProperty("OID").getValueObject();
				HashMap loginEntry = getLoginEntry(controller_oid, "TCP", null, null);
				if(loginEntry.size() > 0 )
				{
					bcmmUserid = (String)loginEntry.get(STORED_USERID);
					bcmmPassword = (String)loginEntry.get(STORED_PW);
				} else {
					SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not get userid and pw for BCMM (TCP)");
					loginEntry = getLoginEntry(controller_oid, "Secure TCP", null, null);

					if(loginEntry.size() > 0 )
					{
						bcmmUserid = (String)loginEntry.get(STORED_USERID);
						bcmmPassword = (String)loginEntry.get(STORED_PW);
					} else {
						SolveZa_GeneralUtility.logger.log(Level.FINE,"Can not get userid and pw for BCMM (Secure TCP)");
						//Fall back to the default credentials
						bcmmUserid = "USERID";
						bcmmPassword = "PASSW0RD";
					}
				}
				
				//call DPASSWORD to get obfusicated userid and password, into a file of this BCMM's own, only if it does not already exist
				stanza = stanza + "|" + writePasswordFile(BCMM_IP, bcmmUserid, bcmmPassword) + "'";

				return stanza;
			}
			else {
				//Couldn't find pingable IP address for BCMM
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static String constructBLADEConnectString(IManageableEndpoint mep, String targetMachine)
	{
		String connectString = "";

		String bcmmUserid = "";
		String bcmmPassword = "";
		
		SolveZa_GeneralUtility.logger.log(Level.FINE, targetMachine + ": about to build connect string");
		//Get Resource instance representing the BCMM for this blade
		RelationshipInstance BCMMtoBladeRelationship = getBCMMtoBladeRelationship(mep);

		//Relationship has the slot num, which is used as the targetAccessID
		if( BCMMtoBladeRelationship != null)
		{
			//Get the IP Address of the BCMM resource instance
			ResourceInstance BCMM_RI = getBCMMFromRelationship(BCMMtoBladeRelationship);
			String BCMM_IP = (BCMM_RI != null) ? getPingableIP(BCMM_RI) : null;

			if(BCMM_IP != null)
			{
				connectString = connectString + BCMM + "*";
				connectString = connectString + BCMM_IP +"*";

				//Get user name and pw for BCMM
				Long controller_oid = (Long) BCMM_RI.getProperty("OID").getValueObject();
				HashMap loginEntry = getLoginEntry(controller_oid, "TCP", null, null);
				if(loginEntry.size() > 0 )
				{
					bcmmUserid = (String)loginEntry.get(STORED_USERID);
					bcmmPassword = (String)loginEntry.get(STORED_PW);
				} else {
					SolveZa_GeneralUtility.logger.log(Level.FINE,targetMachine + ": can not get userid and pw for BCMM (TCP)");
					loginEntry = getLoginEntry(controller_oid, "Secure TCP", null, null);

					if(loginEntry.size() > 0 )
					{
						bcmmUserid = (String)loginEntry.get(STORED_USERID);
						bcmmPassword = (String)loginEntry.get(STORED_PW);
					} else {
						SolveZa_GeneralUtility.logger.log(Level.FINE,targetMachine + ": can not get userid and pw for BCMM (Secure TCP)");
						//Fall back to the default credentials
						bcmmUserid = "USERID";
						bcmmPassword = "PASSW0RD";
					}
				}
				
				//call DPASSWORD only if the file does not already exist
				connectString = connectString + "**" + writePasswordFile(BCMM_IP, bcmmUserid, bcmmPassword) + "*";

				connectString = connectString + COMMAND_STRING_LOGGING_DISABLED + "*" + COMMAND_STRING_WRITABLE_SESSION + "*";
				connectString = connectString + TARGET_ACCESS_ID+ getSlotNumberFromRelationship(BCMMtoBladeRelationship) + ",";
				
				connectString = connectString + TARGET_NAME + "'" + targetMachine+"'";

				return connectString;
			}
			else {
				SolveZa_GeneralUtility.logger.log(Level.FINE,targetMachine + ": can not find pingable IP for BCMM");
				//Couldn't find pingable IP address for BCMM
				return null;
			}
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE,targetMachine + ": can not find BCMM to Blade relationship");
			return null;
		}
	}
	
	/**
	 * Builds "fsp|<ip>||<userid>:<password>'", with the credentials inline rather than in a
	 * password file. The preset pair is replaced only by a CIM access point whose userid is
	 * exactly "HMC".
	 */
	public static String constructFSPStanza(IManageableEndpoint mep)
	{
		String stanza = "";
		String FSP_IP = null;
		String fspUserid = "HMC";
		String fspPassword = "abc123";

		FSP_IP = getPingableIP(mep);

		if( FSP_IP == null)
		{
			return null;
		}
		
		stanza = stanza + FSP+"|";
		stanza = stanza + FSP_IP +"|";
		
		HashMap loginEntry = getLoginEntry(mep.getObjectID(), "CIM", "HMC", null);

		if(loginEntry.size() > 0 )
		{
			fspUserid = (String)loginEntry.get(STORED_USERID);
			fspPassword = (String)loginEntry.get(STORED_PW);
		}

		stanza = stanza + "|" + fspUserid + ":" + fspPassword + "'";
		return stanza;
	}
}
