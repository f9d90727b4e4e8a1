package zalritia.dm.receivers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens files as the streams of an emulated receiver: what the test feeds the device and where
 * the bytes the device sends are recorded.
 */
public class EmulatedStreamFileGenerator {

	/** A stream writing the file afresh; its folder is made when missing. */
	public OutputStream outputStream(String fileName) {
		File file = new File(fileName);
		// A bare file name has no parent, so the file is written in the working folder.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// An existing file is truncated. The caller closes the stream.
			return new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Cannot write " + file.getAbsolutePath(), e);
		}
	}

	public InputStream inputStream(String fileName) {
		try {
			return new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Missing test data " + new File(fileName).getAbsolutePath(), e);
		}
	}
}
