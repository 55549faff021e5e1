/*
 * Bundle activator that keeps the single plugin instance and the bundle context in static fields
 * so static getters can reach them. On start it creates the remote service utility with the bundle
 * context, and stop clears the instance.
 */
package solveza;

import com.ibm.sysmgmt.utils.Copyright;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import utility.SolveZa_RemoteServiceUtility;

@Copyright( "\n\nLicensed Materials - Property of Example Corp\n\n" +

            "(C) Copyright Example Corp. 2010, 2012 All Rights Reserved.\n\n" +

            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Example Corp.\n\n\n" )

public class SolveZaActivator extends Plugin
{

    //. Component name for remote access method
    public static final String PLUGIN_ID_FOR_RAD = "com.ibm.sysmgmt.remoteaccess.SolveZa";   //$NON-NLS-1$
    public static final String PLUGIN_ID = "com.ibm.director.power.console.remoteaccess_dconsole";
    private static BundleContext mContext = null;
    private static SolveZaActivator plugin;
    
    /**
     * The constructor
     */
    public SolveZaActivator()
    {
        // The instance registers itself on construction, so getDefault works even before start has
        // run.
        plugin = this;
    }
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Kept so getBundleContext can hand the context to callers that have no reference to this
        // activator.
        mContext = context;
        System.out.println( "$$$--> SolveZa_Plugin activated" );
        // The created utility object is not stored; only its construction with the bundle context
        // matters here.
        new SolveZa_RemoteServiceUtility( context );
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        // Cleared before super.stop, so getDefault returns null once the plugin is stopping.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static SolveZaActivator getDefault() 
    {
        return plugin;
    }
    
    public static BundleContext getBundleContext()
    {
        return mContext;
    }
    
    /**
     * Returns the Plugin <b>id</b> attached to the bundle
     */
    public static String getPluginId()
    {
       // Returns PLUGIN_ID, not PLUGIN_ID_FOR_RAD.
       return PLUGIN_ID;
    }

}
