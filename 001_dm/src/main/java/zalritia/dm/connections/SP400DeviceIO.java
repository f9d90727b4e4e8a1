/*
 * Decodes the ten-byte reports of an SP400 pad into pen coordinates, transducer types, button
 * states and soft-key events, and sets the pad up over its command channel. initializeDevice must
 * run before coordinates are decoded, because it reads maxX and maxY from the pad and
 * getYCoordinate mirrors Y against maxY. getTransducerType keeps the last decoded transducer in a
 * field, so reports that carry no type code reuse it. Soft-key reports with menu codes 28 to 31
 * are handled inside the class for heartbeat, sleep and connection status, and only other codes
 * become DeviceMessages.
 */
package zalritia.dm.connections;

import zalritia.dm.BitUtils;
import zalritia.dm.ICursorController;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.ICalibrateListener;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.Utilities;
import zalritia.dm.validation.CommandValidator;
import zalritia.dm.validation.HostValidation;
import zalritia.dm.validation.SP400MaxSizeValidation;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

public class SP400DeviceIO extends PointerDeviceIO {
    private final static Logger logger = Logger.getLogger(SP400DeviceIO.class.getName());

    /**
     * Menu codes from byte 9 that processSoftKeyMessage handles itself instead of passing them on
     * as soft keys; each fits in the five bits getMenu extracts.
     */
    private static final int HEARTBEAT = 28;
    private static final int SLEEP_WARNING = 29;
    private static final int CONNECTED = 31;
    private static final int DISCONNECT = 30;
    private static final int MESSAGE_FORMAT_BYTE_SIZE = 10;
    private static final int MAX_NAME_LENGTH = 12;
    /**
     * Count of sleep warnings after which keep-alives stop; processSoftKeyMessage compares
     * sleepCount against it.
     */
    public static final int DEFAULT_INACTIVITY_TIME = 24;

    private int batteryLevel;

    /**
     * Optional in the Simple XML form, so a document without it keeps the default of 24.
     */
    @Element(required = false)
    private int inactivityTime = DEFAULT_INACTIVITY_TIME;

    /**
     * Counts SLEEP_WARNING reports over the life of this object; nothing in this class lowers it.
     */
    private int sleepCount = 0;

    /**
     * Last transducer reported by the pad; starts as UNKNOWN and is replaced only by reports that
     * carry a type code.
     */
    private TabletTransducer transducer = TabletTransducer.TABLET_TRANSDUCER_UNKNOWN;
    private boolean performingFirmwareUpdate;

    // default constructor for simple annotation framework
    @SuppressWarnings("unused")
    private SP400DeviceIO() {
        super();
    }

    public SP400DeviceIO(InputStream input, OutputStream output) throws IOException {
        super(input, output);
        setManufacturer("Interwrite Learning");
        setDeviceType(DeviceType.PAD_SP400);
    }

    public boolean isPerformingFirmwareUpdate() {
        return performingFirmwareUpdate;
    }

    public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
        this.performingFirmwareUpdate = performingFirmwareUpdate;
    }

    @Override
    protected long processTransducerInfo(byte[] rawData, TabletTransducer pTransducer) {
        // Bits 2 to 6 of byte 0 hold a five-bit value from 0 to 31. Its meaning depends on the
        // transducer, so the two puck types remap it and any other type gets it unchanged.
        long rawTransducerInfo = (rawData[0] & 0x7c) >> 2;
        long result = 0;
        if (pTransducer == TabletTransducer.TABLET_TRANSDUCER_16BTN) {
            result = process16Button(rawTransducerInfo);
        } else if (pTransducer == TabletTransducer.TABLET_TRANSDUCER_5BTN_MOUSE) {
            result = process5Button(rawTransducerInfo);
        } else {
            result = (rawData[0] & 0x7c) >> 2;
        }
        return result;
    }

    /**
     * Sign-extends a 17-bit two's-complement value to a full int: when bit 16 (0x10000) is set,
     * bits 17 to 31 are filled with ones. For example 0x1FFFF becomes -1 and 0x10000 becomes
     * -65536, while 0x0FFFF stays 65535.
     */
    public int shiftBitsIfNeeded(int value) {
        //check to see if bit 17 is active -- if so, we need to shift
        if ((value & 0x10000) == 0x10000) {
            value |= 0xFFFE0000;
        }
        return value;
    }

    @Override
    protected int getYCoordinate(byte[] rawData) {
        // Bits 0 to 2 of byte 3 become bits 14 to 16 of Y, byte 4 fills from bit 7 and byte 5
        // supplies the low bits. The result is mirrored against maxY, so with maxY 10000 a raw
        // value of 2500 gives 7500.
        int rawY = (rawData[3] & 0x07) << 14 | rawData[4] << 7 | rawData[5];
        return maxY - rawY;
    }

    @Override
    protected int getXCoordinate(byte[] rawData) {
        // X is a 17-bit signed value: bit 3 of byte 3 lands in bit 16 (the sign), the low two bits
        // of byte 0 in bits 14 and 15, byte 1 from bit 7 and byte 2 in the low bits.
        return shiftBitsIfNeeded((rawData[3] & 0x08) << 13 | (rawData[0] & 0x03) << 14 | rawData[1] << 7 | rawData[2]);
    }

    @Override
    protected DeviceMessage processSoftKeyMessage(byte[] rawData) {
        // The five-bit menu code picks the case below. The method returns null for the four status
        // codes, so callers receive a message only for real soft keys.
        long softKeys = getMenu(rawData);
        DeviceMessage message = null;

        logger.log(Level.CONFIG,
                "Received from device: "+Utilities.byteArrayToHexString(rawData));
        switch ((int) softKeys) {
            case CONNECTED:
                // do nothing
                break;
            case SLEEP_WARNING:
                // With the default of 24, the first 23 warnings each trigger a keep-alive, and the
                // 24th and later ones only log that the pad will sleep.
                sleepCount++;
                if (sleepCount >= inactivityTime) {
                    logger.info("The device is going to sleep soon..." + deviceType.getDisplayName());
                } else {
                    logger.info("20 minutes of inactivity, sending BT keep alive command!");
                    // A failed keep-alive is only logged, so the report is still consumed and null
                    // is returned.
                    try {
                        send(BitUtils.CMD_BTP_KEEPALIVE);
                    } catch (IOException e) {
                        logger.info("IOException thrown when sending a keep alive command.");
                    }
                }

                break;
            case DISCONNECT:
                logger.info(productName + " is now disconnecting");
                break;
            case HEARTBEAT:
                // A heartbeat report carries the battery level in byte 7.
                setBatteryLevel(rawData[7]);
                break;
            default: {
                // Any other code, 0 to 27, is passed on as the soft-key number.
                message = new DeviceMessage();
                message.setSoftkeys((int) softKeys);
                break;
            }
        }

        return message;
    }

    /**
     * Maps the five-bit state to one value by its lowest set bit: bit 0 gives 1, bit 1 gives 4,
     * bit 2 gives 8, bit 3 gives 16, and no set bit gives 0. For example 6 (binary 0110) yields 4
     * and 12 (1100) yields 8; values above 15 all yield 1.
     */
    private long process5Button(long rawTransducerInfo) {
        long result;
        switch ((int) rawTransducerInfo) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 4;
                break;
            case 3:
                result = 1;
                break;
            case 4:
                result = 8;
                break;
            case 5:
                result = 1;
                break;
            case 6:
                result = 4;
                break;
            case 7:
                result = 1;
                break;
            case 8:
                result = 16;
                break;
            case 9:
                result = 1;
                break;
            case 10:
                result = 4;
                break;
            case 11:
                result = 1;
                break;
            case 12:
                result = 8;
                break;
            case 13:
                result = 1;
                break;
            case 14:
                result = 4;
                break;
            case 15:
                result = 1;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Bit 4 acts as a pressed flag: when it is set, the low four bits plus one are returned, so
     * 0x13 gives 4 and 0x10 gives 1. When it is clear, the result is 0 whatever the low bits hold.
     */
    private long process16Button(long rawTransducerInfo) {
        long result = 0;
        if ((rawTransducerInfo & 0x10) != 0) {
            result = rawTransducerInfo & ~0x10;
            ++result;
        }
        return result;
    }

    @Override
    protected TabletTransducer getTransducerType(byte[] rawData) {
        // Only reports with bit 6 of byte 3 set and a high nibble of 1 in byte 9 carry a type code
        // in the low nibble of byte 9. All other reports skip this block and get the stored
        // transducer back.
        if ((rawData[3] & 0x40) > 0) {
            if ((rawData[9] & 0xF0) == 0x10) {
                // Codes 2 and 6 both mean a four-button puck. Code 4 and codes 8 to 15 become
                // UNKNOWN and overwrite the stored type.
                switch (rawData[9] & 0x0f) {
                    case 0:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_PSTYLUS;
                        break;
                    case 1:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING;
                        break;
                    case 2:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_4BTN;
                        break;
                    case 3:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_16BTN;
                        break;
                    case 5:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_STYLUS;
                        break;
                    case 6:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_4BTN;
                        break;
                    case 7:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_5BTN_MOUSE;
                        break;
                    default:
                        transducer = TabletTransducer.TABLET_TRANSDUCER_UNKNOWN;
                        break;
                }
            }
        }
        return transducer;
    }

    @Override
    protected long getMenu(byte[] rawData) {
        long rawMenuID = 0;
        // Keeps the low five bits of byte 9, so the menu ID is always between 0 and 31.
        rawMenuID = (long) (rawData[9] & 0x1f);
        return rawMenuID;
    }

    @Override
    protected boolean isSoftKeyMessage(byte[] rawData) {
        // Shares the byte 3 bit 6 test with getTransducerType. Byte 9 then decides: bits 5 and 6
        // equal to binary 01 mean a soft key, whereas a high nibble of 1 means a type code.
        return (rawData[3] & 0x40) > 0 && (rawData[9] & 0x60) == 0x20;
    }

    @Override
    protected byte[] getBeepCommand() {
        return (new byte[]{0x07});
    }

    @Override
    protected int getOutputFormatByteSize() {
        // Reports are ten bytes long, matching the highest index, 9, that the decoders read.
        return MESSAGE_FORMAT_BYTE_SIZE;
    }

    /**
     * This pad has no mouse or absolute mode, so these three requests report false.
     */
    public boolean isMouseModeDevice() {
        return false;
    }

    public boolean activateMouseMode(boolean activate) {
        return false;
    }

    public boolean activateAbsoluteMode() {
        return false;
    }

    public void setInactivityTime(int inactivityTime) {
        this.inactivityTime = inactivityTime;
    }

    /**
     * Raw writes through this method and sendMessage are discarded; commands go out through send
     * instead.
     */
    public void write(int data) {
        // do nothing.
    }

    public void sendMessage(byte[] data) {
        //do nothing
    }

    /**
     * Runs setup in a fixed order while pad data is turned off: read the host address and product
     * name, read the size into maxX and maxY, then read the firmware version. After that it sends
     * the 45PPS and keep-alive commands and writes the host address. Finally it turns data back on
     * and flushes the buffer.
     */
    public void initializeDevice() throws IOException {
        try {
            // disable data transmission before sending a command to set host
            // address
            send(BitUtils.CMD_BTP_DATA_DISABLE);
            executeHostValidation();
            executeMaxSizeValidation();
            setVersion();
            send(BitUtils.CMD_BTP_45PPS);
            send(BitUtils.CMD_BTP_KEEPALIVE);
            // set host address on the device
            setHostAddressOnDevice();
            // enable data from the device
            send(BitUtils.CMD_BTP_DATA_ENABLE, 50);
            flushBuffer();
        } catch (IOException e) {
            // enable data transmission
            send(BitUtils.CMD_BTP_DATA_ENABLE);
            logger.log(Level.SEVERE, "Exception thrown while initializing SP400Device.", e);
            // Callers still see the failure, but data has already been turned back on.
            throw e;
        }
    }


    /**
     * Appends up to 12 characters of pName to the pad's name, while pad data is turned off. A
     * longer name is cut, so "ClassroomPad01" is sent as "ClassroomPad". A null name throws
     * NullPointerException at the length check, outside the IOException handler. The string is
     * encoded with the platform default charset and framed by restructureCommand.
     */
    @Override
    public void writeDisplayNameToDevice(String pName) {
        try {
            // disable data transmission before sending a command to set custom
            // name
            send(BitUtils.CMD_BTP_DATA_DISABLE, 100);

            //validate name length
            if (pName.length() > MAX_NAME_LENGTH) {
                // truncate the name if greater than 12 characters
                pName = pName.substring(0, MAX_NAME_LENGTH);
            }

            send(restructureCommand(BitUtils.CMD_BTP_APPEND_NAME_TO_UFN, pName.getBytes()), 100);

            // enable data from the device
            send(BitUtils.CMD_BTP_DATA_ENABLE);
        } catch (IOException e) {
            // A send failure is only logged, so callers cannot tell whether the name was written.
            logger.log(Level.INFO, "IOException thrown when appending a "
                    + "custom name to the bluetooth friendly name.");
        }
    }

    /**
     * Asks the pad for its size and stores it in maxX and maxY only when the reply validates. An
     * invalid reply throws IllegalStateException, which ends initializeDevice.
     */
    private void executeMaxSizeValidation() throws IOException {
        CommandValidator<SP400MaxSizeValidation> validator = new CommandValidator<SP400MaxSizeValidation>(this, BitUtils.CMD_CALCOMP_GETSIZE, 10);
        SP400MaxSizeValidation maxSizeValidator = new SP400MaxSizeValidation(3);

        validator.check(maxSizeValidator);

        if (maxSizeValidator.isValid()) {

            maxX = maxSizeValidator.getMaxX();
            maxY = maxSizeValidator.getMaxY();
            logger.info("Tablet size is " + maxX + " x " + maxY);
        } else {
            logger.log(Level.SEVERE, "Device returned invalid size values");
            throw new IllegalStateException("Device returned invalid size values");
        }
    }

    /**
     * Reads the reply with one read into a 200-byte buffer and turns the whole buffer into a
     * String. The unused tail stays as zero bytes, which trim removes along with surrounding
     * whitespace; nRead is only logged.
     */
    private void setVersion() throws IOException {
        send(BitUtils.CMD_CALCOMP_GETVERSION);
        byte[] tmpBuff = new byte[200];
        int nRead = input.read(tmpBuff);
        firmwareVersion = new String(tmpBuff).trim();
        logger.info("Tablet version is " + firmwareVersion + ", with number of bytes read: " + nRead);
    }

    private void setHostAddressOnDevice() throws IOException {
        // Nothing is sent when hostAddress is null.
        if (hostAddress != null) {
            send(restructureCommand(BitUtils.CMD_BTP_SET_HOST, hostAddress.getBytes()), 100);
        }
    }

    /**
     * Lays out the command bytes, then the content bytes, then a trailing 0x0D. A 3-byte command
     * with 4-byte content gives an 8-byte array with 0x0D at index 7.
     */
    private byte[] restructureCommand(byte[] command, byte[] content) {
        byte[] result = new byte[command.length + content.length + 1];//1 is the CR at the end
        System.arraycopy(command, 0, result, 0, command.length);
        System.arraycopy(content, 0, result, command.length, content.length);
        result[result.length - 1] = 0x0D;
        return result;
    }

    /**
     * Queries the pad's host record with a wait time of 350 and takes address and productName from
     * a valid reply. If validation fails, both become "Unknown", so later messages such as the
     * disconnect log still have a name.
     */
    private void executeHostValidation() throws IOException {
        CommandValidator<HostValidation> hostValidator = new CommandValidator<HostValidation>(this, BitUtils.CMD_BTP_GET_HOST, 100);
        hostValidator.setWaitTime(350);
        HostValidation hostValidation = new HostValidation(3);
        hostValidator.check(hostValidation);
        if (hostValidation.isValid()) {
            address = hostValidation.getDeviceAddress();
            productName = hostValidation.getProductName();
        } else {
            logger.log(Level.INFO, "Failed to get device address/product name from a pad device.");
            address = "Unknown";
            productName = "Unknown";
        }
    }

    /**
     * The given parser is ignored; this class decodes reports itself through the overrides above.
     */
    @Override
    public void setDeviceMessageParser(IDeviceMessageParser parser) {
    }

    private void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * No calibration here: calibrate does nothing, getCalibrationPoints returns null, and both
     * transformations return empty arrays of length zero.
     */
    @Override
    public void calibrate(ICalibrateListener listener, ICursorController parent) {
    }

    @Override
    public List<Point> getCalibrationPoints() {
        return null;
    }

    @Override
    public Double[][][] getXtransformation() {
        return new Double[0][][];
    }

    @Override
    public Double[][][] getYtransformation() {
        return new Double[0][][];
    }
}
