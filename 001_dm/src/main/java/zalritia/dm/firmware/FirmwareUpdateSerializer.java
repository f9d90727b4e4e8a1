/*
 * Loads and stores the firmware manifest in files, leaving the format to the IDMSerializer given
 * at construction; failures are logged as warnings and reported as null or false rather than
 * thrown.
 */
package zalritia.dm.firmware;

import zalritia.dm.deviceapi.xml.IDMSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Reads and writes the firmware manifest (FirmwareUpdates) through an IDMSerializer.
 */
public class FirmwareUpdateSerializer {
	private static final Logger logger = Logger.getLogger(FirmwareUpdateSerializer.class.getName());
	private IDMSerializer serializer;

	public FirmwareUpdateSerializer(IDMSerializer serializer) {
		this.serializer = serializer;
	}

	/** @return the FirmwareUpdates in file, or null if it cannot be read */
	public Object deserialize(File file) {
		Object updates = null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				updates = serializer.deserialize(in, FirmwareUpdates.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.warning("Could not read firmware updates from " + file + ": " + e);
		}
		// A null from a failed read, or any object that is not a FirmwareUpdates, gives null.
		return updates instanceof FirmwareUpdates ? updates : null;
	}

	public boolean serialize(File file, FirmwareUpdates updates) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// The finally block closes the stream after serialize returns; an IOException from
				// opening or closing the file gives false.
				return serializer.serialize(out, updates);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger.warning("Could not write firmware updates to " + file + ": " + e);
			return false;
		}
	}
}
