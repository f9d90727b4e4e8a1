package zalritia.dm.ui;

import zalritia.dm.deviceapi.LinuxEnvironment;
import zalritia.dm.deviceapi.xml.OSdetection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/** Class instantiated at startup to configure logging via zalriTiaLogging.properties	 */
public class LogConfigurator {

	private static final Logger logger = Logger.getLogger(LogConfigurator.class.getName());

	/** Reads in the zalriTiaLogging.properties as a resource or from the file system (which can be used to override the default properties) */
	public LogConfigurator() {
		try {
			// Index -1 maps to DeviceManager.log and 0 to 4 to DeviceManager0.log through
			// DeviceManager4.log, so six files are removed before logging is configured.
			for (int i = -1; i < 5; i++) {
				File logfile = new File(getLogFilename(i));
				if (logfile.exists()) {
					// A failed delete only warns and the loop goes on, so one locked file does not
					// stop the rest being removed.
					if (!logfile.delete()) {
						logger.warning("Unable to delete preference file");
					}
				}
			}

		} catch (Exception e) {
			System.out.println("Failed to remove existing log file: "+e.getMessage());
		}
		
		// initialize the logging configuration properties either as a resource or from a file in the working folder
		String resourceName;
		// The macOS build ships its own properties file under the mac resource folder.
		if (OSdetection.isMacOS()) {
			resourceName = "zalritia/dm/ui/resources/mac/zalriTiaLogging.properties";
		} else {
			resourceName = "zalritia/dm/ui/resources/zalriTiaLogging.properties";
		}
		InputStream logConfigStream = this.getClass().getClassLoader().getResourceAsStream(resourceName);
		// The working-folder file is read only when the classpath resource is absent, so it cannot
		// override a packaged resource.
		if (logConfigStream == null) {
			try {
				logConfigStream = new FileInputStream("zalriTiaLogging.properties");
				System.out.println("Found zalriTiaLogging.properties on filesystem - configuring logging");
			} catch (FileNotFoundException e) {
			}
		} else {
			System.out.println("Found zalriTiaLogging.properties as resource - configuring logging");
		}
		if (logConfigStream == null) {
			System.out.println("Failed to find zalriTiaLogging.properties - only default console logging will be used!");
		} else {
			try {
				// readConfiguration resets the LogManager, so handlers and levels set before this
				// call are replaced.
				LogManager.getLogManager().readConfiguration(logConfigStream);
				System.out.println(LogManager.getLogManager().getProperty(".level"));
			} catch (Exception e) {
				System.out.println("Failed to configure logging due to exception: "+e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed whether configuration succeeded or threw.
					logConfigStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a filename to be used as application log file
	 *
	 * @param logId Index to be used to return a unique file name
	 * @return A String representing absolute path of the generated file
	 */
	private String getLogFilename(int logId) {

		String filename = null;
		if (logId < 0) {
			filename = "DeviceManager.log";
		} else {
			filename = "DeviceManager" + logId + ".log";
		}
		String prefFolder = null;
		String userPath = getUserHome();
		// On macOS the result holds a doubled separator, as in "/Users/x//Library/...", because
		// the folder constants also begin with "/".
		if (!userPath.endsWith(File.separator)) {
			userPath += File.separator;
		}

		if (OSdetection.isMacOS()) {
			prefFolder = userPath + "/Library/Application Support/zalriTia/Device Manager";
		} else {
			prefFolder = userPath + "/zalriTia/Device Manager";
		}
		File temp = new File(prefFolder);
		// The folder is created as a side effect, so each call for a path name can create
		// directories in the user's home.
		if(!temp.exists())
			temp.mkdirs();
		prefFolder += File.separator;
		return prefFolder + filename;
	}

	private String getUserHome() {
		String userHome = System.getProperty("user.home");
		if (!userHome.endsWith(File.separator)) {
			userHome += File.separator;
		}

		if (OSdetection.isLinuxOS()) {
			LinuxEnvironment leEnv = new LinuxEnvironment();
			if (leEnv.isSudoUser()) {
				// When running under sudo on Linux, the invoking user's home is used instead of
				// root's, so the logs land in that user's folder.
				userHome = leEnv.getSudoUserHome();
			}
		}
		return userHome;
	}
}
