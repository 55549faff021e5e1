package host;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Inventory;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import solveza.SolveZaActivator;
import solveza.SolveZaCLI;

/**
 * Stand-in for the host server's part in starting the plug-in (the server is not rebuilt): it
 * reads the inventory, starts the OSGi framework, registers the stand-in services on its context,
 * starts the plug-in's activator and runs a command.
 * Usage: Launcher dconsole ARGS...; the inventory is stubs/inventory.txt, or the file named by the
 * environment variable INVENTORY.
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
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(storage)));
			framework = ServiceLoader.load(FrameworkFactory.class).iterator().next()
				.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString()));
			framework.start();
			BundleContext context = framework.getBundleContext();
			context.registerService(new String[] { IManageableEndpointService.class.getName(),
				IGroupService.class.getName(), ResourceCachingService.class.getName(),
				IRemoteSessionService.class.getName() }, Inventory.getInstance(), null);
			new SolveZaActivator().start(context);
		}
		return framework.getBundleContext();
	}

	private static void delete(Path folder)
	{
		try (Stream<Path> paths = Files.walk(folder))
		{
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		catch (IOException e)
		{
			System.err.println("Could not remove " + folder + ": " + e);
		}
	}

	/**
	 * Runs the dconsole command as the server's CLI would, and gives its exit code.
	 */
	public static int dconsole(String[] args, Writer out, Writer err) throws Exception
	{
		return new SolveZaCLI().dconsole(Locale.getDefault(), args, null, out, err, new InputStreamReader(System.in));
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
		System.err.println("Usage: stubs/host dconsole ARGS...");
		System.exit(2);
	}
}
