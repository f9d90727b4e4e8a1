/*
 * Reuses the firmware update panel for keypad firmware sent through a receiver. The chooser
 * accepts .hex files. runUpdate masks the receiver's keys, then starts the keypad firmware update
 * with the strings file when one exists and with the configuration's spark and ping capabilities.
 * Any exception ends the firmware update on the device IO and counts as failure.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.gen3.Gen3FirmwareConfiguration;
import zalritia.dm.receivers.gen3.Gen3StringsDownloadConfiguration;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * Sends keypad firmware (a .hex file, with the strings file of the same name and a .str extension
 * when there is one) through a Gen3 receiver to its clickers.
 */
public class UpdateKeypadPanel extends UpdateBasePanel {

	private static final Logger logger = Logger.getLogger(UpdateKeypadPanel.class.getName());

	public UpdateKeypadPanel(JDialog owner, ISrsDevice device) {
		super(owner, device);
	}

	@Override
	protected String getFileDescription() {
		return "Hex Encoded File (.hex)";
	}

	@Override
	protected String[] getFileExtensions() {
		return new String[] { "hex" };
	}

	@Override
	protected boolean runUpdate(File file) {
		ISrsDeviceIO io = (ISrsDeviceIO) device.getDeviceIO();
		ISrsConfiguration config = io.getConfiguration();
		// Replaces the last extension with .str, e.g. fw/keypad.hex gives fw/keypad.str.
		File strings = new File(file.getPath().replaceFirst("\\.[^.]*$", ".str"));
		try {
			// && short-circuits: if masking the keys fails, no firmware is sent and false is
			// returned.
			return io.maskKeysForKeypadFirmwareUpdate()
					&& io.startKeypadFirmwareAndG3StringUpdate(Gen3FirmwareConfiguration.getInstance(file.getPath()),
							strings.exists() ? Gen3StringsDownloadConfiguration.getInstance(strings.getPath()) : null,
							config.isSparkCapabilities(), config.isPingCapabilities(), false);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Keypad firmware update failed", e);
			// Only the exception path calls endFirmwareUpdate here.
			io.endFirmwareUpdate();
			return false;
		}
	}
}
