/*
 * Tests the notifier singleton against the stored preferences file, deleting that file in each
 * test so settings do not carry over. testDefault expects the values in effect when no file
 * exists, testEnableReminderListener follows the tray listener through enabling and disabling
 * reminders, and testRun saves a monthly interval.
 */
package zalritia.dm.firmware;

import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import junit.framework.TestCase;

public class FirmwareUpdateNotifierTest extends TestCase {
	public void testDefault() {
		File testPreferenceFile = new File(StoredPreferencesManager.getStorageFilename());
		if (testPreferenceFile.exists()) {
			if (!testPreferenceFile.delete()) {
				System.out.println("Could not delete " + testPreferenceFile.getName());
			}
		}
		FirmwareUpdateNotifier notifier = FirmwareUpdateNotifier.getInstance();
		// The preferences file was just deleted, so these asserts fix the defaults: reminders on
		// and a weekly interval.
		assertTrue(notifier.isReminderEnabled());
		assertEquals(FirmwareUpdateInterval.WEEKLY.getValue(), notifier.getFirmwareUpdateIntervalValue());
	}

	public void testEnableReminderListener() {
		FirmwareUpdateNotifier notifier = FirmwareUpdateNotifier.getInstance();
		// Before enabling, the tray is not registered, so remove returns false; after enabling, it
		// is registered once on the newly scheduled instance.
		assertFalse(notifier.removeListener(DeviceManagerTray.INSTANCE));
		notifier.reminderEnabled(true);
		assertTrue(FirmwareUpdateNotifier.getInstance().removeListener(DeviceManagerTray.INSTANCE));
		// Disabling through the old reference cancels it, replaces the instance again and removes
		// the tray from the old list, where it never was, so the next remove is still false.
		notifier.reminderEnabled(false);
		assertFalse(notifier.removeListener(DeviceManagerTray.INSTANCE));

		File testPreferenceFile = new File(StoredPreferencesManager.getStorageFilename());
		if (testPreferenceFile.exists()) {
			if (!testPreferenceFile.delete()) {
				System.out.println("Could not delete " + testPreferenceFile.getName());
			}
		}

	}

	public void testRun() {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		System.out.println(model);

		FirmwareUpdateNotifier notifier = FirmwareUpdateNotifier.getInstance();
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		// Saves the monthly interval directly through the preferences rather than through
		// intervalChanged, so nothing is rescheduled.
		prefs.setFirmwareUpdateIntervalValue(FirmwareUpdateInterval.MONTHLY.getValue());
		StoredPreferencesManager.savePreferences(prefs);
		Calendar calendar = (Calendar) Calendar.getInstance().clone();
		calendar.add(Calendar.DATE, FirmwareUpdateInterval.MONTHLY.getNumberOfDays());

		File testPreferenceFile = new File(StoredPreferencesManager.getStorageFilename());
		if (testPreferenceFile.exists()) {
			if (!testPreferenceFile.delete()) {
				System.out.println("Could not delete " + testPreferenceFile.getName());
			}
		}
	}
}
