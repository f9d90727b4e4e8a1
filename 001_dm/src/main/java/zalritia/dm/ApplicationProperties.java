package zalritia.dm;

import zalritia.dm.deviceapi.xml.OSdetection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/*
* Reads the zalriTia.ini  file and creates key/value pairs for the application information 
* used by zalriTia.
*
* Each entry maps an application name (e.g. CPS, CPS PPT, Response, Flow, Tag Editor,
* ExamView Player, ExamView Test Generator, ExamView TestPlayer, ExamView TestGenerator,
* Whiteboard Mode, Keyboard, Workspace/WorkSpace, Curtain, Spotlight) to the location of
* that application.  Entries whose location does not exist are not added, except for
* the "updater" entry.
*/
public class ApplicationProperties
{
	//keys for the map read in from zalriTia.ini
	public static final String CPS							= "CPS";
	public static final String CPS_PPT						= "CPS PPT";	//does not contain invisible version
	public static final String RESPONSE						= "Response";
	public static final String EXAMVIEW						= "ExamView";
	public static final String EXAMVIEW_PLAYER				= "ExamView Player";
	public static final String EXAMVIEW_TEST_PLAYER			= "ExamView Test Player";
	public static final String EXAMVIEW_TEST_GENERATOR		= "ExamView Test Generator";
	public static final String EXAMVIEW_NEW_TEST_PLAYER		= "ExamView TestPlayer";
	public static final String EXAMVIEW_NEW_TEST_GENERATOR	= "ExamView TestGenerator";
	public static final String WORKSPACE					= "Workspace";
	public static final String WORKSPACE1					= "WorkSpace";
	public static final String WHITEBOARD_MODE				= "Whiteboard Mode";
	private static final String WHITEBOARD_MODE2			= "WhiteboardMode";
	private static final String WHITEBOARD_MODE3			= "Whiteboard_Mode";
	private static final String MAC_SPOTLIGHT				= "IWSpotlight";
	private static final String SPOTLIGHT					= "Spotlight";
	private static final String MAC_CURTAIN					= "IWCurtain";
	private static final String CURTAIN						= "Curtain";
	public static final String KEYBOARD						= "Keyboard";
	public static final String FLOW							= "Flow";
	public static final String TAG_EDITOR					= "Tag Editor";
	

	private static final Logger logger = Logger.getLogger(ApplicationProperties.class.getName());

	// The Singleton instance of ApplicationProperties
	private static ApplicationProperties applicationProperties = new ApplicationProperties();
	/**
	 * This map is shared by all callers. getValue catches the lookup failure while the map is
	 * still null and returns "" instead of null.
	 */
	private static Map<String, String> applicationMap;
	private static final Object REBUILD_APPLICATION_MAP_MUTEX = new Object();
	
	public static ApplicationProperties getApplicationProperties()
	{
		return applicationProperties;
	}
	
	/**
	 * Retrieves the path to the curtain application.  This is regardless of if
	 * the file exits or not.  If there are value in the zalriTia.ini file, 
	 * then that path will be returned as a String.
	 * @return String of the path to the curtain application
	 */
	public String getCurtainLocation()
	{
		// This "" survives only if the lookup throws. A key absent from the map makes getValue
		// return null, so this method can return null.
		String curtain = "";
		try
		{
			String curtainKey = CURTAIN;
			if(OSdetection.isMacOS())
			{
				curtainKey = MAC_CURTAIN;
			}
			curtain = applicationProperties.getValue(curtainKey);
		}
		catch (Exception e)
		{
			logger.severe(e.getMessage());
		}
		return curtain;
	}
	
	/**
	 * Retrieves the path to the spotlight application.  This is regardless of if
	 * the file exits or not.  If there are value in the zalriTia.ini file, 
	 * then that path will be returned as a String.
	 * @return String of the path to the spotlight application
	 */
	public String getSpotlightLocation()
	{
		String spotlight = "";
		try
		{
			String spotlightKey = SPOTLIGHT;
			if(OSdetection.isMacOS())
			{
				spotlightKey = MAC_SPOTLIGHT;
			}
			spotlight = applicationProperties.getValue(spotlightKey);
		}
		catch (Exception e)
		{
			logger.severe(e.getMessage());
		}
		return spotlight;
	}
	
	public Map<String, String> getApplicationMap(boolean rebuildApplicationMap)
	{
		// Passing true forces a fresh read even when a map already exists.
		if(applicationMap == null || rebuildApplicationMap == true)
		{
			synchronized(REBUILD_APPLICATION_MAP_MUTEX)
			{
				readFile();
			}
		}
		return applicationMap;
	}
	
	private void readFile()
	{
		try
		{
			// The map is replaced, not cleared. If the file is missing or unreadable, callers get
			// an empty map rather than the previous entries. LinkedHashMap keeps file order, so
			// the ExamView lookups find the first matching line of the file.
			applicationMap = new LinkedHashMap<String, String>();
			String filename = null;
			if(OSdetection.isWindowsOS())
			{
				// If CommonProgramFiles is unset, the path begins with the text "null", no file
				// exists there, and the map stays empty.
				filename = System.getenv("CommonProgramFiles") + File.separator + "zalriTia.ini";
			}
			else
			{
				filename = "/etc/zalriTia.ini";
			}
			logger.info("Reading zalriTia.ini @ " + filename);
			readFromFile(filename);
			// This must run after the whole file is read, because the two spellings can appear on
			// any lines. When both are present, "WorkSpace" is kept.
			checkForWorkspaceDuplication();
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE,"Could not read zalriTia.ini file. ", ex);
		}
	}
	
	/**
	 * Checks the map of zalriTia applications to see if both "Workspace"
	 * and "WorkSpace" exists.  If both versions exists, then the "Workspace"
	 * is removed.
	 */
	private void checkForWorkspaceDuplication()
	{
		if(applicationMap.containsKey(WORKSPACE) &&
				applicationMap.containsKey(WORKSPACE1))
		{
			applicationMap.remove(WORKSPACE);
		}
	}

	/**
	 * Opens the file for reading, if it exists, and passes each line read to handle the line.
	 * Prints the stack trace of any IO exception thrown.
	 * @param filename String path to the zalriTia.ini file to be read
	 */
	private void readFromFile(String filename)
	{
		BufferedReader br = null;
		try
		{
			// A missing file is not reported here; the map is simply left empty.
			if(new File(filename).exists())
			{
				br = new BufferedReader(new FileReader(filename));
				String line;
				while ((line = br.readLine()) != null)
				{
					//parse line
					addToMap(line);
				}
			}
		}
		catch(FileNotFoundException fe)
		{
			fe.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the String as a key/value pair separated by the equal sign "=" character.
	 * The first occurrence of an equal sign is used as the parser indicator.  The part
	 * of the String before the equal sign is used as the key, and the part of the String
	 * after the equal sign is used as the value.  The value must contain an existing file path
	 * otherwise the pair is not added.
	 * 
	 * If there are certain key strings that are spelled differently for the same item
	 * (eg. Whiteboard_Mode, WhiteboardMode) they will be written as the default spelled 
	 * key for that item.
	 * 
	 * If an entry such as "Updater" exists, then the associated value to that key does not
	 * have to contain a valid file path.
	 * 
	 * Lines that start with "[" or "#", or that contain "-invisible", are ignored.  Empty
	 * lines are ignored.  Non-empty lines without an equal sign "=", or with an empty key
	 * or value, are ignored and a Warning is written to the Logger.
	 * 
	 * Any values with matching keys already in the Map are overwritten by the last value found
	 * when reading through the file.
	 * 
	 * @param line String text to be added to the application Map as a key/value pair
	 */
	private void addToMap(String line)
	{
		// "[" skips section headers. "-invisible" is matched anywhere in the line, so it drops the
		// line whether it sits in the key or the value.
		if(!(line.startsWith("[")) && !(line.startsWith("#")) &&
		   !(line.contains("-invisible")))
		{
			// Only the first "=" splits the line, so a value may contain "=". For example,
			// "CPS=C:\a=b.exe" gives key "CPS" and value "C:\a=b.exe". Nothing is trimmed: "CPS =
			// x" gives key "CPS " and value " x".
			int equalsLocation = line.indexOf("=");
			if(equalsLocation >= 0)
			{
				String key = line.substring(0,equalsLocation);
				logger.config("key: " + key);
				String value = line.substring(equalsLocation+1,line.length());
				logger.config("value: " + value);
				if(!(key.equals("")) && !(value.equals("")))
				{
					// The updater key is matched in any case and stored without checking that the
					// file exists. It keeps its spelling from the file, because validateKey only
					// renames whiteboard keys.
					if(key.equalsIgnoreCase("updater"))
					{
						String newKey = validateKey(key);
						applicationMap.put(newKey, value);
					}
					else
					{
						// Entries that point to a path that does not exist are dropped silently. A
						// later duplicate key with a valid path still overwrites an earlier one.
						if(validateValue(value))
						{
							String newKey = validateKey(key);
							applicationMap.put(newKey, value);
							// The match ignores case, so both "Workspace" and "WorkSpace" reach
							// setWorkspaceUpdater.
							if(newKey.equalsIgnoreCase(ApplicationProperties.WORKSPACE))
							{
								setWorkspaceUpdater(value);
							}
						}
						//ignore if value is not valid, just means that we can't run that particular app
					}
				}
				else if(!line.equalsIgnoreCase(""))
				{
					logger.warning("Invalid Key/Value pair in application properties file.  Skipping line: \"" + line + "\"");
				}
			}
			else if(!line.equalsIgnoreCase(""))
			{
				logger.warning("Invalid Key/Value pair in application properties file.  Skipping line: \"" + line + "\"");
			}
		}
	}
	
	/**
	 * Checks if the String is any matches for the WHITEBOARD_MODE. If there is a match
	 * then then WHITEBOARD_MODE static variable is returned, otherwise the orignal String
	 * is returned.
	 * @param key String to check against the WHITEBOARD_MODE
	 * @return String containing WHITEBOARD_MODE or the original String if there was no match
	 */
	private String validateKey(String key)
	{
		String newKey = key;
		// The match ignores case, so "whiteboard_mode" and "WHITEBOARDMODE" are both stored as
		// "Whiteboard Mode".
		if(key.equalsIgnoreCase(ApplicationProperties.WHITEBOARD_MODE) ||
		   key.equalsIgnoreCase(ApplicationProperties.WHITEBOARD_MODE2) ||
		   key.equalsIgnoreCase(ApplicationProperties.WHITEBOARD_MODE3))
		{
			newKey = ApplicationProperties.WHITEBOARD_MODE;
		}
		return newKey;
	}
	
	/**
	 * Creates a file at the specified path and checks to see if it exists.
	 * @param value String containing a path
	 * @return boolean true if file exists at the specified path
	 */
	private boolean validateValue(String value)
	{
		boolean exists = false;
		try
		{
			// A relative path is resolved against the process's working directory. The catch turns
			// a denied check into a rejected entry.
			exists = new File(value).exists();
		}
		catch(Exception e)
		{
			exists = false;
			logger.warning("value [" + value + "]  not a valid file. " + e.getMessage());
		}
		return exists;
	}
	
	/**
	 * Retrieves the value from the application Map stored by the key.
	 * If the key is not found the value returned is null; if the Map
	 * cannot be read the value returned is an empty String.
	 * @param key String key to search for in the Application Map
	 * @return String containing the value, null or an empty String
	 */
	public String getValue(String key)
	{
		String value;
		try
		{
			// Holding the rebuild lock makes a lookup wait for any re-read in progress, so it
			// never sees a half-filled map.
			synchronized(REBUILD_APPLICATION_MAP_MUTEX)
			{
				value = applicationMap.get(key);
			}
		}
		catch(Exception e)
		{
			value = "";
			logger.warning("key [" + key + "]  not in map. " + e.getMessage());
		}
		return value;
	}
	
	/**
	 * Logs the location of the WebUpdate tool based on the current path to 
	 * Workspace
	 * @param value String path to the Workspace executable
	 */
	private void setWorkspaceUpdater(String value)
	{
		// Only "\" is searched for, so a path that uses "/" logs nothing. "> 0" also skips a path
		// whose only backslash is its first character. For example, "C:\WS\Workspace.exe" logs
		// "C:\WS" + separator + "WebUpdate.exe". Nothing is stored.
		int lastIndex = value.lastIndexOf("\\");
		if(lastIndex > 0)
		{
			String workspacePath = value.substring(0, lastIndex);
			String workspaceUpdater = workspacePath + File.separator + "WebUpdate.exe";
			logger.config("workspaceUpdater " + workspaceUpdater);
		}
	}
	
	/**
	 * Retrieves the version string for the Workspace application.  This may or may not
	 * include the version string.  The version string is determined by the existence 
	 * of the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string will be blank.
	 * 
	 * This method first checks the existence of the Workspace key and executable, and then 
	 * checks the existence of the WorkSpace key and executable
	 */
	public String getWorkspaceVersion()
	{
		String version = null;
		String workspacePath = getValue(ApplicationProperties.WORKSPACE);
		
		//check key/value and if version string is ok
		version = getVersion(workspacePath);
		// Falls back to "WorkSpace" when "Workspace" is absent or has no non-empty .version file.
		if(version == null || version.length() == 0)
		{
			workspacePath = getValue(ApplicationProperties.WORKSPACE1);
			version = getVersion(workspacePath);
		}
		return version;
	}
	
	/**
	 * Retrieves the key that contains the Workspace key and executable.  This 
	 * method first checks the existence of the Workspace key and executable,
	 * and then checks the existence of the WorkSpace key and executable.  
	 * The key will be either "Workspace" or "WorkSpace".  
	 * @return String containing the key, or an empty String if no Workspace 
	 * key/value pair is found
	 */
	public String getWorkspaceKey()
	{
		String workspaceKey = ApplicationProperties.WORKSPACE;
		String version = null;
		String workspacePath = getValue(ApplicationProperties.WORKSPACE);
		
		//check key/value and if version string is ok
		version = getVersion(workspacePath);
		// A key counts only if it yields a non-empty version. An entry whose .version file is
		// missing is treated like an absent key.
		if(version == null || version.length() == 0)
		{
			workspaceKey = ApplicationProperties.WORKSPACE1;
			workspacePath = getValue(ApplicationProperties.WORKSPACE1);
			version = getVersion(workspacePath);
			
			if(version == null || version.length() == 0)
			{
				workspaceKey = "";
			}
		}
		return workspaceKey;
	}
	
	/**
	 * Retrieves the version string for the Response application.  This may or may not
	 * include the version string.  The version string is determined by the existence 
	 * of the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string will be blank.
	 * @return String version of the Respone application if it exists, otherwise an blank String.
	 */
	public String getResponseVersion()
	{
		String version = null;
		String responsePath = getValue(ApplicationProperties.RESPONSE);
		
		version = getVersion(responsePath);
		return version;
	}
	
	/**
	 * Retrieves the version string for the Flow application.  This may or may not
	 * include the version string.  The version string is determined by the existence 
	 * of the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string will be blank.
	 * @return String version of the Flow application if it exists, otherwise an blank String.
	 */
	public String getFlowVersion()
	{
		String version = null;
		String flowPath = getValue(ApplicationProperties.FLOW);
		
		version = getVersion(flowPath);
		return version;
	}
	
	/**
	 * Retrieves the version string for the Tag Editor application.  This may or may not
	 * include the version string.  The version string is determined by the existence of 
	 * the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string is blank.
	 * @return String version of the Tag Editor if it exists, otherwise an blank String.
	 */
	public String getTagEditorVersion()
	{
		String version = null;
		String layerPath = getValue(ApplicationProperties.TAG_EDITOR);
		
		version = getVersion(layerPath);
		return version;
	}
	
	/**
	 * Checks the Application Map for either ExamView key.  The key is either similar to
	 * "ExamView Player", "ExamView Test Generator" or "ExamView Test Player".  Once the key
	 * to Examview is found the version string is created following the rules defined in the
	 * method getVersion
	 * @return String version of ExamView, otherwise an empty string.
	 */
	public String getExamViewVersion()
	{
		String version = "";
		// This iterates the map directly, so the map must already have been built by
		// getApplicationMap. The match uses contains, so a key with extra text around the name
		// also matches; the first match in file order wins. "ExamView TestPlayer" does not contain
		// "ExamView Test Player", which keeps these keys apart from the ones in
		// getNewExamViewVersion.
		for (String key : applicationMap.keySet())
		{
			if(key.contains(ApplicationProperties.EXAMVIEW_PLAYER) ||
			   key.contains(ApplicationProperties.EXAMVIEW_TEST_GENERATOR) ||
			   key.contains(ApplicationProperties.EXAMVIEW_TEST_PLAYER))
			{
				String appPath = getValue(key);
				version = getVersion(appPath);
				break;
			}
		}
		return version;
	}

	/**
	 * Checks the Application Map for either ExamView key.  The key is either similar to
	 * "ExamView TestPlayer" or "ExamView TestGenerator".  Once the key to Examview is found 
	 * the version string is created following the rules defined in the method getVersion
	 * @return String version of ExamView, otherwise an empty string.
	 */
	public String getNewExamViewVersion()
	{
		String version = "";
		for (String key : applicationMap.keySet())
		{
			if(key.contains("ExamView TestGenerator") || key.contains("ExamView TestPlayer"))
			{
				String appPath = getValue(key);
				version = getVersion(appPath);
				break;
			}
		}
		return version;
	}

	/**
	 * Retrieves the version string for the CPS PPT.  This may or may not
	 * include the version string.  The version string is determined by the existence 
	 * of the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string will be blank.
	 * @return String version of the CPS PPT application if it exists, otherwise an blank String.
	 */
	public String getCPSPPTVersion()
	{
		String version = "";
		String cpsPath = getValue(ApplicationProperties.CPS_PPT);
		if(cpsPath != null && !cpsPath.equals(""))
		{
			// On MacOS the version comes from the bundle's Info.plist; elsewhere it comes from the
			// .version file.
			if(OSdetection.isMacOS())
			{
				version = extractCPSMacVersionString(cpsPath);
			}
			else
			{
				version = extractVersionString(cpsPath);
			}
		}
		return version;
	}
	
	/**
	 * Reads from the value from the Map to extract the path to the executable.
	 * If the appPath is not null or empty, then a version String is retrieved using 
	 * the extractVersionString method.
	 * @param appPath String path to the application's executable
	 * @return String version string or an empty String
	 */
	private String getVersion(String appPath)
	{
		String version = "";
		if(appPath != null && !appPath.equals(""))
		{
			version = extractVersionString(appPath);
		}
		return version;
	}
	
	/**
	 * Retrieves the version string for the CPS.  This may or may not
	 * include the version string.  The version string is determined by the existence 
	 * of the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string will be blank.
	 * @return String version of the CPS application if it exists, otherwise an blank String.
	 */
	public String getCPSVersion()
	{
		String version = "";
		String cpsPath = getValue(ApplicationProperties.CPS);
		if(cpsPath != null && !cpsPath.equals(""))
		{
			if(OSdetection.isMacOS())
			{
				version = extractCPSMacVersionString(cpsPath);
			}
			else
			{
				version = extractVersionString(cpsPath);
			}
		}
		return version;
	}
	
	/**
	 * Retrieves the version string for the Device Manager application, with
	 * line breaks removed.
	 * @return String version of the Device Manager application
	 */
	public String getDMVersion()
	{
		return DeviceManager.getVersion().replace("\n", "");
	}
	
	/**
	 * Reads the CFBundleVersion from the Info.plist of the application bundle
	 * that contains the given executable path.  Only done on MacOS.
	 * @param appPath String path to the application's executable
	 * @return String version string, or an empty String
	 */
	private String extractCPSMacVersionString(String appPath)
	{
		File fileT = null;
		String version = "";
		String path = appPath;
		if(new File(path).exists())
		{
			//verify that we are on MacOS
			if (OSdetection.isMacOS())
			{
				try
				{
					// The path must contain "MacOS"; otherwise substring throws, the catch logs
					// it, and the version is "". For example,
					// "/Applications/CPS.app/Contents/MacOS/CPS" gives mac1
					// "/Applications/CPS.app/Contents/" and mac2 "/Applications/CPS.app/Contents".
					// Info.plist is then read from "/Applications/CPS.app/Contents/Info.plist".
					String mac1 = path.substring(0,path.indexOf("MacOS"));
					String mac2 = mac1.substring(0, mac1.lastIndexOf(File.separator));
					String fileTName = mac2 + File.separator + "Info.plist";
					
					fileT = new File(fileTName);
					if(fileT.exists())
					{
						LineIterator it = FileUtils.lineIterator(fileT);
						if(it != null)
						{
							while(it.hasNext())
							{
								String line = it.next().toString();
								// The value is expected on the line right after the key, wrapped
								// in <string> tags. The loop keeps going, so a later
								// CFBundleVersion overwrites an earlier one. If the key is on the
								// last line, next() throws and the version is "".
								if(line.contains("CFBundleVersion"))
								{
									line = it.next().toString();
									version = line.replace("<string>", "").replace("</string>", "").trim();
								}
							}
						}
						else
						{
							logger.warning("Could not parse version file: " + fileT.getAbsolutePath());
						}
					}
					else
					{
						logger.warning("Version file doesn't exist:" + fileT.getAbsolutePath());
					}
						
				}
				catch (Exception ex)
				{
					if(fileT != null)
					{
						logger.warning("Unable to read version from: " + fileT.getAbsolutePath());
					}
					ex.printStackTrace();
				}
			}
		}
		version = version.replace("\n", "");
		return version;
	}
	
	/**
	 * Retrieves the version string.  This may or may not include the version 
	 * string.  The version string is determined by the existence of 
	 * the ".version" file next to the zalriTia application.  If this file
	 * does not exist on the system, then the version string is blank.
	 * In Windows, the "\" character is used, in Mac the "/" is used.
	 * @return String version string if the file exists, else a blank String.
	 */
	private String extractVersionString(String appPath)
	{
		File fileT = null;
		String version = "";
		String path = appPath;
		if(new File(path).exists())
		{
			try
			{
				//on MacOS, look next to the application bundle
				if (OSdetection.isMacOS())
				{
					// Cutting at the first ".app" puts .version beside the bundle. For example,
					// "/Applications/Flow.app/Contents/MacOS/Flow" becomes "/Applications/Flow",
					// so ".version" is looked up in "/Applications". On Windows,
					// "C:\P\Flow\Flow.exe" looks in "C:\P\Flow".
					int objParentEnd = path.indexOf(".app");
					if(objParentEnd>0)
					{
						path = path.substring(0, objParentEnd);
					}
				}
				
				// A path with no separator gives an index of -1, and substring throws. The catch
				// leaves the version as "".
				String mac1 = path.substring(0,path.lastIndexOf(File.separator));
				String fileTName = mac1 + File.separator + ".version";
				fileT = new File(fileTName);
				
				if(fileT.exists())
				{
					// Only the file's leading and trailing whitespace is trimmed here. Line breaks
					// inside it are removed below, so "1.2\n3" becomes "1.23".
					version = FileUtils.readFileToString(fileT).trim();
				}
				else
				{
					logger.warning("Version file doesn't exist:" + fileT.getAbsolutePath());
				}
			}
			catch (Exception ex)
			{
				if(fileT != null)
				{
					logger.warning("Unable to read version from: " + fileT.getAbsolutePath());
				}
				ex.printStackTrace();
			}
		}
		version = version.replace("\n", "");
		return version;
	}
}
