/*
 * Writes and reads the list of configured devices as XML through the DMSerializer base, keeping a
 * .backup copy beside the target file. A write snapshots the current file to the backup, writes
 * the new list, restores a backup if writing throws, and refreshes the backup after success. A
 * read falls back first to the backup file and then to the older DeviceSerializer format whenever
 * the main file yields no list. The default location depends on the SHARE_DEVICE_PREFERENCES
 * setting, and a home-directory path is used when the default file does not exist.
 */
package zalritia.dm.serialization;

import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.DMSerializer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Serializes or Deserializes a list of Device objects to an xml configuration
 * file.
 * 
 */

@Root(strict = false, name = "Devices")
public class DeviceDMSerializer extends DMSerializer {

	/**
	 * The same name is used for the default file and for the home-directory file; only the
	 * directory differs.
	 */
	public static final String DEFAULT_FILENAME = ".zalriTiaDeviceManagerDevices.xml";

	private final static Logger logger = Logger.getLogger(DeviceDMSerializer.class.getName());

	/**
	 * Inline list, so each device is a direct child of the Devices root; the field is both the
	 * serialized payload and the result that deserialize returns.
	 */
	@ElementList(required = false, inline = true)
	List<IDevice> devices;

	/**
	 * Set from major and minor when each instance is created, giving "2.0".
	 */
	@Attribute(required = false)
	String version = getVersion();

	/**
	 * Static, so version takes whatever values these hold when an instance is built.
	 */
	static int major = 2, minor = 0;

	public DeviceDMSerializer() {
		super();
	}

	public DeviceDMSerializer(List<IDevice> devices) {
		this.devices = devices;
	}

	public boolean serialize(File file) {
		return serialize(file, devices);
	}

	/**
	 * Copies the current destFile to its backup, writes, and on an exception copies a backup back
	 * over destFile. The finally block runs even after the return in catch; it closes the stream
	 * first so the written file is complete before it is copied to the backup again. Also replaces
	 * this.devices with the given list.
	 */
	public boolean serialize(File destFile, List<IDevice> devicesToSerialize) {
		boolean wasFileWritten = false;

		File backupFile = copyToBackup(destFile);
		FileOutputStream destOut = null;
		try {
			destOut = new FileOutputStream(destFile);
			this.devices = devicesToSerialize;
			wasFileWritten = serialize(destOut, this);
		} catch (Exception exception) {
			logger.info("Exception thrown when serializing Device Manager device list! " + exception.getMessage());
			if (backupFile != null) {
				// The restore source comes from getBackupFile(), the backup beside the default
				// file, or beside the home-directory file when that one is absent.
				copyFromBackup(destFile);
			}
			return wasFileWritten;
		} finally {
			close(destOut);
			if (wasFileWritten) {
				copyToBackup(destFile);
			}
		}
		return wasFileWritten;
	}

	/**
	 * Returns the File at the source path plus ".backup" even when source does not exist and
	 * nothing is copied. If the copy fails it deletes the partial backup and returns null. Copies
	 * in 1024-byte chunks until read reports end of stream.
	 */
	private File copyToBackup(File source) {
		File backupFile = getBackupFile(source);
		if (source != null && source.exists()) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(source);
				out = new FileOutputStream(backupFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				logger.config("Original file copy to backup was successful.");
			} catch (Exception exception) {
				exception.printStackTrace();
				logger.warning("Could not copy original to backup");
				boolean deleted = backupFile.delete();
				if (!deleted) {
					logger.warning("Could not delete back up on failed copy");
				}
				backupFile = null;
			} finally {
				close(in);
				close(out);
			}
		}
		return backupFile;
	}

	private void copyFromBackup(File dest) {
		File backupFile = getBackupFile();
		if (dest != null) {
			InputStream in = null;
			OutputStream out = null;
			try {

				in = new FileInputStream(backupFile);
				out = new FileOutputStream(dest);

				byte[] buf = new byte[1024];
				int len;

				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				logger.info("Backup file copy to original was successful.");
			} catch (Exception exception) {
				logger.warning("Could not copy backup to original");
			} finally {
				close(in);
				close(out);
			}

		}
	}

	/**
	 * Null-tolerant close that logs instead of throwing, so cleanup in finally blocks cannot
	 * replace the outcome already reached.
	 */
	private void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				logger.warning("Could not close closable");
			}
		}
	}

	/**
	 * Loads devices from the backup and, on success, copies that backup over the default file so
	 * the next normal read can succeed. Returns false when there is no backup or it cannot be
	 * parsed.
	 */
	private boolean tryBackupFile(File dest) {
		boolean backupFileDeserialized = false;

		File backupFile = getBackupFile();

		if (backupFile != null && backupFile.exists()) {
			try {
				FileInputStream backupIn = new FileInputStream(backupFile);
				DeviceDMSerializer bkdsr = (DeviceDMSerializer) deserialize(backupIn, getClass());
				devices = bkdsr != null ? bkdsr.devices : null;
				backupIn.close();
				logger.warning("Deserialize from backup file was successful.");
				copyFromBackup(getDefaultFile());
				backupFileDeserialized = true;
			} catch (Exception e) {
				logger.warning("Could not get data from backup file.");
			}
		}
		return backupFileDeserialized;
	}

	/**
	 * Path-based backup name, for example /home/u/devices.xml gives /home/u/devices.xml.backup;
	 * returns null for a null argument.
	 */
	private File getBackupFile(File expectedFile) {
		File backupFile = null;
		if (expectedFile != null) {
			try {
				String fileLoc = expectedFile.getAbsolutePath();
				String backupFilePath = fileLoc + ".backup";
				backupFile = new File(backupFilePath);
			} catch (Exception e) {
				logger.warning("Backup file not found.");
			}
		}
		return backupFile;

	}

	/**
	 * Prefers the backup beside the default file; if that does not exist, it returns the backup
	 * path beside the home-directory file whether or not that exists.
	 */
	private static File getBackupFile() {

		File backupFile = null;
		File expectedNewFile = getDefaultFile();
		File oldFile = new File(getOldFilename());

		try {
			String fileLoc = expectedNewFile.getAbsolutePath();
			String backupFilePath = fileLoc + ".backup";
			backupFile = new File(backupFilePath);

			if (!backupFile.exists()) {
				fileLoc = oldFile.getAbsolutePath();
				backupFilePath = fileLoc + ".backup";
				backupFile = new File(backupFilePath);
			}
		} catch (Exception e) {
			logger.warning("Backup file not found.");
		}
		return backupFile;

	}

	/**
	 * Returns the parsed list and also stores it in devices; the fallbacks run only while devices
	 * is still null.
	 */
	public List<IDevice> deserialize(File from) {
		FileInputStream in = null;
		if (from != null && from.exists()) {
			try {
				in = new FileInputStream(from);
				DeviceDMSerializer documentSerializer = (DeviceDMSerializer) deserialize(in, getClass());
				devices = documentSerializer != null ? documentSerializer.devices : null;
			} catch (Exception exception) {
				logger.warning("Exception thrown when deserializing Device Manager device list! "
						+ exception.getMessage());
			} finally {
				close(in);
			}
		} else {
			logger.warning("File '" + from + "' does not exist");
		}

		// A missing or corrupted file leaves devices null, so fall back
		// to the backup file and then to the previous format.
		if (devices == null) {
			boolean backupFileDeserialized = tryBackupFile(from);
			if (!backupFileDeserialized) {
				devices = tryToLoadPreviousFormat();
			}
		}
		return devices;
	}

	/**
	 * Returns a non-null list, empty when the older file is missing or cannot be read, and also
	 * sets devices to it.
	 */
	private List<IDevice> tryToLoadPreviousFormat() {
		devices = new ArrayList<IDevice>();
		try {
			Object result = new DeviceSerializer().deserialize(DeviceSerializer.getFile());
			@SuppressWarnings("unchecked")
			List<IDevice> keypadDevices = (List<IDevice>) result;
			if (keypadDevices != null) {
				devices.addAll(keypadDevices);
			}
		} catch (Exception e) {
			logger.warning("Exception thrown " + e.getMessage());
		}
		return devices;
	}

	/**
	 * Both files are removed only when the JVM exits, not immediately.
	 */
	public static void delete() {
		getDefaultFile().deleteOnExit();
		getBackupFile().deleteOnExit();
	}

	public static File getDefaultFile() {
		return new File(getDefaultFilename());
	}

	/**
	 * The directory property is joined directly to the file name, so it must end in a separator.
	 * Reading the flag goes through DMProperties, which may create the preferences file; a missing
	 * flag reads as false and selects dm.user.
	 */
	public static String getDefaultFilename() {
		String filename;
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SHARE_DEVICE_PREFERENCES))
			filename = DeviceManager.getProperty("dm.preferences") + DEFAULT_FILENAME;
		else
			filename = DeviceManager.getProperty("dm.user") + DEFAULT_FILENAME;
		return filename;
	}

	/**
	 * Picks the default file when it exists; otherwise it returns the home-directory path, even if
	 * that file does not exist either.
	 */
	public static File getFile() {
		File expectedNewFile = getDefaultFile();
		File oldFile = new File(getOldFilename());

		return expectedNewFile.exists() ? expectedNewFile : oldFile;
	}

	/**
	 * Adds a separator only when user.home lacks one, so /home/u becomes
	 * /home/u/.zalriTiaDeviceManagerDevices.xml.
	 */
	private static String getOldFilename() {
		String userHome = System.getProperty("user.home");
		if (!userHome.endsWith(File.separator)) {
			userHome += File.separator;
		}
		String oldFilename = userHome + DEFAULT_FILENAME;
		return oldFilename;
	}

	private static String getVersion() {
		return major + "." + minor;
	}
}
