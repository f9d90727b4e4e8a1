/*
 * Runs a TouchRF firmware update on its own thread: run asks the user to confirm, reads and checks
 * the firmware file, then writes it through the device's TouchRFDeviceIO and reports the outcome
 * in dialogs. The hex data read during validation is kept in a field and used by the write step,
 * so validation must come first. While writing, device input and background discovery are paused
 * and system sleep is inhibited; afterwards the device is disconnected, the thread waits for it to
 * reset, and discovery reconnects devices.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IPointerDevice;
import zalritia.dm.RFCommHub;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.connections.TouchRFDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.TouchRFFirmwareFileConfiguration;
import zalritia.dm.ui.FirmwareUpdateForm;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.properties.TouchRFFirmwareUpdatePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class TouchRFFirmwareUpdateThread extends Thread {
	private static final Logger logger = Logger.getLogger(TouchRFFirmwareUpdateThread.class.getName());

	/**
	 * Set by isValidHexFile once the user confirms and the read succeeds; updateDeviceFirmware
	 * passes it to the device IO unchanged.
	 */
	private char[] hexFileData = null;
	private TouchRFDeviceIO touchRFDeviceIO;
	private JDialog owner;
	private String deviceName;
	private TouchRFFirmwareFileConfiguration firmwareConfg;
	private IPointerDevice device;
	private TouchRFFirmwareUpdatePanel manualUpdate;
	private FirmwareUpdateForm autoUpdate;
	/**
	 * True only for the panel constructor and gates every progress-bar call, so the other
	 * constructors never call a panel method.
	 */
	private boolean isManualUpdate;
	private List<ITaskListener> listeners = new ArrayList<ITaskListener>();

	public TouchRFFirmwareUpdateThread(JDialog owner, IPointerDevice device,
			TouchRFFirmwareFileConfiguration firmwareConfg, String deviceName, FirmwareUpdateForm autoUpdate) {
		this(owner, device, firmwareConfg, deviceName);
		this.autoUpdate = autoUpdate;
		this.isManualUpdate = false;
	}

	public TouchRFFirmwareUpdateThread(JDialog owner, IPointerDevice device,
			TouchRFFirmwareFileConfiguration firmwareConfg, String deviceName, TouchRFFirmwareUpdatePanel manualUpdate) {
		this(owner, device, firmwareConfg, deviceName);
		this.isManualUpdate = true;
		this.manualUpdate = manualUpdate;
	}

	/**
	 * The device must be non-null and its getDeviceIO() must return a TouchRFDeviceIO, or the cast
	 * throws ClassCastException.
	 */
	public TouchRFFirmwareUpdateThread(JDialog owner, IPointerDevice device,
			TouchRFFirmwareFileConfiguration firmwareConfg, String deviceName) {
		this.owner = owner;
		this.deviceName = deviceName;
		this.device = device;
		this.touchRFDeviceIO = (TouchRFDeviceIO) device.getDeviceIO();
		this.firmwareConfg = firmwareConfg;
	}

	@Override
	public void run() {
		// The do/while(false) gives a block to break out of, so a cancelled or invalid file skips
		// the write but still reaches the completion event.
		do { // To enable break;
			if (!isValidHexFile(device)) {
				break;
			}
			if (device != null) {
				updateDeviceFirmware(device);

			} else {
				JOptionPane.showMessageDialog(owner, deviceName + " "
						+ DmResourceBundle.getString("BOOTLOADER_ERROR"), DmResourceBundle.getString("ERROR"),
						JOptionPane.ERROR_MESSAGE);
			}
		} while (false);
		// Fired on every path, including cancel and a failed write; listeners are then dropped.
		fireTaskCompleted();
		listeners.clear();
	}

	public boolean addTaskListener(ITaskListener listener) {
		return listeners.add(listener);
	}

	public boolean removeTaskListener(ITaskListener listener) {
		return listeners.remove(listener);
	}

	private synchronized void fireTaskCompleted() {
		TaskEvent evt = new TaskEvent(TaskEventState.TASK_COMPLETED);
		for (ITaskListener listener : listeners) {
			listener.taskPerformed(evt);
		}
	}

	/**
	 * Returns true only when the user confirms and the file yields a non-empty array that the
	 * configuration also reports valid; pressing Cancel or closing the dialog returns false with
	 * no read and no error dialog.
	 */
	private boolean isValidHexFile(IPointerDevice device) {
		boolean bRet = false;
		try {
			int selectedOption = JOptionPane.showConfirmDialog(owner,
					DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_1") + " " + deviceName
							+ DmResourceBundle.getString(("POINTER_DEVICE_FIRMWARE_2")),
					DmResourceBundle.getString("UPDATE"), JOptionPane.OK_CANCEL_OPTION);
			if (selectedOption != JOptionPane.CANCEL_OPTION && selectedOption != JOptionPane.CLOSED_OPTION) {
				if (isManualUpdate) {
					manualUpdate.setProgressBarVisible(true);
				}
				// Specify the UpdableDevice's firmware size
				int firmWareSize = TouchRFFirmwareUpdater.getFirmwareDataSize(device.getDeviceType());

				// Wireless touch devices given a firmware whose version starts with 4000951
				// use the TouchRF firmware data size.
				if (device.getDeviceType().isWirelessTouch()) {
					String version = firmwareConfg.getVersion();
					if (version.startsWith("4000951")) {
						firmWareSize = TouchRFFirmwareUpdater.getFirmwareDataSize(DeviceType.TOUCH_RF);
					}
				}
				// A null or empty result, or isValid() false afterwards, counts as an invalid
				// file.
				hexFileData = firmwareConfg.read(firmWareSize);
				if (hexFileData != null && hexFileData.length > 0 && firmwareConfg.isValid()) {
					bRet = true;
				} else {
					JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
							DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
				}
			}
		} finally {
			// Hides the bar on every exit, including an exception from read; updateDeviceFirmware
			// shows it again for the write.
			if (isManualUpdate) {
				manualUpdate.setProgressBarVisible(false);
			}
		}
		return bRet;
	}

	/**
	 * Input is stopped and discovery paused before the write; afterwards the device is
	 * disconnected and given TOUCHRF_RESET_DELAY (30000 ms) to reboot before the result dialog
	 * appears.
	 */
	private void updateDeviceFirmware(IPointerDevice device) {
		if (isManualUpdate) {
			manualUpdate.setProgressBarVisible(true);
		}
		stopDevice(device);
		DeviceDiscoveryService.setPauseDiscovery(true);
		try {
			SleepInhibitor.getInstance().start();
			logger.info("INFO: Ready to start the firmware update process.");

			// The result only picks which dialog is shown; the disconnect and reset wait happen
			// either way.
			boolean isUpdateSuccesful = touchRFDeviceIO.updateFirmware(hexFileData);

			disconnectDevice(device);
			waitForTheDeviceToReset();

			if (isManualUpdate) {
				manualUpdate.setProgressBarVisible(false);
			}

			if (isUpdateSuccesful) {
				JOptionPane.showMessageDialog(owner,
						DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_3") + " " + deviceName + " " + DmResourceBundle.getString(("POINTER_DEVICE_FIRMWARE_4")),
						DmResourceBundle.getString("UPDATE"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				logger.warning("WARN: Firmware update failed.");
				JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_1") + deviceName + " " + DmResourceBundle
								.getString("UPDATE_POINTER_DEVICE_ERR_3"), DmResourceBundle.getString("ERROR"),
						JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			// Runs even if the write throws: ends sleep inhibition, runs a discover-and-connect
			// pass while discovery is still paused, and only then resumes discovery.
			SleepInhibitor.getInstance().stop();
			DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
			DeviceDiscoveryService.setPauseDiscovery(false);
		}
	}

	/**
	 * A hub device is torn down through its hub: polling stops, the hub's input device disconnects
	 * and the hub leaves DeviceDiscoveryService; with no matching hub nothing is disconnected.
	 */
	private void disconnectDevice(IPointerDevice device) {
		if (device.getDeviceType().isRFCommHub()) {
			RFCommHub hub = DeviceDiscoveryService.findRfCommHub(device.getDeviceUrl());
			if (hub != null) {
				hub.stopPolling();
				hub.getInputDevice().disconnect();
				DeviceDiscoveryService.removeHub(hub);
			}
		} else {
			device.disconnect();
		}
	}

	private void waitForTheDeviceToReset() {
		try {
			logger.info("Reset delay=" + TouchRFFirmwareUpdater.TOUCHRF_RESET_DELAY);
			Thread.sleep(TouchRFFirmwareUpdater.TOUCHRF_RESET_DELAY);
		} catch (InterruptedException e) {
		}
	}

	private void startDevice(IPointerDevice device) {
		device.startProcessInputThread();
	}

	/**
	 * A hub is only paused here and a missing hub is skipped; other devices stop their input
	 * thread.
	 */
	private void stopDevice(IPointerDevice device) {
		if (device.getDeviceType().isRFCommHub()) {
			RFCommHub hub = DeviceDiscoveryService.findRfCommHub(device.getDeviceUrl());
			if (hub != null) {
				hub.setPaused(true);
			}
		} else {
			device.stopProcessInputThread();
		}
	}

}
