package zalritia.dm.firmware;

import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.gen3.Gen3HubFirmwareConfiguration;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.SleepInhibitor;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Updater for the Pulse (Gen3) receiver: puts the hub into its bootloader and sends the firmware
 * as acknowledged directives through the receiver's IO. The receiver keeps reading its input
 * meanwhile, since that is where the acknowledgements arrive.
 */
public class PulseFirmwareUpdater extends FirmwareUpdater {
	private static final Logger logger = Logger.getLogger(PulseFirmwareUpdater.class.getName());
	/** Each directive is a 65-byte frame; an image is about 2048 of them. */
	private static final int ESTIMATED_DIRECTIVE_WORK = 2048 * 65;
	/** How long (in ACK waits) each firmware directive waits for its acknowledgement. */
	private static final int LINE_ACK_WAIT = 1000;
	private static final int RESET_DELAY = 10000;
	private static final int ESTIMATED_WORK_DONE_PER_DELAY = 1024;

	/**
	 * Set at construction: 2048 * 65 + 1024 * (10000 / 500) = 133120 + 20480 = 153600.
	 */
	private ProgressEvent totalProgressEvent = new ProgressEvent(0, getEstimatedAmountOfWork());
	/** The receivers' own firmware file form; it is sent by the IO, so the base holds no file. */
	private Gen3HubFirmwareConfiguration hubFirmware;

	public PulseFirmwareUpdater(ISrsDevice device, Gen3HubFirmwareConfiguration hubFirmware) {
		// The base holds null, so getFirmwareFileConfiguration() gives null for this updater.
		super(device, null);
		this.hubFirmware = hubFirmware;
	}

	protected ISrsDeviceIO getSrsDeviceIO() {
		return (ISrsDeviceIO) getDevice().getDeviceIO();
	}

	@Override
	public boolean update() {
		if (!fireStarted()) {
			return false;
		}
		// The validation events are fired here rather than in isValidHexFile, so its early returns
		// still end in a FAILED validation event.
		fireValidationPerformed(new FirmwareEvent(FirmwareEventType.STARTED, DmResourceBundle.getString("FIRMWARE_VALIDATION_STARTED")));
		boolean success = isValidHexFile();
		fireValidationEvent(success);
		if (!success) {
			return false;
		}
		ISrsDeviceIO io = getSrsDeviceIO();
		try {
			SleepInhibitor.getInstance().start();
			// A receiver already in its bootloader skips the request.
			if (!getDevice().getDeviceType().isBootloader()) {
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.BOOTLOADER_REQUEST, DmResourceBundle.getString("BOOTLOADER_REQUESTED")));
				if (!io.requestHubBootloaderMode()) {
					fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.BOOTLOADER_REQUEST_FAILED, DmResourceBundle.getString("BOOTLOADER_ERROR")));
					// The finally block still releases the sleep inhibitor on this early return.
					fireUpdateEvent(false);
					return false;
				}
			}
			fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.FIRMWARE_WRITE, DmResourceBundle.getString("FIRMWARE_WRITE_STARTED")));
			// stopDevice is not called: the acknowledgements arrive on the device's input.
			io.addProgressListeners(this);
			try {
				success = io.startBaseFirmwareUpdate(hubFirmware, LINE_ACK_WAIT);
			} finally {
				// The listener is removed even if the write throws.
				io.removeProgressListeners(this);
			}
			logger.info("Firmware sent to " + getDeviceDisplayName() + ": " + success);
			// The receiver restarts with its new firmware.
			disconnect();
			if (success) {
				updateProgressWhenOnWait(true, RESET_DELAY, totalProgressEvent);
			}
		} finally {
			SleepInhibitor.getInstance().stop();
		}
		fireUpdateEvent(success);
		return success;
	}

	/** True if the file has records, each valid with a good checksum, up to an end-of-file record. */
	private boolean isValidHexFile() {
		if (hubFirmware == null || hubFirmware.getData() == null) {
			return false;
		}
		FirmwareRecord record = new FirmwareRecord();
		// Splits on LF or CRLF; trim then drops any other surrounding whitespace.
		for (String line : new String(hubFirmware.getData(), StandardCharsets.US_ASCII).split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0) {
				FirmwareRecordParser.getInstance().parse(line, record);
				if (!record.isValidRecord() || !record.isValidChecksum()) {
					logger.warning("Invalid firmware record: " + line);
					return false;
				}
				// Lines after the first end-of-file record are not checked. Data with no such
				// record gives false.
				if (record.isEndOfFile()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The IO counts directive bytes sent out of all it has to send; the reset wait follows. */
	@Override
	public void progressChanged(ProgressEvent evt) {
		// The total is rebuilt from the IO's figure on each event, with the 20 reset steps of 1024
		// (20480) added on top.
		totalProgressEvent.setTotalWork(evt.getTotalWork() + getEstimatedTotalWorkDoneForReset());
		totalProgressEvent.setWorkDone(evt.getWorkDone());
		fireFirmwareProgressChanged(totalProgressEvent);
	}

	public static int getEstimatedAmountOfWork() {
		return ESTIMATED_DIRECTIVE_WORK + getEstimatedTotalWorkDoneForReset();
	}

	private static int getEstimatedTotalWorkDoneForReset() {
		return ESTIMATED_WORK_DONE_PER_DELAY * (RESET_DELAY / WAIT_PROGRESS_PERIOD_MS);
	}

	@Override
	public int getActualAmountOfWork() {
		// The construction estimate until the IO's first progress event, then the IO's total plus
		// the reset wait.
		return totalProgressEvent.getTotalWork();
	}

	@Override
	public int getEstimatedWorkDonePerDelay() {
		return ESTIMATED_WORK_DONE_PER_DELAY;
	}
}
