/*
 * Periodically checks for firmware updates and tells registered listeners when one is available,
 * using a singleton that is itself the TimerTask. schedule reads the interval and start time from
 * stored preferences, replaces the current instance with a fresh one and schedules that fresh
 * instance on a new Timer, since a cancelled TimerTask cannot be scheduled again. run advances the
 * stored start time and fires listeners; intervalChanged and reminderEnabled save the new setting,
 * then reschedule or cancel. Each instance keeps its own listener list, so listeners added before
 * a reschedule stay on the old instance.
 */
package zalritia.dm.firmware;

import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpdateNotifier extends TimerTask implements IFirmwareUpdatePreferenceListener {
	/**
	 * Replaced by cancelTask, so after schedule or reminderEnabled callers must fetch it again
	 * through getInstance rather than keep an old reference.
	 */
	private static FirmwareUpdateNotifier instance = new FirmwareUpdateNotifier();
	/**
	 * Held by the object schedule was called on, which is not the task that this timer runs.
	 */
	private Timer firmwareUpdateTimer = null;
	private List<IFirmwareNotifierListener> listeners = new ArrayList<IFirmwareNotifierListener>();
	private static final Object lock = new Object();

	private FirmwareUpdateNotifier() {
	}

	public static FirmwareUpdateNotifier getInstance() {
		synchronized (lock) {
			return instance;
		}
	}

	public void schedule() {
		cancelTimer();
		cancelTask();

		firmwareUpdateTimer = new Timer("Firmware Update Timer");
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		FirmwareUpdateInterval interval = FirmwareUpdateInterval.valueOf(prefs.getFirmwareUpdateIntervalValue());
		Date startDate = prefs.getFirmwareUpdateStartTime();
		// A start time before the epoch is replaced with now and saved; Timer runs a task whose
		// first time has already passed right away.
		if (startDate.getTime() < 0) {
			startDate = new Date();
			prefs.setFirmwareUpdateStartTime(startDate);
		}
		// Fixed-delay schedule of the fresh instance; the interval in milliseconds must be
		// positive, or Timer throws.
		firmwareUpdateTimer.schedule(FirmwareUpdateNotifier.getInstance(), startDate, interval.getMilliseconds());
		StoredPreferencesManager.savePreferences(prefs);
	}

	public boolean isReminderEnabled() {
		return StoredPreferencesManager.getPreferences().isReminderEnabled();
	}

	public int getFirmwareUpdateIntervalValue() {
		return StoredPreferencesManager.getPreferences().getFirmwareUpdateIntervalValue();
	}

	// Called by Timer to notify there may be firmware updates to install.
	@Override
	public void run() {
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		// The next start time is saved before the update check, so it advances even if the check
		// is slow or throws.
		prefs.setFirmwareUpdateStartTime(StoredPreferences.computeNextFirmwareUpdateStartDate(prefs));
		StoredPreferencesManager.savePreferences(prefs);

		if (FirmwareUpdateHelper.getInstance().isFirmwareUpdateAvailable()) {
			fireFirmwareUpdateAvailable();
		}
	}

	public boolean addListener(IFirmwareNotifierListener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(IFirmwareNotifierListener listener) {
		return listeners.remove(listener);
	}

	public void intervalChanged(int value) {
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		prefs.setFirmwareUpdateIntervalValue(value);
		prefs.setFirmwareUpdateStartTime(StoredPreferences.computeNextFirmwareUpdateStartDate(prefs));
		StoredPreferencesManager.savePreferences(prefs);
		if (prefs.isReminderEnabled()) {
			schedule();
		}
	}

	public void reminderEnabled(boolean enable) {
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		prefs.setReminderEnabled(enable);
		prefs.setFirmwareUpdateStartTime(StoredPreferences.computeNextFirmwareUpdateStartDate(prefs));
		StoredPreferencesManager.savePreferences(prefs);

		if (enable) {
			schedule();
			// The tray is added to the newly scheduled instance, whose listener list starts empty.
			FirmwareUpdateNotifier.getInstance().addListener(DeviceManagerTray.INSTANCE);
		}
		else {
			cancelTimer();
			cancelTask();
			removeListener(DeviceManagerTray.INSTANCE);
		}
	}

	private void cancelTimer() {
		if (firmwareUpdateTimer != null) {
			firmwareUpdateTimer.purge();
			firmwareUpdateTimer.cancel();
			firmwareUpdateTimer = null;
		}
	}

	private void cancelTask() {
		this.cancel();
		synchronized (lock) {
			instance = new FirmwareUpdateNotifier();
		}
	}

	private void fireFirmwareUpdateAvailable() {
		for (IFirmwareNotifierListener l : listeners) {
			l.handleFirmwareUpdateAvailable();
		}
	}
}
