package host;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Inventory;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.console.faces.utils.UIFacesUtils;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import javax.faces.context.FacesContext;

import org.apache.myfaces.test.mock.MockExternalContext22;
import org.apache.myfaces.test.mock.MockFacesContext22;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockServletContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import solveza.SolveZaActivator;
import solveza.SolveZaCLI;
import solveza.SolveZaTask;

/**
 * Stand-in for the host server's part in starting the plug-in (the server is not rebuilt): it
 * reads the inventory, starts the OSGi framework, registers the stand-in services on its context,
 * starts the plug-in's activator and runs a command, or the web console's task.
 * Usage: Launcher dconsole ARGS... | Launcher task NAME...; the inventory is stubs/inventory.txt,
 * or the file named by the environment variable INVENTORY.
 */
public class Launcher
{
	private static Framework framework;

	/**
	 * Loads the inventory into the model that the host serves. The first call also starts the
	 * framework, registers the services and starts the activator; the plug-in keeps the services
	 * that it first finds, so later calls only load another inventory into the same model.
	 */
	public static synchronized BundleContext start(Path inventory) throws Exception
	{
		Inventory.getInstance().load(inventory);
		if (framework == null)
		{
			Path storage = Files.createTempDirectory("osgi-storage");
			framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(storage)));
			framework.start();
			BundleContext context = framework.getBundleContext();
			context.registerService(new String[] { IManageableEndpointService.class.getName(),
				IGroupService.class.getName(), ResourceCachingService.class.getName(),
				IRemoteSessionService.class.getName() }, Inventory.getInstance(), null);
			new SolveZaActivator().start(context);
		}
		return framework.getBundleContext();
	}

	/**
	 * Stops the framework, then removes its storage.
	 */
	private static void stop(Path storage)
	{
		try
		{
			framework.stop();
			framework.waitForStop(10000);
			try (Stream<Path> paths = Files.walk(storage))
			{
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		catch (Exception e)
		{
			System.err.println("Could not remove " + storage + ": " + e);
		}
	}

	/**
	 * Runs the dconsole command as the server's CLI would, and gives its exit code.
	 */
	public static int dconsole(String[] args, Writer out, Writer err) throws Exception
	{
		return new SolveZaCLI().dconsole(Locale.getDefault(), args, null, out, err, new InputStreamReader(System.in));
	}

	/**
	 * Does the web console's part for the task: hands it the endpoints and groups of those names,
	 * in a request of its own, prints what the console shows for it and runs it. False where a
	 * name is not in the inventory.
	 */
	public static boolean task(String[] names)
	{
		List<IManageableElement> targets = new ArrayList<IManageableElement>();
		for (String name : names)
		{
			IManageableElement target = null;
			for (IManageableEndpoint endpoint : CommonUtilities.getAllMeps(null))
			{
				target = name.equals(endpoint.getProperty("DisplayName", null).getValueObject()) ? endpoint : target;
			}
			for (IGroup group : Inventory.getInstance().getAll())
			{
				target = name.equals(group.getName()) ? group : target;
			}
			if (target == null)
			{
				System.err.println("No endpoint or group is named " + name);
				return false;
			}
			targets.add(target);
		}
		FacesContext request = new MockFacesContext22(new MockExternalContext22(new MockServletContext(),
			new MockHttpServletRequest(), new MockHttpServletResponse()));
		Locale locale = UIFacesUtils.getLocale(request);
		SolveZaTask task = new SolveZaTask();
		System.out.println("Title: " + task.getTitle(locale));
		System.out.println("Description: " + task.getDescription(locale));
		System.out.println("Chooser: " + task.getContextChooserDescription(locale));
		System.out.println("Category: " + task.getCategory());
		System.out.println("Task ID: " + task.getTaskID());
		System.out.println("Hidden: " + task.isHidden());
		task.execute(() -> targets);
		request.release();
		return true;
	}

	public static void main(String[] args) throws Exception
	{
		String inventory = System.getenv("INVENTORY");
		start(Paths.get((inventory != null) ? inventory : "stubs/inventory.txt"));
		String[] rest = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
		if ((args.length > 0) && args[0].equals("dconsole"))
		{
			PrintWriter out = new PrintWriter(System.out);
			PrintWriter err = new PrintWriter(System.err);
			int code = dconsole(rest, out, err);
			out.flush();
			err.flush();
			System.exit(code);
		}
		if ((args.length > 0) && args[0].equals("task"))
		{
			System.exit(task(rest) ? 0 : 1);
		}
		System.err.println("Usage: stubs/host dconsole ARGS... | stubs/host task NAME...");
		System.exit(2);
	}
}
