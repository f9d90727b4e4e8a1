package zalritia.dm.ui.serialization;

import zalritia.dm.DeviceManager;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.core.Persister;

/** Reads and writes the StoredPreferences file in the user folder; defaults when it is absent or unreadable. */
public class StoredPreferencesManager {

	private static final Logger logger = Logger.getLogger(StoredPreferencesManager.class.getName());

	public static final String FILENAME = "DeviceManagerPreferences.xml";

	public static String getStorageFilename() {
		// dm.user is joined without a separator, so it must end with one.
		return DeviceManager.getProperty("dm.user") + FILENAME;
	}

	/** A fresh copy read from the file each call, so callers change and save their own copy. */
	public static synchronized StoredPreferences getPreferences() {
		File file = new File(getStorageFilename());
		if (file.exists()) {
			try {
				// Both methods are synchronized, so within this class a read never overlaps a
				// write.
				return new Persister().read(StoredPreferences.class, file);
			} catch (Exception e) {
				// The defaults are not written back; the unreadable file stays until the next
				// save.
				logger.log(Level.WARNING, "Could not read preferences " + file + ", using defaults", e);
			}
		}
		return new StoredPreferences();
	}

	public static synchronized void savePreferences(StoredPreferences preferences) {
		File file = new File(getStorageFilename());
		try {
			// Creates the user folder on the first save.
			file.getParentFile().mkdirs();
			new Persister().write(preferences, file);
		} catch (Exception e) {
			// A failed save is only logged; the caller is not told.
			logger.log(Level.WARNING, "Could not save preferences " + file, e);
		}
	}
}
