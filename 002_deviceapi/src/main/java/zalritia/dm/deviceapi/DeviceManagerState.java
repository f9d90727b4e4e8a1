/*
 * Keeps one process-wide set of connection settings (server port, shared-memory buffer paths or
 * keys, and buffer capacity) in a Properties object, and persists it to a properties file. Callers
 * set values through the setters and then call save(), or call load() and then read values through
 * the getters, which fall back to -1 or "" for absent keys. The file's folder is resolved on every
 * load and save. On Windows it is an APPDATA subfolder. On other systems it is the user's home,
 * except on Linux, where it is a fixed directory that is created if needed and given permissions
 * 755.
 */
package zalritia.dm.deviceapi;

import zalritia.dm.deviceapi.xml.OSdetection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceManagerState {

  private static final Logger logger = Logger.getLogger(DeviceManagerState.class.getName());

  /**
   * Created eagerly when the class loads; with the constructor private, getInstance is the only
   * way to reach it.
   */
  private static DeviceManagerState instance = new DeviceManagerState();

  /**
   * Shared by load, save and all getters and setters; every value is held as a string.
   */
  private Properties state = new Properties();

  private DeviceManagerState() {
  }

  public static DeviceManagerState getInstance() {
    return instance;
  }

  /**
   * Reassigned on each load or save and closed in their finally blocks.
   */
  private InputStream is;
  OutputStream os;


  /**
   * A missing file or a read error leaves the state empty, so every getter then returns its
   * default.
   */
  public void load() {
    String filename = getStateFilename();
    logger.info("Reading state from [" + filename + "]");

    File state_file = new File(filename);

    if (state_file.exists()) {
      try {
        is = new FileInputStream(filename);
        // Properties.load adds to the existing entries, so keys absent from the file keep any
        // values already set in memory.
        state.load(is);
        logger.info("DeviceManager state loaded successfully");
        is.close();

      } catch (IOException e) {
        // Clearing drops any entries read before the failure, so a partly read file is never used.
        state.clear();
        logger.log(Level.SEVERE, "Failed to read DeviceManager state file at [" + filename + "] - this will prevent the application from connecting to DeviceManager", e);
      } finally {
        try {
                if (is != null) {
                   is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
      }
    } else {
      state.clear();
      logger.severe("Failed to find DeviceManager state file at [" + filename + "] - this will prevent the application from connecting to DeviceManager");
    }
  }

  /**
   * The old file is deleted first; if that deletion fails it is only logged, and writing is still
   * attempted.
   */
  public void save() {
    String filename = getStateFilename();
    logger.info("Writing state to [" + filename + "]");

    File state_file = new File(filename);
    if (state_file.exists()) {
      logger.info("Deleting old state file");
      if (!state_file.delete()) {
        logger.log(Level.SEVERE, "Unable to write state file - this will prevent client applications from being able to connect to DeviceManager");
      }
    }

    try {
      os = new FileOutputStream(filename);
      // A null comment still makes store write a date comment line before the key=value lines.
      state.store(os, null);

      if (OSdetection.isLinuxOS()) {
      }
      // Asks the JVM to delete the file when it exits normally, so the saved state lasts only as
      // long as this process.
      state_file.deleteOnExit();
    } catch (IOException e) {
      logger.log(Level.SEVERE, "Unable to write state file - this will prevent client applications from being able to connect to DeviceManager", e);
    } finally {
        try {
                if (os != null) {
                   os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
      }
  }


  public void setServerPort(final int port) {
    state.setProperty("ServerPort", String.valueOf(port));
  }

  /**
   * Returns -1 when the key is absent; a stored value such as "8080" yields 8080, and a
   * non-numeric value makes parseInt throw NumberFormatException.
   */
  public int getServerPort() {
    int result = -1;
    if (state.containsKey("ServerPort")) {
      result = Integer.parseInt(state.getProperty("ServerPort"));
    }
    return result;
  }

  //windows shared memory input buffer
  public void setSharedMemoryInputBufferPath(final String path) {
    state.setProperty("SHARED_MEMORY_INPUT_BUFFER_PATH", path);
  }

  //windows shared memory output buffer
  public void setSharedMemoryOutputBufferPath(final String path) {
    state.setProperty("SHARED_MEMORY_OUTPUT_BUFFER_PATH", path);
  }

  //mac/linux shared memory input buffer
  public void setSharedMemoryInputKey(final int key) {
    state.setProperty("SHARED_MEMORY_INPUT_KEY", String.valueOf(key));
  }

  //mac/linux shared memory output buffer
  public void setSharedMemoryOutputKey(final int key) {
    state.setProperty("SHARED_MEMORY_OUTPUT_KEY", String.valueOf(key));
  }

  //same for out/in buffer for windows/mac-linux
  public void setSharedMemoryBufferCapacity(final int capacity) {
    state.setProperty("SHARED_MEMORY_BUFFER_CAPACITY", String.valueOf(capacity));
  }

  /**
   * Returns "" rather than null when the path was never set or loaded.
   */
  public String getSharedMemoryInputBufferPath() {
    String result = "";
    if (state.containsKey("SHARED_MEMORY_INPUT_BUFFER_PATH")) {
      result = state.getProperty("SHARED_MEMORY_INPUT_BUFFER_PATH");
    }
    return result;
  }

  public String getSharedMemoryOutputBufferPath() {
    String result = "";
    if (state.containsKey("SHARED_MEMORY_OUTPUT_BUFFER_PATH")) {
      result = state.getProperty("SHARED_MEMORY_OUTPUT_BUFFER_PATH");
    }
    return result;
  }

  /**
   * Returns -1 when absent; Integer.valueOf is unboxed to int, and a non-numeric value throws
   * NumberFormatException.
   */
  public int getSharedMemoryInputKey() {
    int result = -1;
    if (state.containsKey("SHARED_MEMORY_INPUT_KEY")) {
      result = Integer.valueOf(state.getProperty("SHARED_MEMORY_INPUT_KEY"));
    }
    return result;
  }

  public int getSharedMemoryOutputKey() {
    int result = -1;
    if (state.containsKey("SHARED_MEMORY_OUTPUT_KEY")) {
      result = Integer.valueOf(state.getProperty("SHARED_MEMORY_OUTPUT_KEY"));
    }
    return result;
  }

  public int getSharedMemoryBufferCapacity() {
    int result = -1;
    if (state.containsKey("SHARED_MEMORY_BUFFER_CAPACITY")) {
      result = Integer.valueOf(state.getProperty("SHARED_MEMORY_BUFFER_CAPACITY"));
    }
    return result;
  }


  /**
   * The folder from getDMPropertyFileLocation already ends in a separator, so the name is appended
   * directly.
   */
  private String getStateFilename(){
      String filename = null;
      filename = getDMPropertyFileLocation() + "DeviceManagerState.properties";
      return filename;
  }

/**
 * <pre>
 * public String getUserProfileFolder(String subFolder)
 * </pre>
 * Returns the Application Data folder path with the given sub folder appended on Windows machines.
 * Creates the directory path if it does not exist. Returns null on other systems or if APPDATA is not available.
 * @param subFolder String representation of a relative path, ending in a backslash.
 * @return path String representation of a path
 *
 */
public String getUserProfileFolder(String subFolder) {
    String path = null;
    try {
        if (OSdetection.isWindowsOS()) {
            path = System.getenv("APPDATA");
        }
        // On non-Windows systems path is still null here, so the whole block is skipped and null
        // is returned.
        if (path != null && (new File(path)).exists()) {
            // For example, "C:/Users/x/AppData/Roaming" becomes "C:\Users\x\AppData\Roaming\"
            // before the subfolder is added.
            path = path.replace("/", "\\");
            if (!path.endsWith("\\")) {
                path = path + "\\";
            }
            if (subFolder != null) {
                path = path + subFolder;
            }
            File folder = new File(path);
            // A failed mkdirs is only logged; the path is returned anyway.
            if ((!folder.exists()) && (!folder.mkdirs())) {
                DeviceManagerState.logger.log(Level.SEVERE, "Failed to create user profile data folder");
            }
        }
    } catch (Exception e) {
        DeviceManagerState.logger.log(Level.SEVERE, "Failed to create user profile data folder [" + path + "] - falling back to user home file location", e);
    }

    return path;
}



  /**
   * A non-null profile folder is used as is; it ends in a backslash because the subfolder passed
   * here does.
   */
  private String getDMPropertyFileLocation(){
      String filename = null;
      filename = getUserProfileFolder("zalriTia\\Device Manager\\");

        if(filename != null){
        }else{
            filename = System.getProperty("user.home");
            if(OSdetection.isLinuxOS()){
                LinuxEnvironment linuxEnvironment = new LinuxEnvironment();

                File directory = new File(LinuxEnvironment.DM_PROPERTY_FILE_PATH);
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                       logger.log(Level.SEVERE, "Failed to create property file folder");
                    }
                }
                // Runs chmod -R 755 on the folder each time the location is resolved, that is, on
                // every load and save.
                linuxEnvironment.changeDirectoryPermissions(directory.getAbsolutePath(), "755");

                // getAbsolutePath drops the trailing slash of the constant, which is why a
                // separator is appended below.
                filename = directory.getAbsolutePath();
            }

            //now check that the file ends in a slash if it doesn't already
            if(!filename.endsWith(File.separator)){
                filename = filename + File.separator;
            }
        }
        return filename;
  }


}
