/*
 * Drives a firmware update for wireless touch devices through the FirmwareUpdater base class:
 * update validates the file, writes it through the device's TouchRFDeviceIO and fires validation,
 * progress and result events. Progress is counted in work units, 32 per IO progress callback plus
 * an estimate for the reset wait, so one total covers both phases. The updater registers itself as
 * a progress listener on the IO when constructed and removes itself after a write.
 */
package zalritia.dm.firmware;

import zalritia.dm.IPointerDevice;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.connections.TouchRFDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.logging.Logger;

public class TouchRFFirmwareUpdater extends FirmwareUpdater{

	public static final int TOUCHRF_FIRMWARE_DATA_SIZE = 524272; // Size of the data to send from the firmware hex file
	private ProgressEvent totalProgressEvent = null;
	private TouchRFDeviceIO touchRFDeviceIO;
	private char[] hexFileData = null;
	DeviceType deviceType;


	/**
	 * Reset estimate: 30000 / 500 = 60 ticks of 1262 units gives 75720, so the planned total is
	 * 524272 + 75720 = 599992.
	 */
	private static final int ESTIMATED_WORK_DONE_ON_TOUCHRF_PER_DELAY = 1262;
	private static final int PACKET_SIZE_PER_SEND = 32;
	public static final int TOUCHRF_RESET_DELAY = 30000;
	/**
	 * Static, so shared by all instances, and rewritten by recomputeResetDelay on every estimate;
	 * 0 until the first one.
	 */
	private static int POINTER_NUM_OF_PROGRESS_EVENT_TRIGGERED_FROM_RESET;
	private static final Logger logger = Logger.getLogger(PointerDeviceFirmwareUpdater.class.getName());


	/**
	 * Only wireless touch devices are accepted, otherwise IllegalArgumentException. A version
	 * starting with 4000951 makes sizing use TOUCH_RF, and the progress total is fixed here before
	 * any file is read.
	 */
	public TouchRFFirmwareUpdater(IPointerDevice device, FirmwareFileConfiguration fileConfiguration) {
		super(device, fileConfiguration);
		if(isUpdateableDevice(device)){
			touchRFDeviceIO = (TouchRFDeviceIO) device.getDeviceIO();
			this.deviceType = device.getDeviceType();
			
			String version = fileConfiguration.getVersion();
			if (version.startsWith("4000951")) {
				deviceType = DeviceType.TOUCH_RF;
			}

			totalProgressEvent = new ProgressEvent(0, getEstimatedAmountOfWork(deviceType));
			if(touchRFDeviceIO != null)
				touchRFDeviceIO.addProgressListeners(this);
		}else{
			throw new IllegalArgumentException("Invalid device! Device is not updateable!");
		}
	}

	/**
	 * hexFileData is cleared on every return, so each call rereads the file; if validation fails
	 * nothing is written and no update result event is fired.
	 */
	@Override
	public boolean update() {
		boolean bRet = false;
		fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.STARTED, DmResourceBundle.getString("FIRMWARE_UPDATE_STARTED")));
		bRet = isValidHexFile();
		// The process will terminate if the given firmware file is not valid.
		if (bRet) {
			bRet = updateFirmware();
			if(touchRFDeviceIO != null)
				touchRFDeviceIO.removeProgressListeners(this);
			fireUpdateEvent(bRet);
		}
		
		hexFileData = null;
		return bRet;
	}

	/**
	 * Ignores the event's values and counts each callback as one 32-unit packet.
	 */
	public void progressChanged(ProgressEvent evt) {
		totalProgressEvent.addWorkDone(PACKET_SIZE_PER_SEND);
		fireFirmwareProgressChanged(totalProgressEvent);
	}

	/**
	 * Uses the real hex length once read (0 before), so it can differ from the 524272 units
	 * assumed by getEstimatedAmountOfWork.
	 */
	@Override
	public int getActualAmountOfWork() {
		int totalDataToTransfer = 0;

		if(hexFileData != null)
			totalDataToTransfer = hexFileData.length;

		return totalDataToTransfer + getEstimatedTotalWorkDoneForReset(deviceType);
	}

	public static int getEstimatedAmountOfWork(DeviceType deviceType) {
		return TOUCHRF_FIRMWARE_DATA_SIZE + getEstimatedTotalWorkDoneForReset(deviceType);
	}

	@Override
	public int getEstimatedWorkDonePerDelay() {
		return getEstimatedWorkDonePerDelay(deviceType);
	}

	@Override
	public void disconnect() {
		getDevice().disconnect();
	}

	private static int getEstimatedTotalWorkDoneForReset(DeviceType deviceType) {
		recomputeResetDelay(deviceType);
		return getEstimatedWorkDonePerDelay(deviceType) * POINTER_NUM_OF_PROGRESS_EVENT_TRIGGERED_FROM_RESET;
	}

	private static void recomputeResetDelay(DeviceType deviceType) {
		POINTER_NUM_OF_PROGRESS_EVENT_TRIGGERED_FROM_RESET = getResetDelay(deviceType) / 500;
	}

	private static int getResetDelay(DeviceType deviceType) {
		return TOUCHRF_RESET_DELAY;
	}

	private static int getEstimatedWorkDonePerDelay(DeviceType deviceType) {
		return ESTIMATED_WORK_DONE_ON_TOUCHRF_PER_DELAY;
	}

	private boolean isUpdateableDevice(IPointerDevice device) {
		boolean bIsUpdatable = device.getDeviceType().isWirelessTouch();
		return bIsUpdatable;
	}

	/**
	 * Fires a validation start event, reads at the size for deviceType and fires the result.
	 */
	private boolean isValidHexFile() {
		boolean bRet = false;
		int firmWareSize = 0;

		fireValidationPerformed(new FirmwareEvent(FirmwareEventType.STARTED, DmResourceBundle.getString("FIRMWARE_VALIDATION_STARTED")));
		firmWareSize = getFirmwareSize();
		hexFileData = (char[]) getFirmwareFileConfiguration().read(firmWareSize);

		if (hexFileData != null && hexFileData.length > 0 && getFirmwareFileConfiguration().isValid()) {
			bRet = true;
		}

		fireValidationEvent(bRet);
		return bRet;
	}

	private int getFirmwareSize() {
		return getFirmwareDataSize(deviceType);
	}

	public static int getFirmwareDataSize(DeviceType deviceType) {
		return TOUCHRF_FIRMWARE_DATA_SIZE;
	}

	/**
	 * Sleep is inhibited, the device stopped, data sent (false without an IO), the device
	 * disconnected, then progress advanced across the 30000 ms reset wait; inhibition ends even if
	 * a step throws.
	 */
	private boolean updateFirmware() {
		boolean bRet = false;
			try {
				bRet = false;
				SleepInhibitor.getInstance().start();
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.FIRMWARE_WRITE, DmResourceBundle.getString("FIRMWARE_WRITE_STARTED")));

				long s = System.currentTimeMillis();
				stopDevice();
				logger.info("Sending firmware to the device.");
				bRet = touchRFDeviceIO != null && touchRFDeviceIO.updateFirmware(hexFileData);
				disconnect();

				System.out.println("update: " + (System.currentTimeMillis() - s));

				updateProgressWhenOnWait(true, getResetDelay(getDevice().getDeviceType()), totalProgressEvent);
			} finally {
				SleepInhibitor.getInstance().stop();
			}
		return bRet;
	}


}
