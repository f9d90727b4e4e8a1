/*
 * Holds the application version string and a static map of user and shared paths keyed by names
 * such as dm.user and dm.help. The static initializer runs once when the class loads: it fetches
 * the workspace application singleton, builds the path map for the detected OS, then replaces
 * VERSION with the contents of a .version file if one can be read. Other code reads paths through
 * getProperty and can create the folder behind a key with createFolder. The constructor only logs.
 */
package zalritia.dm;

import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.deviceapi.DeviceManagerState;
import zalritia.dm.deviceapi.LinuxEnvironment;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.deviceapi.xml.messages.DeviceManagerVersionInfoMessage;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.workspace.WorkspaceListenerThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceManager
{
	private static final Logger logger	= Logger.getLogger(DeviceManager.class.getName());
	
	/**
	 * Holds the literal before the static block runs, and getVersionNumber falls back to it when
	 * the file cannot be read.
	 */
	public  static String VERSION = "7.11";
	public  static final String DATE = "12/04/2019 - 10:15";
	
	protected static final IServiceClient workspaceApplication;

	protected WorkspaceListenerThread workspaceListenerThread;
	private static String companyName = "ExampleVendor";
    private static String applicationName = "Device Manager";
	
	private static Map<String,String> propertiesMap = new LinkedHashMap<String,String>();
	
	static
	{
		workspaceApplication = WorkSpaceApplication.getInstance();
		createPropertiesMap();
		VERSION = getVersionNumber();
	}
	
	public DeviceManager(final InputDeviceListModel inputDeviceListModel, final WorkSpaceApplication workspaceApplication)
	{
		logger.log(Level.INFO, "New DeviceManager created");
	}
	
	public static String getVersion() {
		return VERSION;
	}
	
	public static DeviceManagerVersionInfoMessage getVersionInfo() {
		return new DeviceManagerVersionInfoMessage(VERSION, DATE);
	}
	
	/**
	 * Joins every line of .version, resolved against the working directory, with a platform line
	 * separator after each. A one-line file therefore gives the version plus a trailing separator.
	 * On an IOException, including a missing file, the current VERSION is appended after any text
	 * already read.
	 */
	private static String getVersionNumber() {
		StringBuilder result = new StringBuilder();
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(new File(".version")));
			String line = null;
			try {
				while ( (line = br.readLine()) != null) {
					result.append(line);
					result.append(System.getProperty("line.separator"));
				}
			} finally {
				// The finally block closes the reader even when readLine throws.
				br.close();
			}
		} catch (IOException e) {
			logger.info("Failed to load the version file!" + e.getMessage());
			result.append(VERSION); // default to static value
		}
		
		return result.toString();				
	}
	
	public void startInputDevicePollingThread(){
		
	}
	
	public void shutdown() {
    	}
	
	/**
	 * Returns null for any key that is not in the map.
	 */
	public static String getProperty(String key) {
		if (propertiesMap.containsKey(key)) {
			return propertiesMap.get(key);
		}
		return null;
	}
	
	/**
	 * Creates the directory for a path key, logging a SecurityException instead of throwing it.
	 * For dm.user on Linux under sudo, the companyName folder in the sudo user's home is then
	 * handed to that user.
	 */
	public static void createFolder(String key) {
		String property = getProperty(key);
		
		File skinDirectory = new File(property);
		try {
			// The boolean from mkdirs is ignored, so a folder that already exists and one that
			// could not be created are not told apart.
			skinDirectory.mkdirs();
		} catch (SecurityException se) {
			logger.log(Level.INFO, "Failed to create folder: " + property + ", access is denied");
		}
		if (OSdetection.isLinuxOS() && key.equals("dm.user")) {
		    LinuxEnvironment linuxEnv = new LinuxEnvironment();
		    if (linuxEnv.isSudoUser())
		    {
		       linuxEnv.changeDirectoryOwner(linuxEnv.getSudoUser(), linuxEnv.getSudoUserHome() + File.separator + companyName);
		       linuxEnv = null;
		    }
		}
	}
	
	/**
	 * Create the properties map<br><br>
	 * Note: The path names must have a trailing file separator
	
	 */
	private static void createPropertiesMap() {  
		
	    // Starts from user.home with a trailing separator. A profile folder from
	    // DeviceManagerState replaces it and is also written back to the user.home system
	    // property.
	    String userName = getSystemPath("user.home");
	    String userProfileFolder = DeviceManagerState.getInstance().getUserProfileFolder(null);
	    if (userProfileFolder != null) {
	       userName = userProfileFolder;
	       System.setProperty("user.home", userName);
       }
	    String currentDir = null;
	    String userLibPath = null;
	    String sharedLibPath = null;
	    
	    String sharedHelpPath = null;
        String sharedJREPath = null;
        String sharedPropertiesPath = null;
        String sharedPreferencesPath = null;
	    currentDir = getSystemPath("user.dir");
	    
	    if (OSdetection.isLinuxOS()) {
	    	LinuxEnvironment linuxEnv = new LinuxEnvironment();
	    	// Under sudo, the invoking user's home replaces user.home, so the user paths point at
	    	// that user instead of the account sudo runs as.
	    	if (linuxEnv.isSudoUser())
	    	{
	    		userName = linuxEnv.getSudoUserHome();
	    		System.setProperty("user.home", userName);
	    		System.out.println("SudoUserHome: " + System.getProperty("user.home"));
	    	}
	    	// Example: a home of /home/a/ gives /home/a/ + companyName + /Device Manager, and
	    	// dm.user below adds the final separator.
	    	userLibPath = userName  + companyName + File.separator + applicationName;
			sharedLibPath = File.separator + "var" + File.separator + "opt" + File.separator + "ExampleVendor" + File.separator + "DeviceManager" + File.separator;
	        linuxEnv = null;
	        currentDir = null;
		} else if (OSdetection.isMacOS()) {
			userLibPath = userName + "Library" + File.separator + "Application Support" + File.separator + companyName + File.separator + applicationName;
			sharedLibPath = File.separator + "Library" + File.separator + "Application Support" + File.separator + companyName + File.separator + applicationName + File.separator;
		} else {
			userLibPath = userName + companyName + File.separator + applicationName;
			// In the fallback branch, shared files sit under the directory named by the
			// ALLUSERSPROFILE environment variable.
			sharedLibPath = System.getenv("ALLUSERSPROFILE") + File.separator + companyName + File.separator + applicationName + File.separator;
		}
	
		// Every stored value ends with a file separator, as the method comment requires; dm.dir
		// gets its separator from getSystemPath.
		propertiesMap.put("dm.user",  userLibPath + File.separator);
		propertiesMap.put("dm.dir",   getSystemPath("user.dir"));
		
		sharedHelpPath = sharedLibPath + "help";
		propertiesMap.put("dm.help",  sharedHelpPath + File.separator);
		sharedJREPath = sharedLibPath + "jre";
        propertiesMap.put("dm.jre",  sharedJREPath + File.separator);
        sharedPropertiesPath = sharedLibPath + "properties";
        propertiesMap.put("dm.properties",  sharedPropertiesPath + File.separator);
        sharedPreferencesPath = sharedLibPath + "preferences";
        propertiesMap.put("dm.preferences",  sharedPreferencesPath + File.separator);
		
		// Each entry is logged at CONFIG level, so it appears only when that level is enabled.
		for(String key: propertiesMap.keySet()) {
			logger.config("key:" + key + ", value:" + propertiesMap.get(key));
		}
	}
	
	
		  
	/**
	 * Get the system path
	 * 
	 * @param path a key for the system path
	 * @return a system path which always has a trailing file separator.
	 */
	private static String getSystemPath(String path) {
		// Example: a user.home of /home/a becomes /home/a/, while a value that already ends with
		// the separator is returned unchanged.
		String systemPath = System.getProperty(path);
		if (!systemPath.endsWith(File.separator)) {
		   systemPath = systemPath + File.separator;
		}
		
		return systemPath;
	}
	
	public static String getDMUserHomeDirectory() {
		return getProperty("dm.user");
	}
}
