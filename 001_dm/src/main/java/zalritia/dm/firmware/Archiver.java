package zalritia.dm.firmware;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Unzips a downloaded firmware zip beside itself and later deletes what it extracted, telling its
 * listeners file by file.
 */
public class Archiver {
	private static final Logger logger = Logger.getLogger(Archiver.class.getName());
	private static final List<IUnzipListener> listeners = new ArrayList<IUnzipListener>();
	/** Files and folders created by the last unzip, in creation order. */
	private static final List<File> extracted = new ArrayList<File>();

	private Archiver() {
	}

	public static synchronized boolean add(IUnzipListener listener) {
		return listeners.add(listener);
	}

	public static synchronized boolean remove(IUnzipListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Extracts every entry of zip into the folder holding zip.
	 *
	 * @return true if all entries were extracted
	 */
	public static synchronized boolean unzip(File zip) {
		String name = zip.getName();
		for (IUnzipListener l : listeners) {
			l.unzipStarted(name);
		}
		File target = zip.getAbsoluteFile().getParentFile();
		boolean success = true;
		try {
			ZipFile zipFile = new ZipFile(zip);
			try {
				// The separator is appended so that a sibling folder whose name starts with the
				// target's name fails the check.
				String targetPath = target.getCanonicalPath() + File.separator;
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File file = new File(target, entry.getName());
					// Canonical paths resolve ".." and links, so an entry such as ../x is refused
					// and the whole unzip fails.
					if (!file.getCanonicalPath().startsWith(targetPath)) {
						throw new IOException("Zip entry outside the target folder: " + entry.getName());
					}
					for (IUnzipListener l : listeners) {
						l.extractingFile(entry.getName());
					}
					if (entry.isDirectory()) {
						mkdirs(file);
					} else {
						mkdirs(file.getParentFile());
						InputStream in = zipFile.getInputStream(entry);
						OutputStream out = new FileOutputStream(file);
						try {
							IOUtils.copy(in, out);
						} finally {
							IOUtils.closeQuietly(in);
							out.close();
						}
						extracted.add(file);
					}
				}
			} finally {
				zipFile.close();
			}
		} catch (IOException e) {
			logger.warning("Could not unzip " + zip + ": " + e);
			success = false;
		}
		// Listeners hear completed or failed even when the zip itself cannot be opened.
		for (IUnzipListener l : listeners) {
			if (success) {
				l.unzipCompleted(name);
			} else {
				l.unzipFailed(name);
			}
		}
		return success;
	}

	/** Creates the folder and its missing parents, remembering each one created. */
	private static void mkdirs(File dir) throws IOException {
		if (dir != null && !dir.isDirectory()) {
			// Parents are created first, so they come before the child in extracted and delete
			// removes the child first.
			mkdirs(dir.getParentFile());
			if (!dir.mkdir()) {
				throw new IOException("Could not create " + dir);
			}
			extracted.add(dir);
		}
	}

	/** Deletes what the last unzip extracted, newest first. */
	public static synchronized void delete() {
		// Covers everything extracted since the last delete, not only the latest unzip; reverse
		// order removes files before their folders.
		for (int i = extracted.size() - 1; i >= 0; i--) {
			FileUtils.deleteQuietly(extracted.get(i));
		}
		extracted.clear();
	}
}
