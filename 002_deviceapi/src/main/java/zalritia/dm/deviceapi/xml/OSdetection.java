/*
 * Classifies the host operating system from the os.name, os.version and os.arch system properties,
 * read once when the class loads. The single-OS checks match an exact name or a version string.
 * isGestureSupported first tries a numeric version threshold and falls back to those checks, and
 * getOSStats builds a one-line description from the same values.
 */
package zalritia.dm.deviceapi.xml;

public class OSdetection
{
	private static final double MINIMUM_VERSION_GESTURE_SUPPORTED = 6.1;
	/**
	 * Captured at class load, so later System.setProperty changes are not seen here;
	 * isPPCArchitecture is the one method that rereads its property.
	 */
	private static final String OS_NAME = System.getProperty("os.name");
	private static final String OS_VERSION = System.getProperty("os.version");
	private static final String OS_ARCHITECTURE = System.getProperty("os.arch");

	public static boolean isWindowsOS()
	{
		return OS_NAME.startsWith("Windows") || OS_NAME.startsWith("Microsoft Windows NT");
	}

	public static boolean isVistaOS()
	{
        System.out.println("DEBUG ONLY: currentOS: "+OS_NAME);
        System.out.println("DEBUG ONLY: osVersion: "+OS_VERSION);
		// Either test suffices: an os.version of "6.0" returns true whatever os.name says. The two
		// lines above print to standard output on every call.
		return "Windows Vista".equals(OS_NAME) || "6.0".equals(OS_VERSION);
	}

	public static boolean isWindows7()
	{
		return "Windows 7".equals(OS_NAME) || "6.1".equals(OS_VERSION);
	}

	public static boolean isWindows8()
	{
		// Accepts two names and two version strings, so "6.2" and "6.3" both count.
		return "Windows 8".equals(OS_NAME) || "Windows 8.1".equals(OS_NAME) || "6.2".equals(OS_VERSION) || "6.3".equals(OS_VERSION);
	}

	public static boolean isWindows10()
	{
		return "Windows 10".equals(OS_NAME) || "6.4".equals(OS_VERSION) || "10.0".equals(OS_VERSION);
	}

	/**
	 * Performs a check to determine the underlying OS supports hand gesture messages.  Supported are Windows OSes
	 * from version 6.1 on: Windows 7,  Windows 8,  Windows 8.1,  and Windows 10.
	 *
	 * @return boolean - flag to determine if the OS supports hand gestures.
	 */
	public static boolean isGestureSupported()
	{
		boolean gestureSupport = false;

		// A missing property leaves the result false without trying either branch.
		if (OSdetection.OS_NAME != null && OSdetection.OS_VERSION != null)
		{
			try
			{
				double osVersionDouble = Double.parseDouble(OSdetection.OS_VERSION);
				// For example, os.name "Windows 10" with version "10.0" parses to 10.0 and passes,
				// while version "6.0" gives false.
				gestureSupport = OSdetection.OS_NAME.startsWith("Windows") && osVersionDouble >= MINIMUM_VERSION_GESTURE_SUPPORTED;
			}
			catch (NumberFormatException nfe)
			{
				// Reached when os.version is not a plain number; the exact name and version
				// matchers decide instead.
				gestureSupport = isWindows7() || isWindows8() || isWindows10();
			}
		}

		return gestureSupport;
	}

	public static boolean isWindowsXP()
	{
		return OSdetection.OS_NAME.startsWith("Windows XP");
	}

	

	public static boolean isMacOS()
	{
		return OSdetection.OS_NAME.compareTo("Mac OS X") == 0;
	}

	public static boolean isMacOS_10_6()
	{
		// Matches on a version prefix, so "10.6.8" counts as 10.6.
		return isMacOS() && OSdetection.OS_VERSION != null && OSdetection.OS_VERSION.startsWith("10.6");
	}

	public static boolean isMacOS_10_7()
	{
		return isMacOS() && OSdetection.OS_VERSION != null && OSdetection.OS_VERSION.startsWith("10.7");
	}

	public static boolean isMacOS_10_8()
	{
		return isMacOS() && OSdetection.OS_VERSION != null && OSdetection.OS_VERSION.startsWith("10.8");
	}

	public static boolean isMacOS_10_9()
	{
        return isMacOS() && OSdetection.OS_VERSION != null && OSdetection.OS_VERSION.startsWith("10.9");
    }

    public static boolean isMacOS_10_10() {
        return isMacOS() && OSdetection.OS_VERSION != null && OSdetection.OS_VERSION.startsWith("10.10");
	}

	public static boolean isLinuxOS()
	{
		return OSdetection.OS_NAME.compareTo("Linux") == 0;
	}

	public static boolean isPPCArchitecture()
	{
		return System.getProperty("os.arch").trim().equalsIgnoreCase("ppc");
	}

	/**
	 *
	 * @return an information string of the OS containing
	 * the OS Name,  the OS Version, and, except on Windows, the OS Architecture
	 */
	public static String getOSStats()
	{
		String name = OSdetection.OS_NAME;
		try
		{
			if (OSdetection.OS_NAME.startsWith("Windows"))
			{
				double osVersionDbl = Double.parseDouble(OSdetection.OS_VERSION);
				// Only a version that parses to exactly 6.1 renames the OS; any other value keeps
				// the raw os.name.
				if (osVersionDbl == 6.1)
				{
					name = "Windows 7";
				}
			}
		}
		catch (Exception ex)
		{
			// A parse failure is printed and the raw name is kept.
			ex.printStackTrace();
			//do nothing,  just use basic name
		}
		// Is Windows OS
		String osDesc;
		// Windows output omits the architecture, for example "OS Name: Windows 7, Version: 6.1".
		if (OSdetection.isWindowsOS())
		{
			osDesc = "OS Name: " + name + ", Version: " + OSdetection.OS_VERSION;
		}
		else
		{
			osDesc = "OS Name: " + name + ", Version: " + OSdetection.OS_VERSION + ", Arch: " + OSdetection.OS_ARCHITECTURE;
		}

		return osDesc;
	}
}
