/*
 * Drives a USB touch board through native calls. It builds short command frames, sends them, and
 * polls for an acknowledgement whose first byte is 0x06 and whose second byte echoes the command's
 * opcode. From those replies it learns the board's tube counts, name, serial number and firmware
 * version. initializeDevice runs the start-up sequence (flush, stop, name and serial requests,
 * activate), after which getMessage polls the hardware and wraps parsed touch data in one
 * MultiTouchMessage. While a command waits for its reply, localReadFromDevice keeps getMessage off
 * the device. A separate DFU path switches the board into firmware-update mode, writes an image in
 * 1024-byte chunks, returns it to application mode and reports progress to registered listeners.
 */
package zalritia.dm.connections;

import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.firmware.IProgressListener;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.simpleframework.xml.Element;

public class Touchboard2DeviceIO extends NativeDeviceIO {

    @Element(required = false)
    private String firmWareVersion = "";
    @Element(required = false)
    protected String friendlyName = "";
    @Element(required = false)
    protected String serialNumber = "";
    /**
     * Set to true only by setDeviceSizeDisplayString, which runs after a successful initialize.
     */
    protected boolean isConfigured = false;
    @Element(required = false)
    private String deviceSizeDisplayString = "";
    /**
     * getMessage casts this to Touchboard2UsbParser, so any parser set here must be of that type
     * once input arrives.
     */
    private IDeviceMessageParser messageParser;
    /**
     * True only while sendCommandAndWaitResponse runs. getMessage returns null while it is set, so
     * touch polling cannot consume a command's acknowledgement.
     */
    private boolean localReadFromDevice = false;
    /**
     * Decided each time getActivateCommand builds an activate frame. inMouseMode instead tracks
     * the mode last switched to by activateMouseMode or activateAbsoluteMode.
     */
    private boolean mouseModeDevice = false;
    private boolean inMouseMode = false;

    /**
     * Reported as maxX or maxY once the stop reply gives a nonzero tube count for that axis;
     * otherwise that maximum stays 0.
     */
    protected static final int MAX_X_Y = 32767;
    public static final int RIGHT_CLICK_RADIUS = 5;

    /**
     * Tube counts that can appear in the stop reply. resetTubes and getDeviceSizeDisplayString
     * pick a board by matching against these values.
     */
    public static final int NUMBER_TUBES_FOR_X_LARGE_BOARD = 376;
    public static final int NUMBER_TUBES_FOR_Y_LARGE_BOARD = 232;
    public static final int NUMBER_TUBES_FOR_X_SMALL_BOARD = 320;
    public static final int NUMBER_TUBES_FOR_Y_SMALL_BOARD = 240;
    public static final int NUMBER_TUBES_FOR_X_DEMO_BOARD = 192;
    public static final int NUMBER_TUBES_FOR_Y_DEMO_BOARD = 304;


    /**
     * Raw counts from stop reply bytes 3–4 and 7–8. getMaxX and getMaxY write these fields
     * directly, bypassing setNumberOfTubesForX, so parsing a reply never triggers resetTubes.
     */
    @Element(required = false)
    private int numberOfTubesForX = 0;
    @Element(required = false)
    private int numberOfTubesForY = 0;
    /**
     * Stays 0 until a stop command is acknowledged.
     */
    private int maxX;
    private int maxY;

    /**
     * A plain list, so a listener added twice is notified twice until it is removed twice.
     */
    protected List<IProgressListener> listeners = new ArrayList<IProgressListener>();

    /**
     * While true, initializeDevice skips the start-up sequence. changeToDfuMode sets it,
     * changeToAppMode clears it on success, and updateFirmware clears it once its transfer ends or
     * fails.
     */
    private boolean performingFirmwareUpdate;

    /**
     * Compared with byte 4 (the state) of a DFU GETSTATUS reply. getStatusTries is the poll budget
     * passed to every getStatus call.
     */
    private byte DFU_IDLE = 0x02;
    private int getStatusTries = 4;

    @SuppressWarnings("unused")
    private Touchboard2DeviceIO() {
    }

    /**
     * maxX and maxY begin at 0 and change only when a stop acknowledgement is parsed.
     */
    public Touchboard2DeviceIO(long nativeInstanceHandle) {
        super(nativeInstanceHandle);
        this.maxX = 0;
        this.maxY = 0;
    }

    public boolean isPerformingFirmwareUpdate() {
        return performingFirmwareUpdate;
    }

    public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
        this.performingFirmwareUpdate = performingFirmwareUpdate;
    }

    @Override
    public DeviceMessage getMessage() {
        Object message = null;
        byte[] input = null;

        if (!localReadFromDevice) {
            if (nativeInstanceHandle != 0) {
                input = readFromHardware(nativeInstanceHandle);
                // Returns null when there is no parser, nothing was read, or the read was empty.
                // It also returns null when the parser itself returns null.
                if (messageParser != null && input != null && input.length > 0) {
                    DeviceMessage[] messages = ((Touchboard2UsbParser) messageParser).parseMessages(input);
                    if (messages != null) {
                        message = new MultiTouchMessage();
                        ((DeviceMessage) message).setDeviceType(getDeviceType());
                        ((DeviceMessage) message).setMaxX(maxX);
                        ((DeviceMessage) message).setMaxY(maxY);
                        List<DeviceMessage> touchMessages = ((MultiTouchMessage) message).getTouchMessages();
                        for (DeviceMessage deviceMessage : messages) {
                            deviceMessage.setMaxX(maxX);
                            deviceMessage.setMaxY(maxY);
                            deviceMessage.setDeviceType(getDeviceType());
                            touchMessages.add(deviceMessage);
                        }
                    }
                } else {
                    message = null;
                }
            }
        }

        // Also null when a command is waiting for its reply or the native handle is 0.
        return (DeviceMessage) message;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getNumberOfTubesForX() {
        return numberOfTubesForX;
    }

    public void setNumberOfTubesForX(int numberOfTubesForX) {
        // Only a changed count sends the re-setup sequence; setting the same value again sends
        // nothing to the device.
        if (numberOfTubesForX != this.numberOfTubesForX) {
            this.numberOfTubesForX = numberOfTubesForX;
            resetTubes(numberOfTubesForX);
        }
    }

    /**
     * Chooses a setup frame by board, then stops the board, sends the setup and reactivates it. A
     * count matching no known board sends nothing.
     */
    public void resetTubes(int numberOfTubesForX) {
        try {
            byte[] setupTubes = null;

            // The argument is matched against both the X and Y count of each board. For example,
            // 240 selects the same setup as 320.
            if (numberOfTubesForX == NUMBER_TUBES_FOR_X_SMALL_BOARD || numberOfTubesForX == NUMBER_TUBES_FOR_Y_SMALL_BOARD) {
                setupTubes = getSetupTubesFor78Command();
            } else if (numberOfTubesForX == NUMBER_TUBES_FOR_X_LARGE_BOARD || numberOfTubesForX == NUMBER_TUBES_FOR_Y_LARGE_BOARD) {
                setupTubes = getSetupTubesFor88Command();
            } else if (numberOfTubesForX == NUMBER_TUBES_FOR_X_DEMO_BOARD || numberOfTubesForX == NUMBER_TUBES_FOR_Y_DEMO_BOARD) {
                setupTubes = getSetupTubesFor46Command();
            }

            if (setupTubes != null) {
                // Only the setup's acknowledgement is logged. The activate frame is sent without
                // waiting, and building it also refreshes mouseModeDevice and inMouseMode.
                sendCommandAndWaitResponse(getInitialStopCommand(), 5, 5);
                if (sendCommandAndWaitResponse(setupTubes, 5, 5)) {
                    logger.config("Reset tubes worked!!!");
                }
                sendMessage(getActivateCommand());
            }
        } catch (Exception e) {
            // Any failure in the sequence is logged and swallowed, so callers cannot tell whether
            // the reset took effect.
            logger.severe("Could not reinitialize device");
        }
    }

    public boolean hasInput() throws IOException {
        // Always reports input, whatever the device state.
        return true;
    }

    @Override
    public void sendMessage(byte[] message) {
        char[] data = new char[message.length];
        for (int i = 0; i < message.length; i++) {
            data[i] = (char) (message[i] & 0xFF);
        }
        sendMessage(data);
    }

    private void sendMessage(char[] command) {
        logger.config("Writing the following message.\n" + Utilities.charArrayToHexString(command));
        // Writes straight to the native handle; no acknowledgement is awaited here.
        NativeUSB.writeCommand(nativeInstanceHandle, command);
        logger.config(String.format("Calling Thread (%s) Actually writting message.", Thread.currentThread().getName()));
    }

    /**
     * Discards pending packets, reading in 100 ms windows until a window yields nothing or about
     * one second has passed.
     */
    protected void flushBuffer() {
        byte[] buffer = null;
        long timeout = System.currentTimeMillis() + 1000;
        do {
            buffer = readWithTimeout(100, false);
            if (buffer != null) {
                logger.config(String.format("Flush buffer, throwing away: %s", Utilities.byteArrayToHexString(buffer)));
            }
        } while (buffer != null && timeout > System.currentTimeMillis());
    }

    /**
     * Polls the hardware about once per millisecond until a packet arrives or timeout ms elapse,
     * and returns null on timeout. A timeout of 0 or less returns null without reading.
     */
    protected byte[] readWithTimeout(long timeout, boolean logIt) {
        byte[] buffer = null;
        long calledTime = System.currentTimeMillis();

        if (logIt) {
            logger.config(String.format("*************Calling Thread (%s) Entered Time (%d)", Thread.currentThread().getName(), calledTime));
        }

        long timeoutTime = calledTime + timeout;
        while (buffer == null && timeoutTime > System.currentTimeMillis()) {
            buffer = readFromHardware(nativeInstanceHandle);
            if (logIt && buffer != null) {
                logger.config(Utilities.byteArrayToHexString(buffer));
            }
            sleep(1);
        }
        return buffer;
    }

    /**
     * Single native read. Reads slower than 5 ms are logged with their data; empty (null) reads
     * are never logged.
     */
    protected byte[] readFromHardware(long nativeInstanceHandle2) {
        long start = System.currentTimeMillis();
        byte[] data = NativeUSB.readNativeUsbState(nativeInstanceHandle2);
        long total = System.currentTimeMillis() - start;
        if (total > 5L && data != null) {
            logger.config(String.format("Calling Thread (%s) Took more than 5ms to execute " + "NativeUSB.readNativeUsbState(): %d\n%s",
                Thread.currentThread().getName(), total, Utilities.byteArrayToHexString(data)));
        }
        return data;
    }

    /**
     * Reads the Status message which should indicate the properties and maximum x and maximum y
     */
    public void initializeDevice() throws IOException {
        // Only Touchboard2 device types are initialized, and never during a firmware update. A
        // failed handshake raises IOException.
        try {
            if (getDeviceType().isTouchboard2()) {
                // don't initialize if doing a firmware update
                if (!performingFirmwareUpdate) {
                    if (!initialize()) {
                        logger.warning("Did not initialize.");
                        throw new IOException("Did not initialize");
                    }
                    setDeviceSizeDisplayString();
                }
            }
        } catch (Exception e) {
            // Only IOException reaches the caller; any other exception is logged and
            // initialization silently ends.
            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                logger.log(Level.SEVERE, "Exception occurred. ", e);
            }
        }
        // Printed on every call, including when initialization is skipped.
        System.out.println("isVista=" + OSdetection.isVistaOS());
        System.out.println("isGestureSupported=" + OSdetection.isGestureSupported());
    }

    /**
     * Returns -1 for a serial that is not a whole number, so initialize treats it as missing and
     * writes a new one.
     */
    private long getSerialAsInt() {
        long number = -1;
        try {
            number = Long.parseLong(this.serialNumber.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Performs the handshake in a fixed order. The stop reply sets the tube counts and maxima, the
     * name and serial requests fill those fields, and the activate reply sets the firmware
     * version. It returns true only if both stop and activate are acknowledged.
     */
    private boolean initialize() {
        boolean returnValue = false;

        // get firmware version and maximums
        flushBuffer();
        sleep(500);
        if (sendCommandAndWaitResponse(getInitialStopCommand(), 5, 5)) {
            if (maxX == 0 || maxY == 0) {
                logger.severe("Stop command returned 0 for maxX and/or maxY");
            }

            // The reply's bytes 4–19 replace friendlyName when non-empty; a missing reply is not
            // treated as failure.
            sendCommandAndWaitResponse(getFirmwareRequestCommand(), 5, 5);

            // friendly name never written or never set
            // use type name as default
            String typeName = getDeviceType().getDisplayName();
            // If the board holds no name, the device type's display name is used and also written
            // to the board.
            if (this.friendlyName == null || this.friendlyName.length() == 0) {
                this.friendlyName = typeName;
                sendFriendlyName(this.friendlyName);
            }

            sendCommandAndWaitResponse(getSerialNumberRequestCommand(), 5, 5);

            // serial number never written or never set
            if (this.serialNumber == null || this.serialNumber.length() == 0 || getSerialAsInt() <= 0) {
                createAndSendSerialNumber();
            }

            if (sendCommandAndWaitResponse(getActivateCommand(), 5, 5)) {
                returnValue = true;
            } else {
                logger.warning("Did not receive ACK on Activate Absolute");
            }
        } else {
            logger.warning("Did not receive ACK on Stop");
        }
        return returnValue;
    }

    private void sleep(long milliSeconds) {
        // An interrupt ends the wait early and is printed, not rethrown.
        try {
            Thread.sleep(milliSeconds);
        } catch (Exception e) {
            System.out.println("Exception:" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void writeDisplayNameToDevice(String displayName) {
        this.friendlyName = displayName;
        if (sendCommandAndWaitResponse(getStopCommand(), 15, 4)) {
            sendFriendlyName(displayName);
            sendCommandAndWaitResponse(getActivateCommand(), 15, 4);
        }
    }

    private void sendFriendlyName(String friendlyName2) {
        // Opcode 0x6c writes the name; the framing is done by sendWriteCommand.
        sendWriteCommand((byte) 0x6c, friendlyName2);
    }

    private void createAndSendSerialNumber() {
        // Uses the digits of System.nanoTime and keeps at most the last 16. For example, a
        // 19-digit value drops its first 3 digits before being stored and written with opcode
        // 0x6d.
        String dateTime = "" + System.nanoTime();
        System.out.println("dateTime=" + dateTime);

        int start = 0;
        if (dateTime.length() > 16) {
            start = dateTime.length() - 16;
        }
        this.serialNumber = dateTime.substring(start);
        sendWriteCommand((byte) 0x6d, this.serialNumber);
    }

    /**
     * Builds a 32-byte frame: byte 0 is 0x06, byte 1 the opcode, byte 2 zero, and the string from
     * byte 3 with each char cut to its low 8 bits. A string over 29 chars throws
     * ArrayIndexOutOfBoundsException before anything is sent. The acknowledgement result is
     * ignored.
     */
    private void sendWriteCommand(byte typeValue, String stringValue) {
        // [ACK,Write,High Byte, Low byte, 20byte string,]
        char[] chars = stringValue.toCharArray();
        byte[] write = new byte[32];
        write[0] = 0x6;
        write[1] = typeValue;

        int index = 3;
        for (int i = 0; i < chars.length; i++) {
            write[index++] = (byte) chars[i];
        }

        sendCommandAndWaitResponse(write, 15, 4);
    }

    /**
     * Chooses mouse activation when OSdetection reports gesture support, otherwise HID activation.
     * As a side effect, it sets both mode flags to match.
     */
    private byte[] getActivateCommand() {
        byte[] commandMessage = null;
        if (OSdetection.isGestureSupported()) {
            this.mouseModeDevice = true;
            this.inMouseMode = true;
            commandMessage = getActivateMouseCommand();
        } else {
            this.mouseModeDevice = false;
            this.inMouseMode = false;
            commandMessage = getActivateHIDCommand();
        }
        return commandMessage;
    }

    /**
     * Stops the board, then activates mouse mode, allowing 50 ms read windows for the activate
     * reply. inMouseMode changes only after that reply is acknowledged.
     */
    public boolean activateMouseMode(boolean auto) {
        boolean returnValue = false;
        
        // With auto true the switch happens unconditionally. Otherwise it needs gesture support
        // and the board not already in mouse mode.
        if(auto || (OSdetection.isGestureSupported() && !inMouseMode)) {
            byte[] stopCommand = getStopCommand();

            if (sendCommandAndWaitResponse(stopCommand, 15, 4)) {
                byte[] activateCommand = getActivateMouseCommand();
                if (sendCommandAndWaitResponse(activateCommand, 50, 4)) {
                    inMouseMode = true;
                    returnValue = true;
                } else {
                    logger.warning("Did not receive ACK on Activate Mouse Command");
                }
            } else {
                logger.warning("Did not receive ACK on Stop");
            }
        }
        return returnValue;
    }

    public boolean isMouseModeDevice() {
        return mouseModeDevice;
    }

    /**
     * Reverses activateMouseMode, switching to HID activation only when gestures are supported and
     * mouse mode is active. mouseModeDevice is left unchanged.
     */
    public boolean activateAbsoluteMode() {
        boolean returnValue = false;
        if(OSdetection.isGestureSupported() && inMouseMode) {
            byte[] stopCommand = getStopCommand();

            if (sendCommandAndWaitResponse(stopCommand, 15, 4)) {
                byte[] activateCommand = getActivateHIDCommand();
                if (sendCommandAndWaitResponse(activateCommand, 50, 4)) {
                    inMouseMode = false;
                    returnValue = true;
                } else {
                    logger.warning("Did not receive ACK on Activate HID Command");
                }
            } else {
                logger.warning("Did not receive ACK on Stop");
            }
        }
        return returnValue;
    }

    /**
     * Starts from a fresh stop frame and adds parameter bytes; this variant is used by initialize
     * and resetTubes.
     */
    private byte[] getInitialStopCommand() {
        byte[] stopCommand = getStopCommand();
        stopCommand[2] = 0x05;
        stopCommand[3] = 0x12;
        stopCommand[4] = 0x10;
        stopCommand[5] = 0x10;
        stopCommand[7] = 0x01;
        return stopCommand;
    }

    /**
     * Base 9-byte frame: 0x06, opcode 0x62, then zeros. Every call returns a new array, so callers
     * may overwrite bytes freely.
     */
    private byte[] getStopCommand() {
        byte[] stopCommand = new byte[9];
        stopCommand[0] = 0x6;
        stopCommand[1] = (byte) 0x62;
        return stopCommand;
    }

    private byte[] getDfuModeCommand() {
        // changeToDfuMode sends this frame without waiting for a reply.
        byte[] dfuCommand = new byte[9];
        dfuCommand[0] = 0x6;
        dfuCommand[1] = (byte) 0xa5;
        return dfuCommand;
    }

    /**
     * Setup frames replace opcode 0x62 with 0x70 and set board-specific bytes; resetTubes selects
     * among the three.
     */
    private byte[] getSetupTubesFor46Command() {
        byte[] stopCommand = getStopCommand();
        stopCommand[1] = 0x70;
        stopCommand[2] = (byte) 0x03;
        stopCommand[4] = 0x0;
        stopCommand[5] = 0x02;
        stopCommand[7] = 0x10;
        return stopCommand;
    }

    private byte[] getSetupTubesFor78Command() {
        byte[] stopCommand = getStopCommand();
        stopCommand[1] = 0x70;
        stopCommand[2] = (byte) 0x05;
        stopCommand[4] = 0x0;
        stopCommand[5] = 0x04;
        stopCommand[7] = 0x10;
        return stopCommand;
    }

    private byte[] getSetupTubesFor88Command() {
        byte[] stopCommand = getStopCommand();
        stopCommand[1] = 0x70;
        stopCommand[2] = (byte) 0x06;
        stopCommand[4] = 0x08;
        stopCommand[5] = 0x04;
        stopCommand[7] = 0x18;
        return stopCommand;
    }


    /**
     * Both activate frames use opcode 0x65, whose acknowledgement carries the firmware version.
     * Byte 2 is 0x02 here and 0x01 in the mouse variant.
     */
    private byte[] getActivateHIDCommand() {
        byte[] activateHIDCommand = new byte[9];
        activateHIDCommand[0] = 0x6;
        activateHIDCommand[1] = 0x65;
        activateHIDCommand[2] = 0x02;
        return activateHIDCommand;
    }

    private byte[] getActivateMouseCommand() {
        byte[] activateMouseCommand = new byte[9];
        activateMouseCommand[0] = 0x6;
        activateMouseCommand[1] = 0x65;
        activateMouseCommand[2] = 0x01;
        return activateMouseCommand;
    }

    private byte[] getFirmwareRequestCommand() {
        // Requests the board name (0x6e); its reply is parsed from bytes 4–19.
        byte[] firmwareRequestCommand = new byte[9];
        firmwareRequestCommand[0] = 0x6;
        firmwareRequestCommand[1] = 0x6e;
        return firmwareRequestCommand;
    }

    private byte[] getSerialNumberRequestCommand() {
        // Requests the serial number (0x6f), parsed from the same byte range as the name.
        byte[] serialNumberRequestCommand = new byte[9];
        serialNumberRequestCommand[0] = 0x6;
        serialNumberRequestCommand[1] = 0x6f;
        return serialNumberRequestCommand;
    }

    /**
     * Sends a command and waits for a response
     *
     * @param command   - command to send to hardware
     * @param timeout   - how long each read waits for data
     * @param maxTries  - number of times to try the command before giving up
     * @return true if the device responded to the command with ack
     */
    public boolean sendCommandAndWaitResponse(byte[] command, int timeout, int maxTries) {
        // Each try sends the command, then reads in windows of timeout ms for up to one second.
        // For example, timeout 15 with maxTries 4 can block about four seconds. Only the first
        // acknowledgement is parsed; any other packet is logged and dropped.
        int tries = 0;
        boolean receivedAck = false;

        try {
            // Raised before sending, so getMessage cannot read the acknowledgement in the
            // meantime.
            localReadFromDevice = true;

            while (!receivedAck && tries < maxTries) {

                sendMessage(command);

                long startTime = System.currentTimeMillis();
                while (true) {
                    byte[] buffer = readWithTimeout(timeout, false);
                    if (buffer != null) {
                        logger.config("Received message: " + Utilities.byteArrayToHexString(buffer));
                        // An acknowledgement is any packet starting with 0x06 whose second byte
                        // equals the command's opcode. Both bytes are compared unsigned.
                        if (compareBytes(buffer[0], (byte) 0x6) && compareBytes(buffer[1], command[1])) {
                            receivedAck = true;
                            if (compareBytes(command[1], (byte) 0x65)) {
                                // Builds the version as "high.low" from bytes 5 and 6. For
                                // example, 2 and 14 give "2.14".
                                int high = buffer[5] & 0xff;
                                int low = buffer[6] & 0xff;
                                this.firmWareVersion = "" + high + "." + low;
                                logger.config("firmWareVersion = " + firmWareVersion);
                            } else if (compareBytes(command[1], (byte) 0x62)) {
                                // stop response, save max x and y
                                this.maxX = getMaxX(buffer);
                                this.maxY = getMaxY(buffer);
                            } else if (compareBytes(command[1], (byte) 0x6e)) {
                                // Reply bytes 4 to 19 are read as text, skipping 0x00 and 0xFF
                                // padding. An all-padding reply leaves the old value in place.
                                String asciiString = toAsciiString(buffer, 4, 20);
                                if (asciiString.length() > 0) {
                                    logger.config("Board name: " + asciiString);
                                    this.friendlyName = asciiString;
                                }
                            } else if (compareBytes(command[1], (byte) 0x6f)) {
                                String asciiString = toAsciiString(buffer, 4, 20);
                                if (asciiString.length() > 0) {
                                    this.serialNumber = asciiString;
                                }
                            }
                        } else {
                            logger.warning(String.format("Unexpected data, throwing away: %s", Utilities.byteArrayToHexString(buffer)));
                        }
                    }

                    sleep(1);

                    // Ends this try after an acknowledgement or one second, whichever comes first.
                    if (receivedAck || startTime + 1000 <= System.currentTimeMillis()) {
                        break;
                    }
                }
                tries++;
            }
        } finally {
            // Cleared in finally, so touch polling resumes even if a read or parse throws.
            localReadFromDevice = false;
        }
        return receivedAck;
    }

    public static String toHexString(byte[] data, int from, int to) {
        // Slices the hex string at two characters per byte. For example, from 4 to 6 yields bytes
        // 4 and 5.
        return Utilities.byteArrayToHexString(data).substring(from * 2, to * 2);
    }

    public static String toAsciiString(byte[] data, int from, int to) {
        // Copies bytes from index from up to, but not including, to. It drops 0x00 and 0xFF bytes,
        // so padding anywhere in the range is removed, not just at the end.
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            if (((int) data[i] & 0xff) != 0 && ((int) data[i] & 0xff) != 255) {
                sb.append((char) data[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Whenever we do a comparison of one byte to another byte we need to AND with 0xff in order to
     * make the bytes into integers
     *
     * @param a
     * @param b
     * @return returns true if the bytes are equal
     */
    private boolean compareBytes(byte a, byte b) {
        // Comparing raw signed bytes would work alone, but masking both sides keeps the comparison
        // uniform with the other unsigned byte handling here.
        return ((int) a & 0xff) == ((int) b & 0xff);
    }

    /**
     * Returns the board size in inches and centimetres for the given number of X tubes.
     *
     * @param numberTubes
     * @return the size as "WxH(in), WxH(cm)"
     */
    public static String getDeviceSizeDisplayString(int numberTubes) {

        // Zero or negative counts return the zero string directly.
        if (numberTubes <= 0) {
            return "0x0(in), 0x0(cm)";
        }

        double xInches = 0;
        double yInches = 0;
        double xCm = 0;
        double yCm = 0;

        // Only the three X counts are recognised. Any other positive count, including a Y count,
        // leaves every size at 0 and formats as "0x0(in), 0x0(cm)".
        if (numberTubes == NUMBER_TUBES_FOR_X_LARGE_BOARD) {
            xInches = 81.3;
            yInches = 52.1;
            xCm = 206.4;
            yCm = 132.4;
        } else if (numberTubes == NUMBER_TUBES_FOR_X_SMALL_BOARD) {
            xInches = 69.9;
            yInches = 53.8;
            xCm = 177.5;
            yCm = 136.5;
        } else if (numberTubes == NUMBER_TUBES_FOR_X_DEMO_BOARD) {
            xInches = 40.0;
            yInches = 24.0;
            xCm = 101.6;
            yCm = 61.0;
        }

        // "###.#" drops a trailing .0. For example, the demo board gives "40x24(in),
        // 101.6x61(cm)".
        DecimalFormat df = new DecimalFormat("###.#");
        String inches = df.format(xInches) + "x" + df.format(yInches) + "(in)";
        String cms = df.format(xCm) + "x" + df.format(yCm) + "(cm)";

        return inches + ", " + cms;
    }

    private void setDeviceSizeDisplayString() {
        // Relies on numberOfTubesForX having been set by the stop reply during initialize.
        String deviceSizeDisplay = getDeviceSizeDisplayString(numberOfTubesForX);
        setDeviceSizeDisplayString(deviceSizeDisplay);
        this.isConfigured = true;
    }

    /**
     * Reads an unsigned 16-bit count from bytes 3 (high) and 4 (low). For example, 0x01 and 0x78
     * give 376, the large board. Returns MAX_X_Y for any nonzero count.
     */
    private int getMaxX(byte[] buffer) {
        int value = 0;
        int index = 4;
        value = 0 | buffer[index];
        value = (value & 0xff);
        // The high byte is sign-extended before the shift; the following 0xffff mask removes those
        // upper bits.
        value |= buffer[index - 1] << 8;
        value = value & 0xffff;

        logger.config("data=" + value);
        // Stores the count as a side effect, which is how the stop reply updates the tube count.
        numberOfTubesForX = value;

        int returnValue = 0;
        if (value != 0) {
            returnValue = MAX_X_Y;
        }
        logger.config("returning " + returnValue);

        return returnValue;
    }

    /**
     * Same decoding as getMaxX but from bytes 7 (high) and 8 (low). For example, 0x00 and 0xE8
     * give 232.
     */
    private int getMaxY(byte[] buffer) {
        int value = 0;
        int index = 8;
        value = 0 | buffer[index];
        value = (value & 0xff);
        value |= buffer[index - 1] << 8;
        value = value & 0xffff;

        logger.config("data=" + value);
        numberOfTubesForY = value;

        int returnValue = 0;
        if (value != 0) {
            returnValue = MAX_X_Y;
        }
        logger.config("returning " + returnValue);

        return returnValue;
    }

    public void setDeviceSizeDisplayString(String displayString) {
        this.deviceSizeDisplayString = displayString;
    }

    @Override
    public String getDeviceSizeDisplayString() {
        return this.deviceSizeDisplayString;
    }

    public void setDeviceMessageParser(IDeviceMessageParser parser) {
        this.messageParser = parser;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    @Override
    public String getFirmWareVersion() {
        // An empty version, meaning no activate reply has been parsed yet, is reported as "N/A".
        if (!this.firmWareVersion.equals("")) {
            return this.firmWareVersion;
        }
        return "N/A";
    }

    @Override
    public String getProductName() {
        return this.friendlyName;
    }

    // What follows is the firmware update methods
    public boolean addProgressListeners(IProgressListener listener) {
        return this.listeners.add(listener);
    }

    public boolean removeProgressListeners(IProgressListener listener) {
        return this.listeners.remove(listener);
    }

    private void fireProgressChanged(ProgressEvent event) {
        // Listeners run synchronously on the thread doing the update, in the order they were
        // added.
        for (IProgressListener listener : this.listeners) {
            listener.progressChanged(event);
        }
    }

    public void changeToDfuMode() {
        // The DFU frame is sent only after the stop is acknowledged. The flag is then set, so a
        // later initializeDevice skips the normal handshake.
        if (sendCommandAndWaitResponse(getStopCommand(), 5, 5)) {
            sendMessage(getDfuModeCommand());
            this.performingFirmwareUpdate = true;
        }
    }

    /**
     * Waits for the DFU idle state (confirmed with a state query), then sends a zero-length
     * download with 1 as its int argument. It then waits for state 0x07 without a second check.
     * Any status failure returns false and leaves performingFirmwareUpdate set.
     */
    public boolean changeToAppMode() {
        boolean result = false;
        int STATE_DFU_MANIFEST_WAIT_RESET = 0x07;
        try {
            getStatus(this.DFU_IDLE, true, this.getStatusTries);
            NativeUSB.dfuDownload(this.nativeInstanceHandle, 1, new char[0], 0);
            getStatus((byte) STATE_DFU_MANIFEST_WAIT_RESET, false, this.getStatusTries);
            result = true;
            this.performingFirmwareUpdate = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses an 8-byte header (start address, then size), then runs two passes over the same
     * address range. The first sends 0x41 address packets; after an abort and a return to idle,
     * the second sends 0x21 address packets, each followed by one data chunk.
     */
    public boolean updateFirmware(byte[] updateImage) {
        boolean result = false;

        int STATE_DFU_MANIFEST = 0x05;
        int i = 0;

        byte[] addressBytes = new byte[4];
        // Header parsing sits outside the try block, so an image shorter than 8 bytes throws to
        // the caller with the flag unchanged.
        System.arraycopy(updateImage, 0, addressBytes, 0, 4);
        // Bytes 0–3 are read most-significant first. For example, 08 00 40 00 gives 0x08004000.
        int startIndex = getIntegerValueLittleEndian(addressBytes, 3);

        byte[] sizeBytes = new byte[4];
        System.arraycopy(updateImage, 4, sizeBytes, 0, 4);
        // Bytes 4–7 are read least-significant first. For example, 00 10 00 00 gives 0x1000
        // (4096).
        int size = getIntegerValueBigEndian(sizeBytes, 0);

        byte[] realImage = new byte[updateImage.length - 8];
        System.arraycopy(updateImage, 8, realImage, 0, realImage.length);

        // One pass covers size * 0x100 address units in steps of 0x40000, which is ceil(size /
        // 1024) iterations. For example, size 2500 gives 3 iterations.
        int endIndex = startIndex + (size * 0x100);
        int totalTransferred = 0;
        try {
            getStatus(this.DFU_IDLE, true, this.getStatusTries);

            for (i = startIndex; i < endIndex; i += 0x00040000) {
                NativeUSB.dfuDownload(this.nativeInstanceHandle, 0, getAddressPacket((byte) 0x41, i), 5);
                getStatus((byte) STATE_DFU_MANIFEST, true, this.getStatusTries);

                totalTransferred += 0x400;
                // Each first-pass iteration counts 1024 toward a total of size * 2. The first pass
                // therefore covers about half the bar and the data pass the rest.
                fireProgressChanged(new ProgressEvent(totalTransferred, (size * 2)));
            }

            NativeUSB.dfuAbort(this.nativeInstanceHandle);
            // After the abort, the board must report idle without a state check. After the
            // one-second pause, idle is required again with a state check before data is written.
            getStatus(this.DFU_IDLE, false, this.getStatusTries);

            sleep(1000);

            getStatus(this.DFU_IDLE, true, this.getStatusTries);

            int chunkSize = 0x00000400;
            int offset = 0;
            for (i = startIndex; i < endIndex; i += 0x00040000) {
                NativeUSB.dfuDownload(this.nativeInstanceHandle, 0, getAddressPacket((byte) 0x21, i), 5);

                getStatus((byte) STATE_DFU_MANIFEST, false, this.getStatusTries);

                // check to make sure not transferring too much data
                int transferSize = size - offset;
                // Only the last chunk is shorter, and chunkSize never grows back. With size 2500
                // the chunks are 1024, 1024 and 452. Copying fails if size exceeds the image bytes
                // after the header.
                if (transferSize < chunkSize) {
                    chunkSize = transferSize;
                }

                byte[] data = new byte[chunkSize];
                System.arraycopy(realImage, offset, data, 0, chunkSize);

                NativeUSB.dfuDownload(this.nativeInstanceHandle, 2, makeCharArray(data), chunkSize);
                totalTransferred += chunkSize;
                fireProgressChanged(new ProgressEvent(totalTransferred, (size * 2)));
                offset += chunkSize;

                // The state is confirmed with a second query only after full-size chunks; after a
                // short chunk, the status reply alone is enough.
                getStatus((byte) STATE_DFU_MANIFEST, (chunkSize == 0x00000400), this.getStatusTries);
            }

            // double check to make sure we are in manifest mode
            getStatus((byte) STATE_DFU_MANIFEST, false, this.getStatusTries);

            NativeUSB.dfuAbort(this.nativeInstanceHandle);
            getStatus(this.DFU_IDLE, false, this.getStatusTries);
            // The final event reports totalTransferred plus the last chunk size against size * 2.
            fireProgressChanged(new ProgressEvent(totalTransferred + chunkSize, (size * 2)));

            result = true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "", e);
        }
        // Reached after both success and a caught failure, so the update flag is always cleared
        // once the transfer is attempted.
        this.performingFirmwareUpdate = false;
        return result;
    }

    private char[] makeCharArray(byte[] b) {
        // Each byte is cast directly to char for the native download call.
        char[] result = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            result[i] = (char) b[i];
        }
        return result;
    }

    /**
     * Polls DFU GETSTATUS, reading byte 0 as status, bytes 1–3 as the poll delay and byte 4 as
     * state. It succeeds when the status is OK and the state matches, plus a matching GETSTATE
     * reply when checkState is true. It throws IOException if the poll budget runs out first.
     */
    private void getStatus(byte state, boolean checkState, int maxTimes) throws IOException {
        int STATUS_OK = 0;
        int STATUS_BUSY = 4;
        int STATUS_STALLEDPKT = 10;
        int STATE_ERROR = 10;

        byte[] responseData = null;
        boolean done = false;
        int i = 0;
        int numberOfBusyResponses = 0;
        int pollTimeMsec = 0;
        // A null reply still uses up one attempt. Since every busy reply also uses an attempt, the
        // busy cap only limits polls when maxTimes exceeds 10.
        while (!done && i++ < maxTimes && numberOfBusyResponses < 10) {
            responseData = NativeUSB.dfuGetStatus(this.nativeInstanceHandle);
            logger.config("Received status: " + Utilities.byteArrayToHexString(responseData));
            if (responseData != null) {
                if (responseData[0] == STATUS_OK && responseData[4] == state) {
                    if (checkState) {
                        responseData = NativeUSB.dfuGetState(this.nativeInstanceHandle);
                        logger.config("Received state: " + Utilities.byteArrayToHexString(responseData));
                        if (responseData[0] == state) {
                            done = true;
                        }
                    } else {
                        done = true;
                    }
                } else if (responseData[0] == STATUS_OK && responseData[4] == STATUS_BUSY) {
                    numberOfBusyResponses++;
                    pollTimeMsec = getSleepTime(responseData, 1);
                    sleep(pollTimeMsec);
                } else if (responseData[0] == STATUS_STALLEDPKT && responseData[4] == STATE_ERROR) {
                    boolean response = NativeUSB.dfuClearStatus(this.nativeInstanceHandle);
                    logger.config("Result from clear status:" + response);
                }
            }
        }

        if (!done) {
            throw new IOException();
        }
    }

    /**
     * A type byte followed by the address, most significant byte first. For example, 0x08004000
     * gives type, 0x08, 0x00, 0x40, 0x00.
     */
    private char[] getAddressPacket(byte type, int address) {
        char[] addressPacket = new char[5];
        addressPacket[0] = (char) type;
        addressPacket[1] = (char) ((address & 0xff000000) >> 24);// most
        // significant
        addressPacket[2] = (char) ((address & 0x00ff0000) >> 16);
        addressPacket[3] = (char) ((address & 0x0000ff00) >> 8);
        addressPacket[4] = (char) ((address & 0x000000ff));// least
        // significant
        logger.config("returning:" + Utilities.charArrayToHexString(addressPacket));
        return addressPacket;
    }

    /**
     * Reads four bytes from index upward, with the byte at index as the lowest. Each step masks
     * off the sign extension from the previous byte.
     */
    private int getIntegerValueBigEndian(byte[] responseData, int index) {
        int returnValue = 0;

        returnValue = 0 | responseData[index++];
        returnValue = returnValue & 0xff;
        returnValue |= responseData[index++] << 8;
        returnValue = returnValue & 0xffff;
        returnValue |= responseData[index++] << 16;
        returnValue = returnValue & 0xffffff;
        returnValue |= responseData[index] << 24;

        logger.config("returnValue=" + returnValue);
        return returnValue;
    }


    /**
     * Reads four bytes from index downward, with the byte at index as the lowest and the byte at
     * index - 3 as the highest.
     */
    private int getIntegerValueLittleEndian(byte[] responseData, int index) {
        int returnValue = 0;


        returnValue = 0 | responseData[index--];
        returnValue = returnValue & 0xff;
        returnValue |= responseData[index--] << 8;
        returnValue = returnValue & 0xffff;
        returnValue |= responseData[index--] << 16;
        returnValue = returnValue & 0xffffff;
        returnValue |= responseData[index] << 24;

        logger.config("returnValue=" + returnValue);
        return returnValue;
    }
    /**
     * Reads the three-byte delay at index 1–3, lowest byte first. For example, 0xE8, 0x03, 0x00
     * give 1000 ms.
     */
    private int getSleepTime(byte[] data, int index) {
        int sleepTime = 0;

        sleepTime = 0 | data[index++];
        sleepTime = sleepTime & 0xff;
        sleepTime |= data[index++] << 8;
        sleepTime = sleepTime & 0xffff;
        sleepTime |= data[index] << 16;

        logger.config("returnValue=" + sleepTime);
        return sleepTime;
    }


}
