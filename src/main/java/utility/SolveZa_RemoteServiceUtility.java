package utility;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Copyright("\n\nLicensed Materials - Property of Example Systems\n\n(C) Copyright Example Systems 2010, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Systems\n\n\n")

/**
 * This is a utility class that gives an application access to the
 * IManageableEndpointService, IGroupService and ResourceCachingService. It
 * provides some utility methods such as acquiring those services and accessing
 * those.
 * 
 */
public class SolveZa_RemoteServiceUtility
{

	/**
	 * The reference to the Manageable Element service
	 */
	private static IManageableEndpointService mEndpointSrv = null;
	/**
	 * The reference to the Group service
	 */
	private static IGroupService groupSrv = null;
	/**
	 * The reference to the Resource Caching Service
	 */
	private static ResourceCachingService rcsSrv = null;

	/**
	 * The context to the bundle. Assigned during the initialization
	 */
	private static BundleContext myContext = null; 
	/**
	 * Lock to operate singleton on.
	 */
	private static final Object lock = new Object();

	/**
	 * Constructor. Save off the context locally.
	 */
	public SolveZa_RemoteServiceUtility(BundleContext context)
	{
		// The context is static, so the last non-null context passed to any instance serves every
		// getter. A getter called before any context is set dereferences null.
		if (context != null)
		{
			myContext = context;
		}
	}
	
	/**
	 * Acquire the reference to the IManageableEndpointService 
	 */
	private static IManageableEndpointService acquireMEndpointService(BundleContext context)
	{
		IManageableEndpointService service;

		// With several registrations, OSGi returns the one with the highest ranking.
		ServiceReference serviceRef = context.getServiceReference(IManageableEndpointService.class.getName());
		if (serviceRef == null)
		{
			System.out.println(" $$$--> Error: No service by that name found " + IManageableEndpointService.class.getName());
			return null; // something bad is happening.
		}
		// getService can still return null if the service went away after the lookup.
		service = (IManageableEndpointService) context.getService(serviceRef);
		return service;
	}

	/**
	 * Get the IManageableEndpointService JM service reference that is saved by
	 * the utility.
	 */
	public static IManageableEndpointService getMElementService()
	{
		// All three getters share one lock, so each service is acquired once. A null result is not
		// kept, so the next call tries again.
		synchronized (lock)
		{
			if (mEndpointSrv == null)
			{
				mEndpointSrv = acquireMEndpointService(myContext);
				return mEndpointSrv;
			}
		}
		return mEndpointSrv;
	}

	/**
	 * Acquire the reference to the IGroupService 
	 */
	private static IGroupService acquireGroupService(BundleContext context)
	{
		IGroupService service;

		ServiceReference serviceRef = context.getServiceReference(IGroupService.class.getName());
		if (serviceRef == null)
		{
			System.out.println(" $$$--> Error: No service by that name found " + IGroupService.class.getName());
			return null; // something bad is happening.
		}
		service = (IGroupService) context.getService(serviceRef);
		return service;
	}

	/**
	 * Get the IGroupService JM service reference that is saved by
	 * the utility.
	 */
	public static IGroupService getGElementService()
	{
		synchronized (lock)
		{
			if (groupSrv == null)
			{
				groupSrv = acquireGroupService(myContext);
				return groupSrv;
			}
		}
		return groupSrv;
	}
	
    /**
     * Acquire the reference to the Resource Caching Service 
     */
    private static ResourceCachingService acquireResourceCachingService(BundleContext context)
    {
    	ResourceCachingService service;

        ServiceReference serviceRef = context.getServiceReference(ResourceCachingService.class.getName());
        if (serviceRef == null)
        {
               System.out.println(" $$$--> Error: No service by that name found " + ResourceCachingService.class.getName());
               return null; // something bad is happening.
        }
        service = (ResourceCachingService) context.getService(serviceRef);
        return service;
    }
    
    /**
     * Get the Resource Caching Service JM service reference that is saved by the utility.
     */
    public static ResourceCachingService getResourceCachingService(){
    	synchronized (lock)
		{
			if (rcsSrv == null)
			{
				rcsSrv = acquireResourceCachingService(myContext);
				return rcsSrv;
			}
		}
		return rcsSrv;
    }
}
