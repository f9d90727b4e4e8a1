/*
 * Starts external programs and operating-system tools from the application: a web browser, an
 * updater, arbitrary files or applications, a restart of the Device Manager, an on-screen keyboard
 * and the touch settings panel. Each public method checks the platform through the os.name
 * property or OSdetection, builds a command for Runtime.exec and catches its own exceptions. The
 * boolean results mostly report that a launch was started, not that the program succeeded, because
 * several branches hand the work to a background thread or worker and return at once. The Linux
 * branches of openApplication and restartDeviceManager read a user name from a helper script
 * through the shared static userIn reader, which the finally blocks close.
 */
package zalritia.dm.ui;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.DeviceManager;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class ApplicationLauncher {
    private static final Logger logger = Logger.getLogger(ApplicationLauncher.class.getName());

    /**
     * Compared against the upper-cased path, so the extension match ignores case: both
     * "lesson.gwb" and "LESSON.GWB" match.
     */
    private static final String FILETYPE_GWB = ".GWB";
    /**
     * Shared by every call because it is static and never reset to null; later finally blocks
     * close the same reader again, which a BufferedReader allows without error.
     */
    private static BufferedReader userIn = null;

    /**
     * boolean openBrowser(url) attempts to launch the default web browser on the
     * users current system. Returns true if successful, false if not.
     *
     * @param url
     * @return
     */
    public static boolean openBrowser(String url) {
        // Stays false unless a branch reaches its launch step without an exception.
        boolean opened = false;
        String osName = System.getProperty("os.name");

        try {
            // The Mac branch uses reflection to find a static openURL(String) method, so nothing
            // here links to a Mac-only class at compile time. A null url throws at url.getClass(),
            // and the catch below turns that into a false result.
            if (osName.startsWith("Mac OS")) {
                Class fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL", url.getClass());
                openURL.invoke(null, url);

                opened = true;
            } else if (osName.startsWith("Windows")) {
                // The single-string form of exec splits on whitespace, so the URL reaches rundll32
                // as one argument only when it contains no spaces.
                Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler " + url);
                opened = true;
            } else {
                // assume Unix or Linux
                String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;

                // Probes candidates in array order with "which" and waits for each probe. The loop
                // stops at the first one that exits with 0, so array order is the order of
                // preference.
                for (int count = 0; count < browsers.length && browser == null; count++)
                    if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0)
                        browser = browsers[count];

                // No candidate found is not an exception: the failure is logged and false is
                // returned.
                if (browser == null) {
                    logger.log(Level.SEVERE, "Could not find web browser.");
                } else {
                    Runtime.getRuntime().exec(new String[] { browser, url });
                    opened = true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to launch browser.", e);
        }
        return opened;
    }

    /**
     * Runs the given program with "-check -s" and waits for it. Exit code 1 or 3 starts the same
     * program again with "-r -update", without waiting. Any other exit code shows a blocking
     * information dialog with no parent window. Failures are only logged.
     */
    public static void openUpdater(String app) {
        try {
            logger.info(String.format("openUpdater(): app (%s)", app));
            // The single-string exec splits the path on whitespace, so a program path containing
            // spaces arrives as several arguments.
            Process p = Runtime.getRuntime().exec(app + " -check -s");
            p.waitFor();
            if (p.exitValue() == 1 || p.exitValue() == 3) {
                Runtime.getRuntime().exec(app + " -r -update");
            } else {
                JOptionPane.showMessageDialog(null, DmResourceBundle.getString("FIRMWARE_DOWNLOAD_NO_LATEST_FILE"), // no latest firmware file available
                        DmResourceBundle.getString("CHECK_FOR_UPDATES"), // Check for updates
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to launch updater.", e);
        }
    }

    /**
     * Accepts a path that may carry a "file:" prefix and strips it before running anything. The
     * Mac and Windows branches work on a background worker or thread and return true at once. The
     * other branch runs synchronously, apart from the PDF case.
     */
    public static boolean openApplication(final String strApplicationToLaunch) {
        boolean opened = false;
        String osName = System.getProperty("os.name");
        try {
            logger.info(String.format("openApplication(): URL (%s)", strApplicationToLaunch));
            if (osName.startsWith("Mac OS")) {
                // The work happens inside construct(), started by start(). opened is set to true
                // right after start, so the result does not show whether the open succeeded.
                new SwingWorker() {
                    // launch the new application with the 'open' command
                    public Object construct() {
                        try {
                            Process p;

                            boolean isApplicationFile = false;
                            Map applicationMap = null;
                            // The map's values are compared with the path after "file:" is
                            // removed; for example "file:/Applications/Tool.app" is looked up as
                            // "/Applications/Tool.app". A match selects the "open -a" form. A null
                            // map leaves isApplicationFile false.
                            applicationMap = ApplicationProperties.getApplicationProperties()
                                    .getApplicationMap(true);
                            if (applicationMap != null) {
                                isApplicationFile = applicationMap.containsValue((strApplicationToLaunch.replace("file:","")));
                            } else {
                                logger.config("applicationMap is NULL.");
                            }
                            // Fallback chain for a registered application: "open -a" first, and on
                            // a non-zero exit the path is run directly. A second failure is only
                            // logged.
                            if (isApplicationFile) {
                                logger.info("(isApplicationFile) Trying to launch with 'open -a' command.");
                                p = Runtime.getRuntime()
                                        .exec(new String[] { "open", "-a", strApplicationToLaunch.replace("file:","") });
                                p.waitFor();
                                if (p.exitValue() != 0) {
                                    logger.log(Level.WARNING,
                                            "(isApplicationFile) Mac: Failed to open '" + strApplicationToLaunch
                                                    + "' with the 'open -a' command.  Trying to launch directly.");
                                    p = Runtime.getRuntime()
                                            .exec(new String[] { strApplicationToLaunch.replace("file:","") });
                                    p.waitFor();
                                    if (p.exitValue() != 0) {
                                        logger.log(Level.WARNING,
                                                "(isApplicationFile) Mac: Failed to open '" + strApplicationToLaunch + "'.");
                                    }
                                }
                            } else {
                                // A path that is not registered is given to plain "open", which
                                // picks the default handler for the file type. On a non-zero exit
                                // the path is run directly as a program.
                                logger.info("Trying to launch with 'open' command.");
                                p = Runtime.getRuntime().exec(new String[] { "open", strApplicationToLaunch.replace("file:","") });
                                p.waitFor();
                                logger.info("p.exitvalue is: " + p.exitValue());
                                if (p.exitValue() != 0) {
                                    logger.log(Level.WARNING,
                                            "Mac: Failed to open '" + strApplicationToLaunch + "' with the 'open' command.  Trying to launch directly.");
                                    p = Runtime.getRuntime()
                                            .exec(new String[] { strApplicationToLaunch.replace("file:",
                                                    "") });
                                    p.waitFor();
                                    if (p.exitValue() != 0) {
                                        logger.log(Level.WARNING,
                                                "Mac: Failed to open '" + strApplicationToLaunch + "'.");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "Error occured while trying to launch application.", e);
                        }
                        return null;
                    }
                }.start();
                opened = true;
            } else if (osName.startsWith("Windows")) {
                // On Windows 8 a key chord is sent before the launch. Windows stays held while B
                // is pressed, held for 10 ms and released, and the keys are released in reverse
                // order. If Robot cannot be created (for example in a headless session), the error
                // is logged and the launch still goes ahead.
                if (OSdetection.isWindows8()) {
                    logger.config("sending shortcut command to OS to switch from tile view");
                    try {
                        Robot robot = new Robot();
                        robot.keyPress(KeyEvent.VK_WINDOWS);
                        robot.keyPress(KeyEvent.VK_B);
                        robot.delay(10);
                        robot.keyRelease(KeyEvent.VK_B);
                        robot.keyRelease(KeyEvent.VK_WINDOWS);
                    } catch (Exception e2) {
                        logger.log(Level.SEVERE, "Robot to switch views on Windows 8", e2);
                    }
                }

                new Thread(new Runnable() {
                    public void run() {
                        Process p = null;
                        try {
                            // Only "file:/" with its slash is removed. For example
                            // "file:/C:/Docs/a.pdf" becomes "C:/Docs/a.pdf", with absolute path
                            // "C:\Docs\a.pdf" and name "a.pdf". Removing the name leaves the
                            // directory "C:\Docs\" with its trailing separator.
                            File jSetupFile = new File(strApplicationToLaunch.replace("file:/", ""));
                            String filePath = jSetupFile.getAbsolutePath();
                            String fileName = jSetupFile.getName();
                            filePath = filePath.replace(fileName, "");
                            System.out.println("Directory: " + filePath);
                            System.out.println("File Name: " + fileName);
                            
                            String[] command;
                            // A path starting with a backslash (a network share) is passed whole
                            // to rundll32, because cmd.exe cannot make such a path its current
                            // directory. Any other path is opened through cmd.exe: "cd /D"
                            // switches drive and folder, and rundll32 then opens the bare file
                            // name from that folder.
                            if  (filePath.startsWith("\\")) {
                                command = new String[] { "rundll32", "url.dll,FileProtocolHandler",
                                                "\"" + "\\" + filePath + File.separator + fileName + "\"" };
                            } else {
                                command = new String[] { "cmd.exe", "/C",
                                                "\"" + "cd /D \"" + filePath + "\"" + " && "
                                                        + "rundll32 url.dll,FileProtocolHandler " + fileName + "\"" };
                            }
                           
                            p = Runtime.getRuntime().exec(command);
                            p.waitFor();

                            System.out.println(command[0] + " " + command[1] + " " + command[2]);
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "", e);
                        } catch (InterruptedException e) {
                            logger.log(Level.SEVERE, "", e);
                        }
                        // 99 is logged when exec threw before a process existed, so the log shows
                        // that nothing was started.
                        int exitValue = 99;
                        if (p != null) {
                            exitValue = p.exitValue();
                        }
                        logger.config("exit value: " + exitValue);
                    }
                }, "Open Application").start();
                opened = true;
            } else {
                String[] cmd;
                // single exec string
                // NOTE! These paths point to scripts that are installed with the Installer. New
                // Scripts shouldn't need to be written, just install new scripts to the correct
                // location. :-)
                String data;
                // Runs the installed helper script and reads only the first line of its output.
                // The first seven characters are dropped and the rest is trimmed to give the user
                // name, so an output line "XXXXXXX alex" gives "alex". No output leaves the name
                // empty. A non-empty line shorter than seven characters throws; the catch logs it
                // and the method returns false.
                Process p = Runtime.getRuntime().exec("/opt/zalriTia/DeviceManager/.eiUser.sh");

                String USER_NAME = "";
                data = "";
                // Get user name
                InputStreamReader isr = new InputStreamReader(p.getInputStream());
                if (isr != null) {
                    userIn = new BufferedReader(isr);
                    data = userIn.readLine();
                    if (data != null && !data.equals("")) {
                        USER_NAME = data.substring(7).trim();
                    }
                    // If was able to read StreamReader close the stream
                    userIn.close();
                }
                // Dispatch order matters. ".GWB" (any case) goes to the workspace launcher without
                // waiting. ".pdf" matches lowercase only and goes through openBrowser, which uses
                // the first browser found. Everything else goes through the launcher script
                // together with the user name.
                if (strApplicationToLaunch.toUpperCase().endsWith(FILETYPE_GWB)) {

                    cmd = new String[2];
                    cmd[0] = "/opt/zalriTia/Interwrite_Workspace/Launch_InterWrite";
                    cmd[1] =  strApplicationToLaunch.replace("file:","");
                    p = Runtime.getRuntime().exec(cmd);
                } else if (strApplicationToLaunch.endsWith(".pdf")) {
                    openBrowser(strApplicationToLaunch);
                } else {
                    cmd = new String[3];
                    cmd[0] = "/opt/zalriTia/DeviceManager/.AppLauncher.sh";
                    cmd[1] = USER_NAME.trim();
                    cmd[2] = strApplicationToLaunch.replace("file:","");
                    p = Runtime.getRuntime().exec(cmd);
                    // Waits here so the exit code can decide on a fallback. The fallback runs only
                    // when the stripped path exists as a local file or directory.
                    p.waitFor();
                    if (p.exitValue() != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (String s : cmd) {
                            sb.append(s).append(" ");
                        }
                        logger.warning("Command " + sb.toString() + " return with exit value " + p.exitValue());
                        File file = new File(strApplicationToLaunch.replace("file:",""));
                        if (file.exists()) {
                            //if the file does not contain bash script, use xdg-open
                            if (file.isFile() && FileUtils.readFileToString(file, (String) null).contains("#!/bin/bash")) {
                                logger.info("opening using bash");
                                cmd = new String[1];
                                cmd[0] = strApplicationToLaunch.replace("file:","");
                                p = Runtime.getRuntime().exec(cmd);
                            } else {
                                logger.info("opening using xdg-open");
                                cmd = new String[2];
                                cmd[0] = "xdg-open";
                                cmd[1] = strApplicationToLaunch;
                                p = Runtime.getRuntime().exec(cmd);
                            }
                        }
                    }
                }
                // Set even when the fallback was skipped because the file does not exist.
                opened = true;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to launch application.", e);
        } finally {
            // Closes the reader even when an exception, such as the short-line case, skipped the
            // close above.
            try {
                if (userIn != null) {
                    userIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return opened;
    }

    /**
     * Restart deviceManager with launch icon.
     */
    public static boolean restartDeviceManager() {

        boolean restart = false;
        // dm.dir is joined to file names by plain concatenation, so it must end with a separator:
        // "/opt/dm/" + "restart.sh" gives "/opt/dm/restart.sh". The Mac and Linux branches strip
        // "file:" and the Windows branch strips "file:/".
        String strDeviceManagerDir = DeviceManager.getProperty("dm.dir");
        try {
            // Any failure to start or check restart.sh is caught and printed by the inner catch,
            // so this branch returns true even when the script never ran.
            if (OSdetection.isMacOS()) {
                String strDMPath = strDeviceManagerDir + "restart.sh";
                logger.info("restartPath=" + strDMPath);
                try {
                    Process p = Runtime.getRuntime().exec(new String[] { strDMPath.replace("file:","") });
                    if (p.exitValue() != 0) {
                        System.out.println(
                                "restartDeviceManager(): Failed to restart Device Manager '" + strDMPath + "'.");
                    }
                } catch (Exception e) {
                    System.out.println("Error occured while trying to launch application.");
                }
                restart = true;
            } else if (OSdetection.isWindowsOS()) {
                // Launch.exe is started the same way as in openApplication: cmd.exe, "cd /D" and
                // then rundll32. Here getParent gives the directory without a trailing separator.
                // The thread runs detached, so true is returned before the process ends.
                final String restartPath = strDeviceManagerDir + "Launch.exe";
                new Thread(new Runnable() {
                    public void run() {
                        Process p = null;
                        try {
                            System.out.println("Passed In URL: " + restartPath);
                            File jSetupFile = new File(restartPath.replace("file:/", ""));
                            String filePath = jSetupFile.getParent();
                            String fileName = jSetupFile.getName();
                            System.out.println("Directory: " + filePath);
                            System.out.println("File Name: " + fileName);

                            String[] command = new String[] { "cmd.exe", "/C",
                                    "\"" + "cd /D \"" + filePath + "\"" + " && "
                                            + "rundll32 url.dll,FileProtocolHandler " + fileName + "\"" };

                            System.out.println(command[0]);
                            p = Runtime.getRuntime().exec(command);
                            p.waitFor();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int exitValue = 99;
                        if (p != null) {
                            exitValue = p.exitValue();
                        }
                        System.out.println("exit value: " + exitValue);
                    }
                }, "Open Application").start();

                restart = true;
            } else {
                // Linux
                String DM_LAUNCH_PATH = strDeviceManagerDir + "LinuxLauncher.sh";

                Process p;
                String[] cmd;

                // single exec string
                // NOTE! These paths point to scripts that are installed with the Installer. New
                // Scripts shouldn't need to be written, just install new scripts to the correct
                // location. :-)
                String data;
                p = Runtime.getRuntime().exec("/opt/zalriTia/DeviceManager/.eiUser.sh");

                String USER_NAME = "";
                data = "";
                // Get user name
                InputStreamReader isr = new InputStreamReader(p.getInputStream());
                if (isr != null) {
                    userIn = new BufferedReader(isr);
                    data = userIn.readLine();
                    if (data != null && !data.equals("")) {
                        USER_NAME = data.substring(7).trim();
                    }
                    // If was able to read StreamReader close the stream
                    userIn.close();
                }
                cmd = new String[3];
                cmd[0] = "/opt/zalriTia/DeviceManager/.AppLauncher.sh";
                cmd[1] = USER_NAME.trim();
                cmd[2] = DM_LAUNCH_PATH.replace("file:","");

                p = Runtime.getRuntime().exec(cmd);
                restart = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to launch application.\n", e);
        } finally {
            try {
                // If was able to read StreamReader close the stream
                if (userIn != null) {
                    userIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return restart;
    }

    public static boolean openOnScreenKeyboard() {
        boolean opened = false;
        String osName = System.getProperty("os.name");

        try {
            if (osName.startsWith("Mac OS")) {
                // default to 10.11
                double OS_VERSION = 10.11;

                // do actual version check here
                String osVersion = System.getProperty("os.version");
                // Keeps only major and minor. "10.15.7" gives OS_VERSION 10.15 and osMinor 15,
                // which takes the native branch. "10.9" gives osMinor 9, which takes the
                // configured-keyboard branch. "12" gives 12.0 with osMinor 0, which is native
                // because the major part exceeds 10. A parse failure keeps 10.11 and osMinor 11,
                // which takes the configured-keyboard branch.
                String[] versionParts = osVersion.split("\\.");
                int osMinor = 11;
                if (versionParts.length >= 2) {
                    osVersion = versionParts[0] + "." + versionParts[1];
                }
                try {
                    OS_VERSION = Double.parseDouble(osVersion);
                    osMinor = versionParts.length >= 2 ? Integer.parseInt(versionParts[1]) : 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The major and minor parts are compared as whole numbers, so "10.9" counts as
                // older than 10.12.
                if (Math.floor(OS_VERSION) > 10 || (Math.floor(OS_VERSION) == 10 && osMinor >= 12)) {
                    logger.log(Level.INFO, "Launching native keyboard...\n");
                    // need to kill the keyboard viewer process
                    // this version is only to be launched normally, no command line options are
                    // passed
                    Process p = Runtime.getRuntime().exec(new String[] { "/usr/bin/osascript", "-e",
                            "tell application \"KeyboardViewer\" to quit" });
                    p.waitFor();
                    // The quit above was waited for, so this open starts after any earlier
                    // instance has been asked to quit.
                    p = Runtime.getRuntime().exec(new String[] { "open", "-a", "KeyboardViewer" });
                    opened = true;
                } else {
                    // Older systems start whatever application path is stored under the "Keyboard"
                    // property.
                    String keyboardPath = ApplicationProperties.getApplicationProperties().getValue("Keyboard");
                    Runtime.getRuntime().exec(new String[] { "open", "-a", keyboardPath });
                    opened = true;
                }
            } else if (osName.startsWith("Windows")) {
                // Prefers an osk.exe in the current working directory, resolved to a canonical
                // path, and falls back to the system32 copy. Both are opened through rundll32 as
                // file:/ URLs using the whitespace-splitting single-string exec.
                File currentDir = new File(".");
                String osk = currentDir.getCanonicalPath() + File.separator + "osk.exe";
                File file = new File(osk);
                if (file.exists()) {
                    Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler file:/" + osk);
                } else {
                    Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler file:/C:/Windows/system32/osk.exe");
                }
                opened = true;
            } else {
                // Returns true as soon as the worker is started; errors while launching are only
                // logged inside openLinuxKeyboard.
                String app = ApplicationProperties.getApplicationProperties().getValue("Keyboard");
                openLinuxKeyboard(app);
                opened = true;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to launch application.", e);
        }
        return opened;
    }

    /**
     * Launch Xvkbd program.
     *
     */
    private static void openLinuxKeyboard(final String keyboardPath) {
        logger.info("openLinuxKeyboard(): keyboardPath: " + keyboardPath);
        new SwingWorker() {
            // Fields belong to each new worker, so the language suffix is appended once per call.
            // With country "FR", xrdb loads "/usr/lib/X11/app-defaults/XVkbd-french", and the -I
            // option lets that file find its includes.
            String[] setKeyboardLang = { "xrdb", "-I/usr/lib/X11/app-defaults", "/usr/lib/X11/app-defaults/XVkbd-" };
            // A null keyboardPath from the properties makes exec throw, and the error is logged as
            // the keyboard not being found.
            String[] launchKeyboard = { keyboardPath, "-secure", "-always-on-top", "-dict", "/usr/share/dict/words" };
            Runtime currentRuntime;

            String language = "common";

            // load the keyboard layout for the locale, then launch the keyboard
            public Object construct() {
                Process setLang;
                try {
                    currentRuntime = Runtime.getRuntime();
					// Maps the stored locale's country to a layout suffix. For example "BR" gives
					// "portuguese", and "US" or an empty country keeps "common".
					String country = StoredPreferencesManager.getPreferences().getLocale().getCountry();
					if (country.equals("ES") || country.equals("MX")) {
						language = "spanish";
					} else if (country.equals("FR")) {
						language = "french";
					} else if (country.equals("PT") || country.equals("BR")) {
						language = "portuguese";
					} else if (country.equals("IT")) {
						language = "italian";
					} else if (country.equals("DE")) {
						language = "german";
					} else if (country.equals("BE")) {
						language = "belgian";
					} else if (country.equals("DK")) {
						language = "danish";
					} else if (country.equals("GR")) {
						language = "greek";
					} else if (country.equals("IA")) {
						language = "hebrew";
					} else if (country.equals("IS")) {
						language = "icelandic";
					} else if (country.equals("JP")) {
						language = "jisx6004";
					} else if (country.equals("KR")) {
						language = "korean";
					} else if (country.equals("NO")) {
						language = "norwegian";
					} else if (country.equals("RU")) {
						language = "russian";
					} else if (country.equals("SI") || country.equals("SK")) {
						language = "slovene";
					} else if (country.equals("SE")) {
						language = "swedish";
					} else if (country.equals("TR")) {
						language = "turkish";
					} else if (country.equals("GB")) {
						language = "uk";
					}

                    setKeyboardLang[2] = setKeyboardLang[2].concat(language);
                    setLang = currentRuntime.exec(setKeyboardLang);
                    // Waits for xrdb so the layout resources are loaded before the keyboard
                    // starts.
                    setLang.waitFor();

                    Process keyboard = currentRuntime.exec(launchKeyboard);
                    ArrayList<String> errorItemList = new ArrayList<String>();
                    String currentErrorLine;
                    InputStream in = keyboard.getErrorStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    // Reads the keyboard's error output until the stream ends, normally when the
                    // process exits, so this worker stays blocked for the keyboard's whole
                    // lifetime. Lines are logged only afterwards.
                    while ((currentErrorLine = br.readLine()) != null) {
                        errorItemList.add(currentErrorLine);
                    }

                    for (String errorItem : errorItemList) {
                        logger.log(Level.WARNING, "openLinuxKeyboard(): Error Item: " + errorItem);
                    }
                    br.close();
                } catch (Exception e) {
                    logger.severe("openLinuxKeyboard(): Keyboard program xvkbd not found.");
                    e.printStackTrace();
                }
                return null;
            }

            public void finished() {
            }
        }.start();
    }

    /**
     * Wraps the text in double quotes, adding only the side that lacks one: abc becomes "abc", and
     * a text already quoted on both ends is returned unchanged. An empty string throws at
     * charAt(0).
     */
    private static String addQuotes(String strApplicationToLaunch) {
        char firstChar = strApplicationToLaunch.charAt(0);
        char lastChar = strApplicationToLaunch.charAt(strApplicationToLaunch.length() - 1);

        if (firstChar != '"') {
            strApplicationToLaunch = "\"" + strApplicationToLaunch;
        }
        if (lastChar != '"') {
            strApplicationToLaunch = strApplicationToLaunch + "\"";
        }
        return strApplicationToLaunch;
    }

    public static boolean openTouchSettings() {
        boolean opened = false;
        try {
            if (OSdetection.isMacOS()) {
                // no op
            } else if (OSdetection.isWindowsOS()) {
                new Thread(new Runnable() {
                    public void run() {
                        Process p = null;
                        try {
                            String[] command = new String[] { "rundll32", "shell32,Control_RunDLL", "tabletpc.cpl",
                                    "@1" };
                            p = Runtime.getRuntime().exec(command);
                            p.waitFor();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        int exitValue = 99;
                        if (p != null) {
                            exitValue = p.exitValue();
                        }
                    }
                }, "Open Application").start();
                opened = true;
            }  
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to launch Touch Settings application.", e);
        } finally {
            try {
                if (userIn != null) {
                    userIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return opened;
    }

}
