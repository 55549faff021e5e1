package utility;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Systems\n\n(C) Copyright Example Systems 2010, 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Systems\n\n\n")

public class SolveZa_GeneralUtility
{
	public static final String command_file = "/usr/bin/file -b -L ";
	public static final String extension_separator = "._";
	public static final String ALL = "All Endpoints";
	public static final String EMPTY_GROUP = "EmptyGroup";
	public static final String NONE = "None";
	public static final String nodeNameFlag = "-n"; 
	public static final String nodeGroupFlag = "-N"; 

	public static final String IP_PATTERN =
            "^((\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}" +
            "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
	
	/** The logger instance variable */
	public static Logger logger = Logger.getLogger("com.ibm.director.power.console.remoteaccess_dconsole");

	/*
	 * If the file has an extension added to the name then strip it off
	 */
	public static String stripFileDestinationExtension(String fileName)
	{
		// The last separator decides the split, so "a._b._grp" becomes "a._b"; a name without "._"
		// comes back as it is.
		int extensionIndex = fileName.lastIndexOf(SolveZa_GeneralUtility.extension_separator);
		if (extensionIndex < 0)
			return fileName;
		else
			return fileName.substring(0, extensionIndex);
	}
	
	/*
	 * If the file has an extension added to the name then get its value.
	 * No extension means all endpoints; the empty group extension means none.
	 */
	public static String getFileExtension(String fileName)
	{
		int extensionIndex = fileName.lastIndexOf(SolveZa_GeneralUtility.extension_separator);
		if (extensionIndex < 0)
			return ALL;
		else
		{
			// The +2 skips the two-character "._", so "node._grp1" gives "grp1". A name ending in
			// "._" gives "", not ALL.
			String extension = fileName.substring(extensionIndex+2, fileName.length()); //We are checking for ._
			// Only an exact, case-sensitive match to EMPTY_GROUP maps to NONE.
			if(extension.compareTo(EMPTY_GROUP) == 0) {
				return NONE;
			}
			return extension;
		}
	}
	
	/**
	 * Execute the packaged command using the OS Process
	 * 
	 */
	public static String issueCommand(String commandName, String lineSeparator, String[] envp)
	{

		String commandOutput;
		InputStreamReader cin; // Reader for connecting to process.
		InputStream childInputStream; // Input stream from process.
		InputStream childErrorStream; // Error stream from process.
		Process child; // The process.

		try
		{

			// An array whose first element is null means no environment is passed, so the child
			// inherits this process's environment. When the first element is set, the log reads
			// three elements, so callers must pass at least three.
			if(envp != null && envp[0] != null){
				logger.log(Level.FINE, "About to issue command " + commandName + " with env 0:" + envp[0] + " 1:" + envp[1] + " 2:" + envp[2]);
			}else{
				logger.log(Level.FINE, "About to issue command " + commandName);
				envp = null;
			}

			// Runtime.exec splits the command at white space with no shell, so quotes and pipes in
			// commandName are not interpreted.
			child = Runtime.getRuntime().exec(commandName, envp);
			int rc = 0;

			if (rc == 0)
			{

				childInputStream = child.getInputStream();
				cin = new InputStreamReader(childInputStream);
				BufferedReader in = new BufferedReader(cin);
				commandOutput = "";
				String line = in.readLine();
				while (line != null)
				{
					// The separator follows every line, including the last: lines "a" and "b" with
					// "," give "a,b,". No output gives "".
					commandOutput += line + lineSeparator;
					line = in.readLine();
				}
				in.close();

				logger.log(Level.FINE, "Output of running command " + commandName + "\n" + commandOutput);

				return commandOutput;
			}
			else
			{
				childErrorStream = child.getErrorStream();
				cin = new InputStreamReader(childErrorStream);
				BufferedReader in = new BufferedReader(cin);
				commandOutput = in.readLine();
				in.close();
				logger.log(Level.FINE, rc + " return code from executing command " + commandName);
				logger.log(Level.FINE, "Error was " + commandOutput);

			}

		} catch (IOException e)
		{
			logger.log(Level.FINE, "Exception running command  " + commandName + "\n" + e.getMessage());
			// "error" is the failure sentinel that callers compare against.
			return "error";
		}

		return "error";
	}

	/**
	 * Launch the console command using the OS Process, without waiting for it.
	 * With verbose set, the launch is reported to out.
	 * 
	 */
	public static int launchDConsole(String commandName, String[] envp, boolean verbose, Writer out)
	{
		try
		{

			// envp must be non-null with at least one element, because envp[0] is read before the
			// null check.
			if(envp[0] != null){
				if(verbose){
					out.write("Launching console " + commandName + " with " + envp[0] + "\n");
				}
			}else{
				if(verbose){
					out.write("Launching console " + commandName + "\n");
				}
				envp = null;
			}
			// out is flushed even when verbose is off, so it must never be null. The report is
			// flushed before the console starts.
			out.flush();
			Runtime.getRuntime().exec(commandName, envp);
			// 0 only means the process started; it is not waited for.
			return 0;

		} catch (IOException e)
		{
			logger.log(Level.FINE, "Exception running command  " + commandName + "\n" + e.getMessage());
			return 1;
		}
	}
	
	/**
	 * Starts the daemon without waiting for it: 0 if it started, 1 if exec threw.
	 */
	public static int startConsoleDaemon(String commandName){
		
		try
		{
			Runtime.getRuntime().exec(commandName);
			
			return 0;

		} catch (IOException e)
		{
			logger.log(Level.FINE, "Exception running command  " + commandName + "\n" + e.getMessage());
			return 1;
		}
		
	}
	
	/**
	 * Execute the packaged command using the OS Process
	 * 
	 */
	public static String issueCommand(String commandName, String lineSeparator, boolean streaming, Writer out)
	{

		String commandOutput;
		InputStreamReader cin; // Reader for connecting to process.
		InputStream childInputStream; // Input stream from process.
		InputStream childErrorStream; // Error stream from process.
		Process child; // The process.

		try
		{

			logger.log(Level.FINE, "About to issue command " + commandName);

			// Split at white space as Runtime.exec does; the error stream is discarded, so that it never fills
			child = new ProcessBuilder(commandName.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			int rc = 0;

			if (rc == 0)
			{
					childInputStream = child.getInputStream();
					cin = new InputStreamReader(childInputStream);
					BufferedReader in = new BufferedReader(cin);
					commandOutput = "";
					String line = in.readLine();
					// Only the last line of output is kept
					while (line != null)
					{
						// Lines "a" and "b" with "," give "b,"; no output gives "".
						commandOutput = line + lineSeparator;
						line = in.readLine();
					}
					in.close();
					
					// Wait for the process to end
					int endRc = child.waitFor();
					
					// The exit code is only logged; the output is returned whatever it is.
					logger.log(Level.FINE, "RC of running the command is " + endRc);
					
					return commandOutput;
				
			}
			else
			{
				childErrorStream = child.getErrorStream();
				cin = new InputStreamReader(childErrorStream);
				BufferedReader in = new BufferedReader(cin);
				commandOutput = in.readLine();
				in.close();
				logger.log(Level.FINE, rc + " return code from executing command " + commandName);
				logger.log(Level.FINE, "Error was " + commandOutput);
			}

		} catch (IOException e)
		{
			logger.log(Level.FINE, "Exception running command  " + commandName + "\n" + e.getMessage());
			return "error";
		} 
		catch (InterruptedException e)
		{
			logger.log(Level.FINE, "Exception waiting for command " + commandName + " to complete"+ "\n" + e.getMessage());
			return "error";
		}

		return "error";
	}
	
	/**
	 * Run the command given as an argument list, each element passed on as one argument as it is,
	 * and wait for it to end. Its output is discarded.
	 */
	public static int issueCommand(String[] commandArgs)
	{
		try
		{
			logger.log(Level.FINE, "About to issue command " + commandArgs[0]);
			// Error output is merged into standard output, which is discarded, so no pipe can fill
			// and block waitFor. commandArgs must be non-empty. A start failure also returns 1,
			// the same as an exit code of 1.
			return new ProcessBuilder(commandArgs).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (IOException | InterruptedException e)
		{
			logger.log(Level.FINE, "Exception running command  " + commandArgs[0] + "\n" + e.getMessage());
			return 1;
		}
	}

	/**
	 * Execute the packaged command using the OS Process Builder
	 * 
	 */
	public static String launchDConsoleWithProcessBuilder(String commandName, String parameters, String displayValue)
	{
		try
		{
			System.err.println("--> About to issue command via Process Builder " 
								+ commandName + " " + parameters + " with DISPLAY " + displayValue);
			ProcessBuilder processBuilder;
			
			processBuilder = new ProcessBuilder(commandName);
			// The parameters are passed on as arguments, split at white space
			if (parameters.trim().length() > 0) {
				// Blank parameters add nothing; "-n node1 -v" adds three arguments after the
				// command.
				processBuilder.command().addAll(Arrays.asList(parameters.trim().split("\\s+")));
			}
			
			Map env = processBuilder.environment();
			env.remove("DISPLAY");
			// The child inherits this environment except for DISPLAY. A null displayValue makes
			// put throw NullPointerException.
			env.put("DISPLAY", displayValue);
		
			processBuilder.start();
		}
		catch (IOException e)
		{
			System.err.println("--> --> Exception running command  " + commandName + "\n" + e.getMessage());
			return "error";
		}
		// null means started, not finished; "error" means start failed.
		return null;
		
	}

	/* This method will do 3 things
	 * 1) remove the script from the previous installation
	 * 2) Create a new script that passes its arguments on to dconsole: the quoted node stanza as one
	 *    argument, with the quotes removed, and each flag after it, with no shell between.
	 * 3) Make it executable
	 */
	public static String getSolveZaRouterScript(String scriptName){
		
		/**
		 * Remove the old script 
		 */
		issueCommand(("/bin/rm "+ scriptName), "," , false, null);
		
		try{
			
			// After the rm the script normally no longer exists, so it is rewritten on every call.
			// If rm failed, the existing file is kept and only chmod is applied.
			File script = new File(scriptName);
			
			if(script == null){
				return null;
			}
			
			/**
			 * If the script was removed, we need to re-create the script.
			 */
			if(!script.exists()){
				
				logger.log(Level.FINE, "solveza script does not exist. Creating one.");
				
				/**
				 * These 3 lines are the content of the script.
				 */
				final String line1 = "#!/usr/bin/perl";
				// The joined arguments must start with a quote: "'n1 n2' -t" gives stanza "n1 n2"
				// and the flag "-t". Greedy matching takes the stanza up to the last quote.
				// Without a leading quote nothing matches and both values stay undefined.
				final String line2 = "my ($stanza, $flags) = (join(' ', @ARGV) =~ /^'(.*)'(.*)$/s); my @ret = system('/bin/dconsole', '-n', $stanza, split(' ', $flags));";
				// The script always exits 0, so dconsole's status never reaches the caller.
				final String line3 = "exit(0);";
				
				// FileWriter creates or truncates the file, and try-with-resources closes it even
				// if a write throws.
				try (BufferedWriter script_contents = new BufferedWriter(new FileWriter(script))) {
					script_contents.write(line1);
					script_contents.newLine();
					script_contents.write(line2);
					script_contents.newLine();
					script_contents.write(line3);
					script_contents.newLine();
					script_contents.flush();
				}
			}
			
			// A path that exists but is not a regular file, such as a directory, returns null.
			if(script.isFile()){
				/**
				 * Give read and execute permission to owner, group and others, and write permission to the owner.
				 */
				String result = issueCommand(("chmod 755 "+ scriptName), "" , null);
				// Only a failure to start chmod yields "error". chmod's own exit status plays no
				// part.
				if(result.compareTo("error")!=0) {
					return scriptName;
				}
				else {
					return null;
				}
			}
			
		}
		catch (IOException e) {
			// A failed write returns null.
			logger.log(Level.FINE, "IOException from FileLocator: " + e.toString());
		}
		
		return null;
	}

}
