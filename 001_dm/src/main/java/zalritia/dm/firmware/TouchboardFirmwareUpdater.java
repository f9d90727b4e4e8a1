/*
 * Updates a TouchBoard's firmware. It reads and validates the image, stops the device and, unless
 * it already runs its bootloader, switches it to DFU mode and polls discovery until the bootloader
 * appears. It then writes the image through the bootloader's IO while forwarding progress, returns
 * the board to application mode and polls until it comes back. Events report each step to the
 * listeners, and an optional panel's progress bar follows the IO's own percentage. Sleep
 * inhibition and paused discovery cover the whole update and are undone in the finally block.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.connections.TouchboardDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.TouchboardFirmwareFileConfiguration;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.properties.TouchboardFirmwareUpdatePanel;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Updater for the TouchBoard: switches the board to its DFU bootloader, writes the DfuSe image
 * through the bootloader's TouchboardDeviceIO, switches it back to the application and waits for
 * the board to come back.
 */
public class TouchboardFirmwareUpdater extends FirmwareUpdater {
	private static final Logger logger = Logger.getLogger(TouchboardFirmwareUpdater.class.getName());
	/**
	 * The polling budget of findDevice, with a one-second sleep after each unsuccessful discovery
	 * pass.
	 */
	private static final int FIND_DEVICE_TIMEOUT_MS = 120000;
	private static final int ESTIMATED_WORK_DONE_PER_DELAY = 1024;

	/**
	 * The two-argument constructor leaves this and updatePanel null; then no error dialog is shown
	 * and no panel progress is set.
	 */
	private JDialog owner;
	private TouchboardFirmwareUpdatePanel updatePanel;
	/**
	 * Built anew by each update once validation passes; it is null before then, which
	 * getActualAmountOfWork reports as 0.
	 */
	private ProgressEvent totalProgressEvent;

	public TouchboardFirmwareUpdater(IPointerDevice device, FirmwareFileConfiguration firmwareFileConfiguration) {
		this(null, null, device, firmwareFileConfiguration);
	}

	public TouchboardFirmwareUpdater(JDialog owner, TouchboardFirmwareUpdatePanel updatePanel, IPointerDevice device,
			FirmwareFileConfiguration firmwareFileConfiguration) {
		super(device, firmwareFileConfiguration);
		this.owner = owner;
		this.updatePanel = updatePanel;
	}

	@Override
	public boolean update() {
		// If fireStarted in the base class returns false, the update stops before any validation
		// event.
		if (!fireStarted()) {
			return false;
		}
		byte[] image = (byte[]) getFirmwareFileConfiguration().read(0);
		// Because of the short-circuit, a null image fails without isValid being called.
		boolean success = image != null && getFirmwareFileConfiguration().isValid();
		fireValidationEvent(success);
		if (!success) {
			if (owner != null) {
				JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
						DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		// The total is twice the image length less 8, so a 1032-byte image gives (1032 - 8) * 2 =
		// 2048.
		totalProgressEvent = new ProgressEvent(0, getEstimatedAmountOfWork(image.length - 8));
		IPointerDevice dfuDevice = null;
		try {
			SleepInhibitor.getInstance().start();
			DeviceDiscoveryService.setPauseDiscovery(true);
			stopDevice();
			// When the device already is the bootloader, no mode change is requested and no
			// BOOTLOADER_REQUEST event fires.
			if (getDevice().getDeviceType().isTouchboardDfu()) {
				// Already in the bootloader.
				dfuDevice = (IPointerDevice) getDevice();
			} else {
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.BOOTLOADER_REQUEST, DmResourceBundle.getString("BOOTLOADER_REQUESTED")));
				((TouchboardDeviceIO) getDevice().getDeviceIO()).changeToDfuMode();
				// Returns null after two minutes or on interrupt, which leads to
				// BOOTLOADER_NOT_FOUND and a failed update.
				dfuDevice = findDevice(DeviceType.TOUCHBOARD_DFU);
			}
			if (dfuDevice == null) {
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.BOOTLOADER_NOT_FOUND, DmResourceBundle.getString("BOOTLOADER_NOT_FOUND")));
				success = false;
			} else {
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.BOOTLOADER_FOUND, DmResourceBundle.getString("BOOTLOADER_FOUND")));
				TouchboardDeviceIO dfuIO = (TouchboardDeviceIO) dfuDevice.getDeviceIO();
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.FIRMWARE_WRITE, DmResourceBundle.getString("FIRMWARE_WRITE_STARTED")));
				dfuIO.addProgressListeners(this);
				success = dfuIO.updateFirmware(image);
				dfuIO.removeProgressListeners(this);
				// Each later step runs only if the earlier one succeeded. A failed write skips
				// changeToAppMode and the search for the restarted board, though WAIT_RESET is
				// still fired.
				success = success && dfuIO.changeToAppMode();
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.WAIT_RESET, DmResourceBundle.getString("WAIT_DEVICE_RESET")));
				success = success && findDevice(DeviceType.TOUCHBOARD) != null;
			}
		} finally {
			// Runs on every exit, including exceptions. The bootloader entry is then removed from
			// the device list; when the update began in DFU mode, that entry is the updated device
			// itself.
			DeviceDiscoveryService.setPauseDiscovery(false);
			if (dfuDevice != null) {
				InputDeviceListModel.getInstance().removeElement(dfuDevice);
			}
			SleepInhibitor.getInstance().stop();
		}
		fireUpdateEvent(success);
		return success;
	}

	/** Discovers devices until a connected one of the type shows up, for at most two minutes. */
	private IPointerDevice findDevice(DeviceType type) {
		long start = System.currentTimeMillis();
		// Each pass runs a full discovery, then scans the pointer devices for a connected one of
		// the type, and the first match is returned.
		while (System.currentTimeMillis() - start < FIND_DEVICE_TIMEOUT_MS) {
			DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
			for (IDevice device : InputDeviceListModel.getInstance().getPointerDeviceList()) {
				if (device.getDeviceType() == type && device.isConnected()) {
					return (IPointerDevice) device;
				}
			}
			logger.info("Waiting for " + type);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and ends the search with null instead
				// of sleeping again.
				Thread.currentThread().interrupt();
				break;
			}
		}
		return null;
	}

	/** The IO reports its work out of twice the image size (address pass and data pass). */
	@Override
	public void progressChanged(ProgressEvent progressEvent) {
		// Only the work done is copied, so the total keeps the estimate set in update.
		totalProgressEvent.setWorkDone(progressEvent.getWorkDone());
		fireFirmwareProgressChanged(totalProgressEvent);
		// The panel's percent uses the IO's own totals and is skipped when the total is zero; 512
		// of 2048 gives 25.
		if (updatePanel != null && progressEvent.getTotalWork() > 0) {
			updatePanel.setProgressBarValue((int) ((double) progressEvent.getWorkDone() / progressEvent.getTotalWork() * 100.0));
		}
	}

	public static int getEstimatedAmountOfWork(int imageSize) {
		return imageSize * 2;
	}

	@Override
	public int getActualAmountOfWork() {
		return totalProgressEvent == null ? 0 : totalProgressEvent.getTotalWork();
	}

	@Override
	public int getEstimatedWorkDonePerDelay() {
		return ESTIMATED_WORK_DONE_PER_DELAY;
	}
}
