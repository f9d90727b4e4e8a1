/*
 * Drives a serial whiteboard through an input and output stream pair. initializeDevice puts the
 * board into command mode and reads its version and size. It then switches the board to binary
 * output at 1000 LPI, applies rate, out-of-proximity and extra-data settings chosen by device
 * type, and leaves command mode. The overridden decoders then turn six-byte reports into
 * coordinates, transducer flags and soft-key menus for the inherited reading code. The version
 * step updates productName, firmwareVersion, deviceType and sixByte, and the size step sets maxY,
 * which the Y decoder needs for flipping.
 */
package zalritia.dm.connections;

import zalritia.dm.BitUtils;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.Utilities;
import zalritia.dm.validation.CommandValidator;
import zalritia.dm.validation.ConfigurationModeValidation;
import zalritia.dm.validation.MaxSizeValidation;
import zalritia.dm.validation.Validation;
import zalritia.dm.validation.VersionValidation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WhiteboardDeviceIO extends PointerDeviceIO implements ISerialIO {
	private static final Logger logger = Logger.getLogger(WhiteboardDeviceIO.class.getName());
	private static final int MESSAGE_FORMAT_BYTE_SIZE = 6;

	/**
	 * Stays true until a valid version reply says otherwise.
	 */
	private boolean sixByte = true;
	private boolean performingFirmwareUpdate;

	@SuppressWarnings("unused")
	protected WhiteboardDeviceIO() {

	}

	public WhiteboardDeviceIO(InputStream input, OutputStream output) throws IOException {
		super(input, output);
		setManufacturer("Interwrite Learning");
		setDeviceType(DeviceType.WHITEBOARD_SCHOOLBOARD);
	}

	public boolean isPerformingFirmwareUpdate() {
		return this.performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

	public boolean isSixByte() {
		return this.sixByte;
	}

	public int getBatteryLevel() {
		return -1;
	}

	public void sendMessage(byte[] message) {

	}

	@Override
	protected int getOutputFormatByteSize() {
		return MESSAGE_FORMAT_BYTE_SIZE;
	}

	@Override
	protected boolean isSoftKeyMessage(byte[] message) {
		// All three bits must be set: bit 0x4 of byte 0, and both 0x40 and 0x10 of byte 3; for
		// example, byte 0 = 0x04 with byte 3 = 0x50 qualifies, while byte 3 = 0x40 alone does not.
		return (message[0] & 0x4) > 0 && (message[3] & 0x40) > 0 && (message[3] & 0x10) > 0;
	}

	@Override
	protected DeviceMessage processSoftKeyMessage(byte[] message) {
		logger.log(Level.CONFIG, "Received from device: " + Utilities.byteArrayToHexString(message));
		long menu = getMenu(message);
		DeviceMessage dev = new DeviceMessage();
		dev.setSoftkeys((int) menu);
		logger.info("Softkey = " + Long.toString(menu));
		return dev;
	}

	protected byte getTranducerByte(byte[] message) {
		return message[0];
	}

	@Override
	protected TabletTransducer getTransducerType(byte[] message) {
		// Masking with 0xFF keeps a negative byte from sign-extending before the button bits are
		// extracted.
		int bits = getTranducerByte(message) & 0xFF;
		logger.config("transducer type ((transducerByte & BitUtils.BUTTONBITS) >> 2)) = " + ((bits & BitUtils.BUTTONBITS) >> 2));
		return TabletTransducer.getTabletTransducer((bits & BitUtils.BUTTONBITS) >> 2);
	}

	public void setDeviceMessageParser(IDeviceMessageParser deviceMessageParser) {

	}

	@Override
	protected int getXCoordinate(byte[] message) {
		int transducerByte = message[0] & 0xFF;
		// X is packed from seven-bit fields: byte 2 supplies bits 0-6, byte 1 bits 7-13, the low
		// two bits of byte 0 bits 14-15, byte 3's 0x08 bit 16 and its 0x40 bit 17; for example,
		// byte 1 = 0x10 and byte 2 = 0x05 give 16 * 128 + 5 = 2053.
		return (message[3] & 0x40) << 11 | (message[3] & 0x08) << 13 | (transducerByte & 0x3) << 14 | message[1] << 7 | message[2];
	}

	@Override
	protected int getYCoordinate(byte[] message) {
		// Y is packed like X (byte 5 low, byte 4 next, byte 3 bits 0x07 and 0x10 on top) and then
		// subtracted from maxY to flip the axis; for example, maxY 6000 with a raw 1000 yields
		// 5000.
		return this.maxY - ((message[3] & 0x10) << 13 | (message[3] & 0x07) << 14 | message[4] << 7 | message[5]);
	}

	@Override
	protected long processTransducerInfo(byte[] message, TabletTransducer type) {
		// Flag 1 means code >= 8 or odd, flag 2 means bit 1 set with bits 3 and 4 clear, and flag
		// 4 means bit 2 set with bits 3 and 4 clear.
		long info = 0;
		long transducer = (message[0] & BitUtils.BUTTONBITS) >> 2;

		// map the transducer bits to flags 1, 2 and 4
		if (transducer >= 8 || (transducer & 1) != 0) {
			info |= 1;
		}

		// Examples: code 3 gives 1 | 2 = 3, code 6 gives 2 | 4 = 6, and code 10 gives only 1.
		if ((transducer & 0x1a) == 0x2) {
			info |= 2;
		}

		if ((transducer & 0x1c) == 0x4) {
			info |= 4;
		}

		return info;
	}

	@Override
	protected long getMenu(byte[] message) {
		// Byte 4's low bit becomes bit 7 of the menu, and byte 5 supplies the rest.
		long menu = (message[4] & 1) << 7 | message[5];

		return menu;
	}

	@Override
	protected byte[] getBeepCommand() {
		return BitUtils.CMD_GTCO_TONE;
	}

	@Override
	public void initializeDevice() throws IOException {
		try {
			// put the board into config mode to execute commands
			CommandValidator commandValidator = new CommandValidator(this, BitUtils.CMD_CTRL_A, 32);
			Validation configValidator = new ConfigurationModeValidation(3);
			commandValidator.check(configValidator);

			// An IllegalStateException is not caught by the IOException handler below, so escape
			// is sent here explicitly before throwing.
			if (!configValidator.isValid()) {
				send(BitUtils.CMD_ESC);
				throw new IllegalStateException("Unable to enter command mode. Device initialization failed!");
			}

			// execute all the commands to configure the board
			executeVersionValidation();

			// Version validation may have replaced deviceType, so the type checks below act on the
			// type the board reported.
			send(getBeepCommand());

			send(BitUtils.CMD_GTCO_BINARY);

			// Size must be read before any Y coordinate is decoded; if it fails, escape is sent
			// and an IllegalStateException ends initialization.
			executeMaxSizeValidation();

			send(BitUtils.CMD_GTCO_ENGLISH);

			send(BitUtils.CMD_GTCO_1000LPI);
			// Boards that are neither single nor dual whiteboards get only out-of-proximity
			// reporting; whiteboards get 50 PPS, and dual whiteboards also get extra data.
			if (!deviceType.isSingleWhiteboard() && !deviceType.isDualWhiteboard()) {
				send(BitUtils.CMD_GTCO_ENABLE_OOP);
			}

			if (deviceType.isSingleWhiteboard() || deviceType.isDualWhiteboard()) {
				send(BitUtils.CMD_GTCO_50PPS);
			}

			if (deviceType.isDualWhiteboard()) {
				send(BitUtils.CMD_GTCO_EXTRA_DATA);
			}

			send(BitUtils.CMD_ESC);
			// Flushing after leaving command mode discards configuration replies, so they are not
			// read as pointer reports.
			flushBuffer();
		} catch (IOException e) {
			// Leaves command mode before rethrowing, so an I/O failure does not leave the board
			// stuck there.
			send(BitUtils.CMD_ESC);
			logger.log(Level.WARNING, "Exception thrown while initializing WhiteboardDevice.");
			throw e;
		}
	}

	@Override
	public void beep() {
		try {
			// enter config mode before sending the tone command
			send(BitUtils.CMD_CTRL_A);
			send(getBeepCommand());
			send(BitUtils.CMD_ESC);
		} catch (IOException e) {
			// log the failure to beep
			logger.log(Level.WARNING, "Exception thrown trying to beep device: " + productName, e);
		}
	}

	public boolean activateAbsoluteMode() {
		return false; // NOP
	}

	public boolean activateMouseMode(boolean moving) {
		return false; // NOP
	}

	public boolean isMouseModeDevice() {
		return false;
	}

	private void executeVersionValidation() throws IOException {
		CommandValidator validator = new CommandValidator(this, BitUtils.CMD_GTCO_GETVERSION, 128);
		VersionValidation validation = new VersionValidation(3);

		validator.check(validation);

		// An invalid reply leaves the identity fields and sixByte unchanged, and initialization
		// continues.
		if (validation.isValid()) {
			this.productName = validation.getProductName();
			this.firmwareVersion = validation.getFirmwareVersion();
			this.deviceType = validation.getDeviceType();

			// detect 6 byte vs 8 byte mode
			this.sixByte = validation.isSixByte();
			logger.info("Six byte WB: " + sixByte);
		} else {
			logger.info("Device returned invalid version!");
		}
	}

	private void executeMaxSizeValidation() throws IOException {
		CommandValidator validator = new CommandValidator(this, BitUtils.CMD_GTCO_GETSIZE, 32);
		MaxSizeValidation validation = new MaxSizeValidation(3);

		validator.check(validation);

		if (validation.isValid()) {
			this.maxX = validation.getMaxX();
			this.maxY = validation.getMaxY();
			logger.info("maxX: " + maxX + " maxY: " + maxY);
		} else {
			send(BitUtils.CMD_ESC);

			logger.log(Level.SEVERE, "Device returned invalid size values");
			throw new IllegalStateException("Device returned invalid size values");
		}
	}

	/**
	 * Returns true whenever the version exchange raises no IOException, even if the reply was
	 * invalid, and may update identity fields as a side effect.
	 */
	public boolean pingPort() {
		try {
			executeVersionValidation();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

}
