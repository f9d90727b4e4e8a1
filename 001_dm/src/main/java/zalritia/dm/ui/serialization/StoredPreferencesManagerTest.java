package zalritia.dm.ui.serialization;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import junit.framework.TestCase;

public class StoredPreferencesManagerTest extends TestCase {
	static {
		// a user folder of its own, so the user's preferences are left alone
		try {
			System.setProperty("user.home", Files.createTempDirectory("dm-home").toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final File file = new File(StoredPreferencesManager.getStorageFilename());

	@Override
	protected void tearDown() throws Exception {
		file.delete();
	}

	public void testDefaultsWhenAbsent() {
		file.delete();
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		assertTrue(prefs.isReminderEnabled());
		assertTrue(prefs.getShowFirstLook());
		assertEquals(10, prefs.getPpsProcessedIndex());
		assertTrue(prefs.getFirmwareUpdateStartTime().getTime() < 0);
	}

	public void testSaveAndReload() {
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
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
		file.getParentFile().mkdirs();
		java.io.FileWriter writer = new java.io.FileWriter(file);
		writer.write("not xml");
		writer.close();
		assertEquals(10, StoredPreferencesManager.getPreferences().getPpsProcessedIndex());
	}
}
