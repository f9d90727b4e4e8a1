package zalritia.dm.firmware;

import zalritia.dm.IDevice;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Base of the updaters that write a firmware file to one device: holds the device, the file and
 * the listeners, and fires the validation, update and progress events they hear.
 */
public abstract class FirmwareUpdater implements IProgressListener {
	private static final Logger logger = Logger.getLogger(FirmwareUpdater.class.getName());
	/** Placeholder in messages that stands for the device's name. */
	public static final String DEVICE_NAME_KEY = "DEVICE_NAME";
	/** Period of the progress events sent while waiting for a device reset. */
	protected static final int WAIT_PROGRESS_PERIOD_MS = 500;

	private IDevice device;
	private FirmwareFileConfiguration firmwareFileConfiguration;
	private List<IFirmwareUpdateListener> listeners = new ArrayList<IFirmwareUpdateListener>();
	private boolean headless = true;
	/**
	 * Volatile so that a value set on another thread is seen by fireStarted. It starts as OK, so a
	 * user who is never asked does not block the update.
	 */
	private volatile int userAction = JOptionPane.OK_OPTION;

	public FirmwareUpdater(IDevice device, FirmwareFileConfiguration firmwareFileConfiguration) {
		this.device = device;
		this.firmwareFileConfiguration = firmwareFileConfiguration;
	}

	/**
	 * Writes the firmware to the device.
	 *
	 * @return true if the device took the firmware
	 */
	public abstract boolean update();

	/** The work this update really takes, in the units of its progress events. */
	public abstract int getActualAmountOfWork();

	/** The work counted for each WAIT_PROGRESS_PERIOD_MS of waiting for the device. */
	public abstract int getEstimatedWorkDonePerDelay();

	public void disconnect() {
		device.disconnect();
	}

	public IDevice getDevice() {
		return device;
	}

	public FirmwareFileConfiguration getFirmwareFileConfiguration() {
		return firmwareFileConfiguration;
	}

	public String getDeviceDisplayName() {
		return device.getDisplayName();
	}

	public void setHeadless(boolean headless) {
		this.headless = headless;
	}

	public void setUserAction(int userAction) {
		this.userAction = userAction;
	}

	/** Fires STARTED; false when a user was asked on it and did not answer OK. */
	protected boolean fireStarted() {
		fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.STARTED, DmResourceBundle.getString("FIRMWARE_UPDATE_STARTED")));
		// Read after the listeners have run, so a listener that asks the user can call
		// setUserAction first. A headless update ignores the answer.
		return headless || userAction == JOptionPane.OK_OPTION;
	}

	public boolean addListener(IFirmwareUpdateListener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(IFirmwareUpdateListener listener) {
		return listeners.remove(listener);
	}

	/** Progress of the device's IO is passed on to the listeners as it is. */
	public void progressChanged(ProgressEvent progressEvent) {
		fireFirmwareProgressChanged(progressEvent);
	}

	public void fireUpdatePerformed(FirmwareEvent event) {
		logger.config("Firmware update event " + event);
		// Iterates over a copy so a listener may add or remove listeners while being notified.
		for (IFirmwareUpdateListener listener : new ArrayList<IFirmwareUpdateListener>(listeners)) {
			listener.updatePerformed(event);
		}
	}

	public void fireValidationPerformed(FirmwareEvent event) {
		for (IFirmwareUpdateListener listener : new ArrayList<IFirmwareUpdateListener>(listeners)) {
			listener.validationPerformed(event);
		}
	}

	public void fireFirmwareProgressChanged(ProgressEvent event) {
		for (IFirmwareUpdateListener listener : new ArrayList<IFirmwareUpdateListener>(listeners)) {
			listener.progressChanged(event);
		}
	}

	/** Fires COMPLETED or FAILED for the whole update. */
	protected void fireUpdateEvent(boolean success) {
		if (success) {
			fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.COMPLETED, DmResourceBundle.getString("FIRMWARE_UPDATE_COMPLETE")));
		} else {
			fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.FAILED, DmResourceBundle.getString("FIRMWARE_UPDATE_FAILED")));
		}
	}

	/** Fires COMPLETED or FAILED for the validation of the firmware file. */
	protected void fireValidationEvent(boolean valid) {
		if (valid) {
			fireValidationPerformed(new FirmwareEvent(FirmwareEventType.COMPLETED, DmResourceBundle.getString("FIRMWARE_VALIDATION_COMPLETED")));
		} else {
			fireValidationPerformed(new FirmwareEvent(FirmwareEventType.FAILED, DmResourceBundle.getString("INVALID_FIRMWARE_FILE")));
		}
	}

	/**
	 * Stops reading input from the device, so only the update talks to it, and marks a pointer
	 * device's IO as being updated.
	 */
	protected void stopDevice() {
		// Stops input before anything is written, so the device's own reading does not compete
		// with the update on its IO.
		device.stopProcessInputThread();
		if (device.getDeviceIO() instanceof IPointerDeviceIO) {
			((IPointerDeviceIO) device.getDeviceIO()).setPerformingFirmwareUpdate(true);
		}
	}

	/**
	 * Waits delayMs for the device (e.g. its reset), adding getEstimatedWorkDonePerDelay() to
	 * progress every WAIT_PROGRESS_PERIOD_MS and, if fireProgress, telling the listeners.
	 */
	protected void updateProgressWhenOnWait(boolean fireProgress, int delayMs, ProgressEvent progress) {
		fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.WAIT_RESET, DmResourceBundle.getString("WAIT_DEVICE_RESET")));
		// Each period sleeps at most WAIT_PROGRESS_PERIOD_MS. For example, 5000 ms gives 10 steps,
		// and 1200 ms sleeps 500, 500 and 200 and still counts 3 steps of work.
		for (int waited = 0; waited < delayMs; waited += WAIT_PROGRESS_PERIOD_MS) {
			try {
				Thread.sleep(Math.min(WAIT_PROGRESS_PERIOD_MS, delayMs - waited));
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and stops waiting; the remaining steps add no work.
				Thread.currentThread().interrupt();
				return;
			}
			if (progress != null) {
				progress.addWorkDone(getEstimatedWorkDonePerDelay());
				if (fireProgress) {
					fireFirmwareProgressChanged(progress);
				}
			}
		}
	}

	/** The message with DEVICE_NAME replaced by the updater's device name. */
	public static String replaceNameKeyWithActualName(FirmwareUpdater updater, String message) {
		// A null updater or message returns the message unchanged.
		if (updater == null || message == null) {
			return message;
		}
		// Replaces every occurrence of the key.
		return message.replace(DEVICE_NAME_KEY, updater.getDeviceDisplayName());
	}
}
