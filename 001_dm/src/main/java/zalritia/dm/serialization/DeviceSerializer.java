package zalritia.dm.serialization;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;

/** Reads the device list of older versions, written with java.beans.XMLEncoder in the user's home. */
public class DeviceSerializer {

	public static final String OLD_FILENAME = ".zalriTiaDevices.xml";

	private static final Logger logger = Logger.getLogger(DeviceSerializer.class.getName());

	/**
	 * The old list always lies in the user's home directory.
	 */
	public static File getFile() {
		return new File(System.getProperty("user.home"), OLD_FILENAME);
	}

	/** The object stored in the file (the device list), or null when there is no such file. */
	public Object deserialize(File file) throws IOException {
		if (!file.exists()) {
			logger.info("No old device list " + file);
			return null;
		}
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
		try {
			return decoder.readObject();
		} finally {
			decoder.close();
		}
	}
}
