/*
 * Persists on/off flags and string values in a java.util.Properties file, keyed by the constant
 * names of PropertiesEnum; each subclass supplies the file's path. Every write reloads the file
 * through readProperties, changes one key and stores the whole set back. readProperties first
 * creates the preferences directory and file if they are missing. isPropertyEnabled also reads
 * straight from disk, but the getProperty overloads read the last set loaded into memory. One
 * static lock is shared by all subclasses, so reads and writes through any instance are serialized
 * against each other.
 */
package zalritia.dm.serialization;

import zalritia.dm.DeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses only supply getFullPath; all loading, defaulting and storing happens here.
 */
public abstract class BaseProperties {

    /**
     * Each constant's name() is the key written to the file, so renaming a constant leaves values
     * stored under the old name unread.
     */
    static public enum PropertiesEnum {

        DONT_WRITE_CLASS_NAME,

        DM_INSTALL_SWITCH,

        SHARE_DEVICE_PREFERENCES,

        DM_HOTPLUG_DELAY,

        BLUETOOTH_SCAN,

        SIMULATOR_SCAN,

        TURNING_SCAN,

        EXPRESS_SCAN,

        ALLOW_SHORTCUT,

        SHOW_REPORTS_PREFERENCES,

        SESSION_SUMMARY_REPORT,

        STUDENT_RESPONSE_REPORT,

        RESPONSE_GRID_REPORT,

        QUESTION_BAR_GRAPH_REPORT,

        CUMULATIVE_PER_STUDENT_REPORT,

        QUESTION_SUMMARY_REPORT,

        MOBI_REPORT_WRITE_DELAY,

        PULSE_SCAN,

        SHOW_CALIBRATION_WARNING
    }

    /**
     * Booleans are stored as these strings; isPropertyEnabled treats only "1", compared
     * case-insensitively, as true.
     */
    public static final String ON = "1";
    public static final String OFF = "0";

    /**
     * Last set loaded by readProperties; null until the first read or write, so getProperties and
     * the getProperty overloads need one of those first.
     */
    private Properties props;

    /**
     * Static, so one lock covers every subclass and instance, even ones backed by different files.
     */
    private final static Object mutex = new Object();

    private final static Logger logger = Logger.getLogger(BaseProperties.class.getName());

    protected abstract String getFullPath();

    /**
     * Read-modify-write: reloads the file so values written elsewhere are kept, sets one key to ON
     * or OFF, then rewrites the whole file. Failures are printed and swallowed, so callers get no
     * signal when the value was not saved.
     */
    public void setProperty(PropertiesEnum enumValue, boolean value) {
        FileOutputStream out = null;
        synchronized (mutex) {
            try {
                // readProperties locks the same mutex again; Java monitors are reentrant, so this
                // does not block.
                props = readProperties();
                props.setProperty(enumValue.name(), getString(value));
                out = new FileOutputStream(getFullPath());
                props.store(out, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Same read-modify-write as the boolean overload, but the string is stored as given.
     */
    protected void setProperty(PropertiesEnum enumValue, String value) {
        FileOutputStream out = null;
        synchronized (mutex) {
            try {
                props = readProperties();
                props.setProperty(enumValue.name(), value);
                out = new FileOutputStream(getFullPath());
                props.store(out, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the cached set without touching disk; it is null if nothing has been read or written
     * yet.
     */
    protected Properties getProperties() {
        return props;
    }

    /**
     * Reads fresh from disk. A missing key makes getProperty return null, and calling
     * equalsIgnoreCase on it throws, which lands in the catch where the default is chosen. For
     * example, a file without TURNING_SCAN gets TURNING_SCAN=1 written and true returned, so later
     * calls find the stored value.
     */
    public boolean isPropertyEnabled(PropertiesEnum key) {

        boolean retValue = false;

        try {
            retValue = readProperties().getProperty(key.toString()).equalsIgnoreCase("1") ? true : false;

        } catch (Exception e) {
            // default to false if this is a new Enum entry
            retValue = false;

            // set enabled properties
            if (key.equals(PropertiesEnum.DONT_WRITE_CLASS_NAME)) {
                setProperty(PropertiesEnum.DONT_WRITE_CLASS_NAME, true);
                retValue = true;
            }

            if (key.equals(PropertiesEnum.TURNING_SCAN)) {
                setProperty(PropertiesEnum.TURNING_SCAN, true);
                retValue = true;
            }

            if (key.equals(PropertiesEnum.PULSE_SCAN)) {
                setProperty(PropertiesEnum.PULSE_SCAN, true);
                retValue = true;
            }

            if (key.equals(PropertiesEnum.SHOW_CALIBRATION_WARNING)) {
                setProperty(PropertiesEnum.SHOW_CALIBRATION_WARNING, true);
                retValue = true;
            }

            // Bluetooth scan defaults to enabled without being written
            if (key.equals(PropertiesEnum.BLUETOOTH_SCAN)) {
                retValue = true;
            }

        }

        return retValue;
    }

    private String getString(boolean propertyValue) {
        String returnValue = OFF;
        if (propertyValue) {
            returnValue = ON;
        }
        return returnValue;
    }

    public String getProperty(PropertiesEnum key, String defaultValue) {
        return getProperties().getProperty(key.toString(), defaultValue);
    }

    /**
     * Uses the cached set. A missing key falls back to the default's string form, which parses
     * back to the default, and an unparsable value such as "abc" also returns defaultValue.
     */
    public double getProperty(PropertiesEnum key, double defaultValue) {
        double retValue = defaultValue;

        String value = getProperties().getProperty(key.toString(), defaultValue + "");

        if (value != null) {
            try {
                retValue = Double.parseDouble(value);
            } catch (Exception e) {
                // just return whatever the default value is.
            }
        }

        return retValue;
    }

    /**
     * Creates the dm.preferences directory and an empty file at getFullPath when absent, so the
     * FileInputStream in readProperties can open it; failures are only printed.
     */
    private void initPreferencesFile() {
        try {
            File prefsDir = new File(DeviceManager.getProperty("dm.preferences"));
            if (!prefsDir.exists()) {
                boolean success = prefsDir.mkdirs();
                logger.info("Path does not exist, dirs created? " + success + ", Path: " + prefsDir);
            }

            File prefsFile = new File(getFullPath());

            if (!prefsFile.exists()) {
                boolean success = prefsFile.createNewFile();
                logger.info("File does not exist, file created? " + success + ", Path: " + prefsFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces props with a fresh set loaded from disk. Load errors are logged and swallowed,
     * leaving props empty or partly filled instead of throwing; only a failing close can throw
     * from here.
     */
    protected Properties readProperties() throws Exception {
        FileInputStream in = null;

        synchronized (mutex) {
            try {

                initPreferencesFile();

                props = new Properties();
                in = new FileInputStream(getFullPath());
                props.load(in);

            } catch (Exception e) {
                logger.log(Level.SEVERE, "", e);

            } finally {
                if (in != null)
                    in.close();
            }
        }

        return props;
    }
}
