package zalritia.dm.firmware;

import zalritia.dm.SleepInhibitor;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.FirmwareEventType;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.gen2.Gen2HubFirmwareFileConfiguration;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Updater for the serial Gen2 RF receiver stick: checks every Intel HEX record of the firmware
 * file, then sends the records one text line at a time (each ended by a carriage return) over the
 * receiver's serial link, pacing the lines so the bootloader can program each one.
 */
public class Gen2HubFirmwareUpdater extends FirmwareUpdater {
	private static final Logger logger = Logger.getLogger(Gen2HubFirmwareUpdater.class.getName());
	/** A Gen2 hub image is about 32 KB of data, about 90 KB of hex text. */
	private static final int ESTIMATED_HEX_TEXT_SIZE = 90000;
	/**
	 * Pause after each line so the bootloader can program it before the next one arrives.
	 */
	private static final int LINE_DELAY_MS = 20;
	private static final int RESET_DELAY = 5000;
	private static final int ESTIMATED_WORK_DONE_PER_DELAY = 512;

	private List<String> records = new ArrayList<String>();
	private ProgressEvent totalProgressEvent;

	public Gen2HubFirmwareUpdater(SrsDevice device, Gen2HubFirmwareFileConfiguration firmwareFileConfiguration) {
		super(device, firmwareFileConfiguration);
		// Until the file is read, the total is the estimate: 90000 + 512 * (5000 / 500) = 95120.
		totalProgressEvent = new ProgressEvent(0, getEstimatedAmountOfWork(device.getDeviceType()));
	}

	@Override
	public boolean update() {
		if (!fireStarted()) {
			return false;
		}
		// Validation comes before stopDevice, so a bad file leaves the device running and fires no
		// update event.
		boolean success = readRecords();
		if (success) {
			// Replaced by the real total once the records are known.
			totalProgressEvent = new ProgressEvent(0, getActualAmountOfWork());
			try {
				SleepInhibitor.getInstance().start();
				stopDevice();
				fireUpdatePerformed(new FirmwareEvent(FirmwareEventType.FIRMWARE_WRITE, DmResourceBundle.getString("FIRMWARE_WRITE_STARTED")));
				for (String record : records) {
					// US-ASCII gives one byte per character, so the work added per line matches
					// the record length + 1 counted in getActualAmountOfWork.
					byte[] line = (record + "\r").getBytes(StandardCharsets.US_ASCII);
					getDevice().getDeviceIO().sendMessage(line);
					totalProgressEvent.addWorkDone(line.length);
					fireFirmwareProgressChanged(totalProgressEvent);
					Thread.sleep(LINE_DELAY_MS);
				}
				logger.info(records.size() + " firmware records sent to " + getDeviceDisplayName());
				// Disconnects before waiting out the device's reset.
				disconnect();
				updateProgressWhenOnWait(true, getResetDelay(), totalProgressEvent);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				success = false;
			} finally {
				// Runs on interruption too, so the sleep inhibitor is always released.
				SleepInhibitor.getInstance().stop();
			}
			fireUpdateEvent(success);
		}
		return success;
	}

	/** Reads the firmware file's records; true only if every record and checksum is valid and it ends with an end-of-file record. */
	private boolean readRecords() {
		fireValidationPerformed(new FirmwareEvent(FirmwareEventType.STARTED, DmResourceBundle.getString("FIRMWARE_VALIDATION_STARTED")));
		records.clear();
		boolean valid = false;
		try {
			FirmwareRecord record = new FirmwareRecord();
			for (String line : Files.readAllLines(Paths.get(getFirmwareFileConfiguration().getFilePath()), StandardCharsets.US_ASCII)) {
				// Trimming drops the carriage return of CRLF files and stray spaces; blank lines
				// are skipped.
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				FirmwareRecordParser.getInstance().parse(line, record);
				if (!record.isValidRecord() || !record.isValidChecksum()) {
					logger.warning("Invalid firmware record: " + line);
					valid = false;
					break;
				}
				records.add(line);
				// Follows the last record read, so the file passes only if its last non-blank line
				// is an end-of-file record. An empty file stays invalid.
				valid = record.isEndOfFile();
			}
		} catch (IOException e) {
			logger.warning(e.toString());
			valid = false;
		}
		fireValidationEvent(valid);
		return valid;
	}

	protected int getResetDelay() {
		return RESET_DELAY;
	}

	public static int getEstimatedAmountOfWork(DeviceType deviceType) {
		return estimateWork(RESET_DELAY);
	}

	/** Estimated hex text plus the reset wait of resetDelay ms. */
	protected static int estimateWork(int resetDelay) {
		// For the wedge: 90000 + 512 * (10000 / 500) = 100240.
		return ESTIMATED_HEX_TEXT_SIZE + ESTIMATED_WORK_DONE_PER_DELAY * (resetDelay / WAIT_PROGRESS_PERIOD_MS);
	}

	@Override
	public int getActualAmountOfWork() {
		int size = 0;
		for (String record : records) {
			// The + 1 counts the carriage return each line is sent with.
			size += record.length() + 1;
		}
		return size + ESTIMATED_WORK_DONE_PER_DELAY * (getResetDelay() / WAIT_PROGRESS_PERIOD_MS);
	}

	@Override
	public int getEstimatedWorkDonePerDelay() {
		return ESTIMATED_WORK_DONE_PER_DELAY;
	}
}
