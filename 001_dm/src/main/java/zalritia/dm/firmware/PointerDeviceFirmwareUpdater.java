package zalritia.dm.firmware;

import zalritia.dm.IPointerDevice;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.logging.Logger;

/**
 * Updater for the devices on an RF-comm link (Mobi tablets, RF hubs, dual whiteboards and the
 * whiteboard's RFCOM module): writes the Intel HEX image through the device's RFCommDeviceIO.
 * Progress covers the bytes written plus an estimate for the reset wait.
 */
public class PointerDeviceFirmwareUpdater extends FirmwareUpdater {
	private static final Logger logger = Logger.getLogger(PointerDeviceFirmwareUpdater.class.getName());

	/** Largest image read from the hex file. */
	public static final int POINTER_FIRMWARE_DATA_SIZE = 131072;
	/** Revisions of the dual whiteboard's RFCOM module start with this part number. */
	public static final String DB_RFCOM_PART_NUMBER = "4000816";
	public static final int POINTER_RESET_DELAY = 15000;
	/** The IO itself waits for the RFCOM module after writing, so only a short wait follows. */
	public static final int DB_RFCOM_RESET_DELAY = 5000;
	private static final int ESTIMATED_WORK_DONE_PER_DELAY = 1024;
	/** Program Complete flag telling the dual whiteboard the image is for its RFCOM module. */
	private static final char RFCOM_COMPLETE = 'R';

	private RFCommDeviceIO rfCommDeviceIO;
	private DeviceType deviceType;
	private ProgressEvent totalProgressEvent;
	private char[] hexFileData = null;

	public PointerDeviceFirmwareUpdater(IPointerDevice device, FirmwareFileConfiguration fileConfiguration) {
		super(device, fileConfiguration);
		DeviceType type = device.getDeviceType();
		// Checked here, so an unsupported device or IO fails at construction instead of during
		// update.
		if (!(type.isMobi() || type.isRFCommHub() || type.isDualWhiteboard()) || !(device.getDeviceIO() instanceof RFCommDeviceIO)) {
			throw new IllegalArgumentException("Invalid device! Device is not updateable!");
		}
		rfCommDeviceIO = (RFCommDeviceIO) device.getDeviceIO();
		deviceType = type;
		// An image for the RFCOM module is sent with the 'R' flag and waits the shorter
		// DB_RFCOM_RESET_DELAY, whatever the device's own type.
		if (fileConfiguration.getVersion().startsWith(DB_RFCOM_PART_NUMBER)) {
			deviceType = DeviceType.DB_RFCOM;
		}
		// The estimate until the file is read: 131072 + 1024 * (15000 / 500) = 161792, or 131072 +
		// 1024 * 10 = 141312 for the RFCOM module.
		totalProgressEvent = new ProgressEvent(0, getEstimatedAmountOfWork(deviceType));
	}

	@Override
	public boolean update() {
		if (!fireStarted()) {
			return false;
		}
		boolean success = isValidHexFile();
		if (success) {
			totalProgressEvent = new ProgressEvent(0, getActualAmountOfWork());
			// While registered, the IO's write events become this updater's progress; it is
			// removed right after the write.
			rfCommDeviceIO.addProgressListeners(this);
			try {
				SleepInhibitor.getInstance().start();
				stopDevice();
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.FIRMWARE_WRITE, DmResourceBundle.getString("FIRMWARE_WRITE_STARTED")));
				logger.info("Sending firmware to " + getDeviceDisplayName());
				success = deviceType.isDBRFCom() ? rfCommDeviceIO.updateFirmware(hexFileData, RFCOM_COMPLETE) : rfCommDeviceIO.updateFirmware(hexFileData);
				rfCommDeviceIO.removeProgressListeners(this);
				// The device restarts after flashing.
				disconnect();
				// The reset wait and its progress follow only a successful write.
				if (success) {
					updateProgressWhenOnWait(true, getResetDelay(deviceType), totalProgressEvent);
				}
			} finally {
				SleepInhibitor.getInstance().stop();
			}
			fireUpdateEvent(success);
		}
		// Drops the image. After this, getActualAmountOfWork counts only the reset wait.
		hexFileData = null;
		return success;
	}

	/** Each write event of the IO carries the bytes written so far out of the image size. */
	@Override
	public void progressChanged(ProgressEvent evt) {
		// The write fills the progress up to the image size. The 30 reset steps of 1024 then cover
		// the remaining 30720 of the total.
		totalProgressEvent.setWorkDone(evt.getWorkDone());
		fireFirmwareProgressChanged(totalProgressEvent);
	}

	@Override
	public int getActualAmountOfWork() {
		int dataSize = hexFileData == null ? 0 : hexFileData.length;
		return dataSize + getEstimatedTotalWorkDoneForReset(deviceType);
	}

	public static int getEstimatedAmountOfWork(DeviceType deviceType) {
		return POINTER_FIRMWARE_DATA_SIZE + getEstimatedTotalWorkDoneForReset(deviceType);
	}

	@Override
	public int getEstimatedWorkDonePerDelay() {
		return ESTIMATED_WORK_DONE_PER_DELAY;
	}

	private static int getEstimatedTotalWorkDoneForReset(DeviceType deviceType) {
		return ESTIMATED_WORK_DONE_PER_DELAY * (getResetDelay(deviceType) / WAIT_PROGRESS_PERIOD_MS);
	}

	private static int getResetDelay(DeviceType deviceType) {
		return deviceType.isDBRFCom() ? DB_RFCOM_RESET_DELAY : POINTER_RESET_DELAY;
	}

	private boolean isValidHexFile() {
		fireValidationPerformed(new FirmwareEvent(FirmwareEventType.STARTED, DmResourceBundle.getString("FIRMWARE_VALIDATION_STARTED")));
		// Reads at most POINTER_FIRMWARE_DATA_SIZE.
		hexFileData = (char[]) getFirmwareFileConfiguration().read(POINTER_FIRMWARE_DATA_SIZE);
		// A null or empty image fails whatever isValid says.
		boolean valid = hexFileData != null && hexFileData.length > 0 && getFirmwareFileConfiguration().isValid();
		fireValidationEvent(valid);
		return valid;
	}
}
