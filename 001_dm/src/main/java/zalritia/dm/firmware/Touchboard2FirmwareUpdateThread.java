/*
 * Runs a two-stage Touchboard firmware update on its own thread: the device is switched to DFU
 * mode, discovery is polled until a connected DFU device appears, each image is written to it, it
 * is switched back to application mode and discovery is polled again for the restarted board.
 * Status goes out as FirmwareEvents through the updater's listeners, while progress listeners sit
 * on the DFU device's IO only during the writes. touchboardIO is replaced by the IO of whatever
 * findDevice last found, so the writes go to the DFU device. Task listeners get one completed or
 * failed event, then are cleared.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.connections.Touchboard2DeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.Touchboard2FirmwareFileConfiguration;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class Touchboard2FirmwareUpdateThread extends Thread {

	private static final Logger logger = Logger.getLogger(Touchboard2FirmwareUpdateThread.class.getName());

	private JDialog owner;
	private String deviceName;
	private Touchboard2DeviceIO touchboardIO;

	private IPointerDevice device;
	private IPointerDevice dfuDevice;
	private Touchboard2FirmwareUpdater updater;

	private Touchboard2FirmwareFileConfiguration firmwareConfg;
	private List<ITaskListener> listeners = new ArrayList<ITaskListener>();
	/**
	 * Attached to the DFU device's IO by findDevice and removed by updateFirmware after writing.
	 */
	private List<IProgressListener> plisteners = new ArrayList<IProgressListener>();

	public Touchboard2FirmwareUpdateThread(JDialog owner, Touchboard2FirmwareUpdater updater, IPointerDevice device,
			Touchboard2FirmwareFileConfiguration firmwareConfg) {
		this.owner = owner;
		this.updater = updater;
		this.deviceName = device.getDisplayName();
		this.device = device;
		this.touchboardIO = (Touchboard2DeviceIO) device.getDeviceIO();
		this.firmwareConfg = firmwareConfg;
	}

	/**
	 * A null listener is ignored and reported as not added; the other add and remove methods
	 * follow the same rule.
	 */
	public boolean addTaskListener(ITaskListener listener) {
		boolean isAdded = false;
		if (listener != null)
			isAdded = listeners.add(listener);
		return isAdded;
	}

	public boolean addProgessListener(IProgressListener listener) {
		boolean isAdded = false;
		if (listener != null)
			isAdded = plisteners.add(listener);
		return isAdded;
	}

	public boolean removeTaskListener(ITaskListener listener) {
		boolean isRemoved = false;
		if (listener != null)
			isRemoved = listeners.remove(listener);
		return isRemoved;
	}

	public boolean removeProgessListener(IProgressListener listener) {
		boolean isRemoved = false;
		if (listener != null)
			isRemoved = plisteners.remove(listener);
		return isRemoved;
	}
	
	/**
	 * Routes status events to the updater's listeners, not this thread's task listeners.
	 */
	private void fireTask(FirmwareEvent evt) {
		updater.fireUpdatePerformed(evt);
	}

	@Override
	public void run() {
		boolean isSuccessful = false;
		do {
			try {
				if (this.touchboardIO != null) {
					
					// This one object is reused for later stages by changing its type and message,
					// so a listener that keeps it sees it change.
					FirmwareEvent evt = new FirmwareEvent(
							FirmwareEventType.BOOTLOADER_REQUEST,
							DmResourceBundle.getString("BOOTLOADER_REQUESTED"));

					fireTask(evt);

					DeviceDiscoveryService.setPauseDiscovery(true);
					this.touchboardIO.changeToDfuMode();
					
					DeviceManagerTray.INSTANCE.setEnabledBaloonMessages(false);
					this.dfuDevice = (IPointerDevice) findDevice(DeviceType.TOUCHBOARD_DFU);

					if (dfuDevice != null) {
						evt.setType(FirmwareEventType.BOOTLOADER_FOUND);
						evt.setMessage(DmResourceBundle
								.getString("BOOTLOADER_FOUND"));

						fireTask(evt);
						logger.config("beginning firmware update");
						boolean imagesWritten = updateFirmware();

						// Each search can take up to 120 s and the 78 model is tried first, so a
						// board that never returns costs about four minutes.
						IPointerDevice dev = (IPointerDevice) findDevice(DeviceType.TOUCHBOARD_PLUS_78);
						if (dev == null) {
							dev = (IPointerDevice) findDevice(DeviceType.TOUCHBOARD_PLUS_88);
						}

						if (dev == null) {
							evt.setType(FirmwareEventType.WAIT_RESET);
							evt.setMessage(Touchboard2FirmwareUpdater
									.replaceNameKeyWithActualName(
											updater,
											DmResourceBundle
													.getString("UPDATE_BASE_ERR_1")));
							fireTask(evt);
						} else {
							logger.info("Found TouchboardDeviceIO afterUpgrade update");
							// Success depends on the image writes and the device coming back, not on
							// the result of changeToAppMode.
							isSuccessful = imagesWritten;
						}
					} else {
					  evt.setType(FirmwareEventType.BOOTLOADER_NOT_FOUND);
						evt.setMessage(DmResourceBundle.getString("BOOTLOADER_NOT_FOUND"));
						fireTask(evt);
					}
				}else{
					 fireTask(new FirmwareEvent(
								FirmwareEventType.FAILED,
								String.format(
										DmResourceBundle.getString("FIRMWARE_UPDATE_FAILED"),
										updater.getDeviceDisplayName())));
				}
			} catch (Exception e) {
				// Any exception leaves isSuccessful false, so listeners get the failed event.
				e.printStackTrace();
			} finally {
				// Runs on every path: balloon messages and discovery are restored, the DFU entry
				// is removed from the device list and sleep inhibition ends.
				DeviceManagerTray.INSTANCE.setEnabledBaloonMessages(true);
				
				DeviceDiscoveryService.setPauseDiscovery(false);
				InputDeviceListModel.getInstance().removeElement(dfuDevice);
				SleepInhibitor.getInstance().stop();
			}
		} while (false);

		if (isSuccessful)
			fireTaskCompleted();
		else
			fireTaskFailed();
		listeners.clear();
	}

	/**
	 * Polls for up to 120000 ms, each attempt running a discover-and-connect pass and scanning for
	 * a connected device of the wanted type, with 1000 ms sleeps between misses; a device found on
	 * the third attempt returns after two sleeps. A DFU match also records dfuDevice and attaches
	 * the progress listeners; null means timeout.
	 */
	private IPointerDevice findDevice(DeviceType expectedFoundDevice) {
		IPointerDevice pDevice = null;
		long then = System.currentTimeMillis();
		int attempt = 0;
		while ((pDevice == null)
				&& (System.currentTimeMillis() - then < 120000)) {
			logger.info("Attempting to find device " + expectedFoundDevice
					+ " (attempt #" + (++attempt) + ")");
			DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();

			for (IDevice iDevice : InputDeviceListModel.getInstance()
					.getPointerDeviceList()) {

				if ((iDevice.getDeviceType() == expectedFoundDevice)
						&& iDevice.isConnected()) {
					pDevice = (IPointerDevice) iDevice;
					this.touchboardIO = (Touchboard2DeviceIO) pDevice
							.getDeviceIO();
					if(expectedFoundDevice == DeviceType.TOUCHBOARD_DFU){
						this.dfuDevice = pDevice;
						for (IProgressListener progressListener : plisteners) {
							this.touchboardIO.addProgressListeners(progressListener);	
						}					
					}
					logger.config("DFU Device found");

					break;
				}
			}

			if (pDevice == null) {
				sleep(1000);
			}

		}

		return pDevice;
	}

	/**
	 * An interrupt ends the sleep early and is only printed.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	private boolean updateFirmware() {
		boolean bRet = false;
		try {
			SleepInhibitor.getInstance().start();
			long s = System.currentTimeMillis();
			FirmwareEvent evt = new FirmwareEvent(FirmwareEventType.FIRMWARE_WRITE, DmResourceBundle.getString("FIRMWARE_WRITE_STARTED"));
			fireTask(evt);


			System.out.println("update: " + (System.currentTimeMillis() - s));

			boolean written = true;
			// Every image is written even after one fails; the result is true only if all succeed,
			// and stays true with no images.
			for (byte[] bagOfBytes : this.firmwareConfg.getImages()) {
				if (!this.touchboardIO.updateFirmware(bagOfBytes))
					written = false;
			}

			for (IProgressListener progressListener : plisteners) {
				touchboardIO.removeProgressListeners(progressListener);
			}

			 // Its return value is not used; bRet reflects only the image writes.
			 this.touchboardIO.changeToAppMode();
			 bRet = written;
			 evt = new FirmwareEvent(FirmwareEventType.WAIT_RESET, DmResourceBundle.getString("WAIT_DEVICE_RESET"));
			 fireTask(evt);
		} finally{
			SleepInhibitor.getInstance().stop();
		}
		return bRet;
	}

	private synchronized void fireTaskCompleted() {
		TaskEvent evt = new TaskEvent(TaskEventState.TASK_COMPLETED);
		for (ITaskListener listener : listeners) {
			listener.taskPerformed(evt);
		}
	}

	private synchronized void fireTaskFailed() {
		TaskEvent evt = new TaskEvent(TaskEventState.TASK_UNKNOWN);
		for (ITaskListener listener : listeners) {
			listener.taskPerformed(evt);
		}
	}

}
