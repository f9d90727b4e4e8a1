/*
 * Round-trip tests of StoredPreferencesManager against the real preferences file in the user
 * folder, which tearDown deletes after each test. Running them replaces any preferences saved
 * there.
 */
package zalritia.dm.ui.serialization;

import java.io.File;
import java.util.Locale;

import junit.framework.TestCase;

public class StoredPreferencesManagerTest extends TestCase {
	private final File file = new File(StoredPreferencesManager.getStorageFilename());

	@Override
	protected void tearDown() throws Exception {
		file.delete();
	}

	public void testSaveAndReload() {
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		// A variant with a space checks that getLocale keeps everything after the second
		// underscore as the variant.
		prefs.setLocale(new Locale("en", "US", "System default"));
		prefs.setPpsProcessedIndex(3);
		prefs.setReminderEnabled(false);
		prefs.setServerPath("http://localhost/fw/");
		StoredPreferencesManager.savePreferences(prefs);

		StoredPreferences reloaded = StoredPreferencesManager.getPreferences();
		assertEquals(new Locale("en", "US", "System default"), reloaded.getLocale());
		assertEquals(3, reloaded.getPpsProcessedIndex());
		assertFalse(reloaded.isReminderEnabled());
		assertEquals("http://localhost/fw/", reloaded.getServerPath());
	}

	public void testUnreadableFileGivesDefaults() throws Exception {
		// Creates the user folder first, since FileWriter does not make missing directories.
		file.getParentFile().mkdirs();
		java.io.FileWriter writer = new java.io.FileWriter(file);
		writer.write("not xml");
		writer.close();
		// 10 is the ppsProcessedIndex default, so unreadable content must fall back to a new
		// StoredPreferences.
		assertEquals(10, StoredPreferencesManager.getPreferences().getPpsProcessedIndex());
	}
}
