/*
 * Drives a touch board through a native USB handle. It configures the board with 9-byte command
 * frames, turns raw reads into touch messages, and writes firmware through a DFU status sequence.
 * Each configuration command goes through sendCommandAndWaitResponse. That method sends a frame,
 * polls readFromHardware for a reply whose second byte echoes the command byte, and copies values
 * from that reply (max X/Y and tube counts, firmware version, name, serial) into fields. While it
 * waits, localReadFromDevice is set, so getMessage returns null instead of consuming those
 * replies. changeToDfuMode sets m_isPerformingFirmwareUpdate, which makes initializeDevice skip
 * setup; updateFirmware and changeToAppMode clear it.
 */
package zalritia.dm.connections;

import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.xml.DeviceType;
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

public class TouchboardDeviceIO extends NativeDeviceIO
{

    /**
     * Filled from the reply to the activate frame as "major.minor". While it is empty,
     * getFirmWareVersion reports "N/A".
     */
    @Element(required = false)
    private String firmWareVersion = "";

    /**
     * Filled from bytes 5 to 19 of the firmware request reply. If it is still empty after that
     * request, initialize writes the device type's display name to the board.
     */
    @Element(required = false)
    protected String friendlyName = "";
    /**
     * Filled from the serial request reply. initialize replaces it with a generated 16-digit value
     * when it is null, empty, or parses to zero.
     */
    @Element(required = false)
    protected String serialNumber = "";

    /**
     * Becomes true once setDeviceSizeDisplayString() runs during initialization; no method here
     * sets it back to false.
     */
    protected boolean isConfigured = false;
    /**
     * getMessage casts this to TouchboardUsbParser, so it must be of that type. While it is null,
     * getMessage returns null.
     */
    private IDeviceMessageParser m_messageParser;

    /*
     * X,Y max
     */
    private int maxX;

    /*
     * X,Y max
     */
    private int maxY;

    /**
     * Text built by getDeviceSizeDisplayString(int) from numberOfTubesForX, giving the size in
     * inches and centimetres.
     */
    @Element(required = false)
    private String deviceSizeDisplayString = "";// store it here and then kick
                                                // out the display
    private boolean localReadFromDevice = false; // this is actually for a
                                                 // "local" readFromDevice
    private boolean isMouseModeDevice = false;
    /**
     * Set by getActivateCommand and by the two mode switch methods after an acknowledged switch.
     * activateMouseMode and activateAbsoluteMode read it to skip switching into the mode already
     * active.
     */
    private boolean isInMouseMode = false;

    /**
     * Coordinate range stored in maxX/maxY whenever a stop reply reports a nonzero tube count; the
     * raw count is kept in the tube fields instead.
     */
    private static final int MAX_X_Y = 8192;

    public static final int RIGHT_CLICK_RADIUS = 5;

    /**
     * Tube counts of the three known boards. resetTubes and getDeviceSizeDisplayString match
     * counts exactly against these values, and any other count selects no command and no
     * dimensions.
     */
    public static final int NUMBER_TUBES_FOR_X_LARGE_BOARD = 375;
    public static final int NUMBER_TUBES_FOR_Y_LARGE_BOARD = 231;
    public static final int NUMBER_TUBES_FOR_X_SMALL_BOARD = 319;
    public static final int NUMBER_TUBES_FOR_Y_SMALL_BOARD = 239;
    public static final int NUMBER_TUBES_FOR_X_DEMO_BOARD = 191;
    public static final int NUMBER_TUBES_FOR_Y_DEMO_BOARD = 303;

    /*
     * These store the number of tubes in the x,y direction. This is because if they are changed, then the board needs to recalibrated.
     */
    @Element(required = false)
    private int numberOfTubesForX = 0;
    /**
     * getMaxX and getMaxY overwrite both tube counts with every acknowledged stop frame, so a
     * persisted value is replaced as soon as the board answers.
     */
    @Element(required = false)
    private int numberOfTubesForY = 0;

    /**
     * fireProgressChanged notifies these in insertion order on the thread running updateFirmware;
     * the same listener can be added more than once.
     */
    protected List<IProgressListener> listeners = new ArrayList<IProgressListener>();

    /**
     * True from changeToDfuMode, or from the setter, until updateFirmware or changeToAppMode
     * finishes. While it is true, initializeDevice does not run initialize.
     */
    private boolean m_isPerformingFirmwareUpdate;

    public boolean isPerformingFirmwareUpdate()
    {
        return m_isPerformingFirmwareUpdate;
    }

    public void setPerformingFirmwareUpdate(boolean isPerformingFirmwareUpdate)
    {
        this.m_isPerformingFirmwareUpdate = isPerformingFirmwareUpdate;
    }

    private TouchboardDeviceIO()
    {
    }

    /**
     * maxX and maxY stay 0 until an acknowledged stop frame supplies the tube counts.
     */
    public TouchboardDeviceIO(long usbPointer)
    {
        super(usbPointer);
        maxX = 0;
        maxY = 0;
    }

    /**
     * Returns null in five cases: a command exchange owns the reads (localReadFromDevice), the
     * handle is 0, no parser is set, the read is empty, or the parser returns null. Otherwise
     * every parsed message is tagged with the current maxX/maxY and TOUCHBOARD, then wrapped in
     * one MultiTouchMessage that carries getDeviceType().
     */
    @Override
    public DeviceMessage getMessage()
    {
        MultiTouchMessage mtm = null;

        DeviceMessage[] messages = null;

        if (!localReadFromDevice && nativeInstanceHandle != 0)
        {
            byte[] b = readFromHardware(nativeInstanceHandle);
            if (m_messageParser != null && b != null && b.length > 0)
            {
                messages = ((TouchboardUsbParser) m_messageParser).parseMessages(b);
                if (messages != null)
                {
                    mtm = new MultiTouchMessage();
                    mtm.setDeviceType(getDeviceType());
                    mtm.setMaxX(maxX);
                    mtm.setMaxY(maxY);
                    List<DeviceMessage> touchMessages = mtm.getTouchMessages();

                    for (DeviceMessage message : messages)
                    {
                        message.setMaxX(maxX);
                        message.setMaxY(maxY);
                        message.setDeviceType(DeviceType.TOUCHBOARD);
                        touchMessages.add(message);
                    }

                }
            }
        }
        return mtm;

    }

    public int getMaxX()
    {
        return maxX;
    }

    public int getMaxY()
    {
        return maxY;
    }

    public int getNumberOfTubesForX()
    {
        return numberOfTubesForX;
    }

    /**
     * The tube setup is sent only when the value changes; setting the current value again does
     * nothing.
     */
    public void setNumberOfTubesForX(int numberOfTubesForX)
    {
        if (numberOfTubesForX != this.numberOfTubesForX)
        {
            this.numberOfTubesForX = numberOfTubesForX;
            resetTubes(numberOfTubesForX);
        }
    }

    /**
     * The count is matched against both the X and the Y constant of each board. For example, 375
     * or 231 selects the 88 setup frame, 319 or 239 the 78 frame, and 191 or 303 the 46 frame. Any
     * other value leaves tbResetBytes null, and nothing is sent. The order is stop, then setup,
     * then activate. Any exception is only logged.
     */
    public void resetTubes(int numberOfTubesForX)
    {
        try
        {
            byte[] tbResetBytes = null;
            {
                if (numberOfTubesForX == NUMBER_TUBES_FOR_X_SMALL_BOARD || numberOfTubesForX == NUMBER_TUBES_FOR_Y_SMALL_BOARD)
                {
                    tbResetBytes = getSetupTubesFor78Command();
                }
                else if (numberOfTubesForX == NUMBER_TUBES_FOR_X_LARGE_BOARD || numberOfTubesForX == NUMBER_TUBES_FOR_Y_LARGE_BOARD)
                {
                    tbResetBytes = getSetupTubesFor88Command();
                }
                else if (numberOfTubesForX == NUMBER_TUBES_FOR_X_DEMO_BOARD || numberOfTubesForX == NUMBER_TUBES_FOR_Y_DEMO_BOARD)
                {
                    tbResetBytes = getSetupTubesFor46Command();
                }
            }

            /*
             * If the numberOfTubes does not match one of the defaults, then we do not send anything to the board.
             */
            if (tbResetBytes != null)
            {
                // now send the stop command
                sendCommandAndWaitResponse(getInitialStopCommand(), 5, 5);
                // and now send the reset tubes command
                if (sendCommandAndWaitResponse(tbResetBytes, 5, 5))
                {
                    logger.config("Reset tubes worked!!!");
                }
                // The activate frame is written without waiting for its acknowledgement, and
                // getActivateCommand also updates the mouse mode flags.
                sendMessage(getActivateCommand());
            }
        }
        catch (Exception e)
        {
            logger.severe("Could not reinitialize device");
        }
    }

    /**
     * Always reports that input is available; the read methods handle an empty read as null.
     */
    public boolean hasInput() throws IOException
    {
        return true;
    }

    /**
     * Each byte is masked with 0xff so values above 0x7F become chars 0x80 to 0xFF instead of
     * sign-extended chars. For example, (byte) 0xE5 becomes char 0x00E5, not 0xFFE5.
     */
    @Override
    public void sendMessage(byte[] message)
    {

        char[] temp = new char[message.length];
        for (int i = 0; i < message.length; i++)
        {
            temp[i] = (char) ((int) message[i] & 0xff);
        }

        sendMessage(temp);
    }

    /**
     * Every outgoing frame passes through here, so the hex log line shows all traffic sent by this
     * class.
     */
    private void sendMessage(char[] message)
    {
        logger.config("Writing the following message.\n" + Utilities.charArrayToHexString(message));
        NativeUSB.writeCommand(nativeInstanceHandle, message);
        logger.config(String.format("Calling Thread (%s) Actually writting message.", Thread.currentThread().getName()));
    }

    /**
     * This will throw away everything for 100ms (max of 1s), returns nothing
     */
    protected void flushBuffer()
    {
        // The loop continues while each 100 ms read returns data. It stops at the first empty
        // window or once 1 s has passed, so it takes at least about 100 ms even when nothing is
        // pending.
        byte[] recvd = null;
        long end = System.currentTimeMillis() + 1000;
        do
        {
            recvd = readWithTimeout(100, false);
            if (recvd != null)
                logger.config(String.format("Flush buffer, throwing away: %s", Utilities.byteArrayToHexString(recvd)));

        } while (recvd != null && end > System.currentTimeMillis());
    }

    /**
     * This will read for a max of <strong>timeoutInMilliseconds</strong> milliseconds and then will return either a byte array containing data or null
     * 
     * @param timeoutInMilliseconds
     * @return none null byte array or null
     */
    protected byte[] readWithTimeout(long timeoutInMilliseconds, boolean doLog)
    {
        // Polls readFromHardware with a 1 ms sleep after every attempt, including the one that
        // returns data. It returns the first non-null read, or null at the deadline; a timeout of
        // 0 returns null without reading.
        long time = System.currentTimeMillis();
        if (doLog)
        {
            logger.config(String.format("*************Calling Thread (%s) Entered Time (%d)", Thread.currentThread().getName(), time));
        }

        byte[] value = null;
        long end = time + timeoutInMilliseconds;
        while (value == null && end > System.currentTimeMillis())
        {

            value = readFromHardware(nativeInstanceHandle);

            if (doLog && value != null)
            {
                logger.config(Utilities.byteArrayToHexString(value));
            }
            sleep(1);
        }

        return value;

    }

    /*
     * This will ask the hardware what the data is and spit it back out
     */
    protected byte[] readFromHardware(long nativeUsbPointer)
    {
        // Times the native read and logs only reads that returned data and took more than 5 ms.
        long time = System.currentTimeMillis();
        byte[] returnValue = NativeUSB.readNativeUsbState(nativeUsbPointer);
        long delta = System.currentTimeMillis() - time;

        if (delta > 5 && returnValue != null)
        {
            logger.config(String.format("Calling Thread (%s) Took more than 5ms to execute NativeUSB.readNativeUsbState(): %d\n%s",
                    Thread.currentThread().getName(), delta, Utilities.byteArrayToHexString(returnValue)));
        }
        return returnValue;
    }

    /**
     * Runs setup only for touchboard device types and only when no firmware update is in progress.
     * An IOException from a failed initialize propagates; any other exception is logged and
     * swallowed. The two OS lines are printed in every case.
     */
    public void initializeDevice() throws IOException
    {
        try
        {
            if (getDeviceType().isTouchboard() && !m_isPerformingFirmwareUpdate)
            {
                if (!initialize())
                {
                    logger.warning("Did not initialize.");
                    throw new IOException("Did not initialize");
                }

                setDeviceSizeDisplayString();
            }
        }
        catch (Exception e)
        {
            // Rethrows only IOException so callers see an initialization failure; other exceptions
            // end in the log.
            if (e instanceof IOException)
            {
                throw (IOException) e;
            }
            logger.log(Level.SEVERE, "Exception occurred. ", e);

        }
        System.out.println("isVista=" + OSdetection.isVistaOS());
        System.out.println("isGestureSupported=" + OSdetection.isGestureSupported());
    }

    /*
     * Create a long from serial number - for comparison.
     */
    private long getSerialAsInt()
    {
        // Returns -1 when the trimmed text is not a valid long, so a non-numeric serial is kept as
        // it is. Only a numeric zero, such as "0000", leads initialize to generate a new serial. A
        // null serialNumber must be ruled out first, as initialize does.
        long serial = -1;

        try
        {
            serial = Long.parseLong(serialNumber.trim());
        }
        catch (NumberFormatException e)
        {

            e.printStackTrace();
        }

        return serial;
    }

    /**
     * Order: discard stale input, wait 500 ms, send the initial stop (fills maxX/maxY and the tube
     * counts), request the name, write a name if none came back, request the serial, write a
     * generated serial if needed, then activate. The result is true only when both stop and
     * activate are acknowledged; the other exchanges may fail without changing it.
     */
    private boolean initialize()
    {
        boolean isInitialized = false;
        flushBuffer();
        sleep(500);
        if (sendCommandAndWaitResponse(getInitialStopCommand(), 5, 5))
        { // initial stop command
            // Zero here means the stop reply reported no tubes on an axis. It is only logged, and
            // setup continues.
            if (maxX == 0 || maxY == 0)
            {
                logger.severe("Stop command returned 0 for maxX and/or maxY");
            }
            sendCommandAndWaitResponse(getFirmwareRequestCommand(), 5, 5); // second(just for the device name)
            // if the firmware does not know the name, set it to the device type's display name
            String eIname = getDeviceType().getDisplayName();
            if (friendlyName == null || friendlyName.length() == 0)
            {
                // we need to send it in
                friendlyName = eIname;
                sendFriendlyName(friendlyName);
            }

            // send command to request the serial number
            sendCommandAndWaitResponse(getSerialNumberRequestCommand(), 5, 5);

            // if no number or a blank string for a number, create a serial number and send it in.
            if (serialNumber == null || serialNumber.length() == 0 || getSerialAsInt() == 0)
            {
                // we need to send it in and populate the device's serialNumber field
                createAndSendSerialNumber();
            }

            if (sendCommandAndWaitResponse(getActivateCommand(), 5, 5))
            { // third activate absolute
                isInitialized = true;
            }
            else
            {
                logger.warning("Did not receive ACK on Activate Absolute");
            }
        }
        else
        {
            logger.warning("Did not receive ACK on Stop");
        }
        return isInitialized;
    }

    /**
     * An interruption is printed and swallowed, so polling loops that call this keep running.
     */
    private void sleep(long time)
    {
        try
        {
            Thread.sleep(time);
        }
        catch (Exception e)
        {
            System.out.println("Exception:" + e);
            e.printStackTrace();
        }
    }

    @Override
    public void writeDisplayNameToDevice(String displayName)
    {
        // The field changes before the stop exchange, so getProductName returns the new name even
        // when the board never acknowledges the stop and nothing is written.
        friendlyName = displayName;
        if (sendCommandAndWaitResponse(getStopCommand(), 15, 4))
        {

            // send command to write the friendly name to the device's flash
            sendFriendlyName(friendlyName);
            // send command to reactivate the device
            sendCommandAndWaitResponse(getActivateCommand(), 15, 4);
        }
    }

    /**
     * Writes the name with command byte 0x6C using sendWriteCommand's four-packet layout.
     */
    private void sendFriendlyName(String friendlyName)
    {
        sendWriteCommand((byte) 0x6C, friendlyName);
    }

    /*
     * Creates a serial number of the form nnnnnnnnnnnnnnnn.
     * It sends the last 16 digits of the current long value of System.nanoTime.
     */
    private void createAndSendSerialNumber()
    {
        // For example, a nanoTime of 1234567890123456789 (19 digits) gives start 3 and the serial
        // "4567890123456789". Shorter values are kept whole, and sendWriteCommand pads them with
        // zeros on the left.
        String dateTime = "" + System.nanoTime();
        System.out.println("dateTime=" + dateTime);
        int start = 0;
        if (dateTime.length() > 16)
        {
            start = dateTime.length() - 16;
        }

        dateTime = dateTime.substring(start);
        serialNumber = dateTime;
        sendWriteCommand((byte) 0x6D, serialNumber);
    }

    private void sendWriteCommand(byte cmdByte, String textToWrite)
    {
        // Each packet is [6, cmdByte, packet number 1..4, data bytes from index 3 on]. Each char
        // is cast to a byte, which keeps only its low 8 bits.
        final int packetIndex = 2;
        final int dataIndex = 3;

        char[] temp = textToWrite.toCharArray();
        char[] name = new char[16];
        // The text is right-aligned in 16 chars with zero padding on the left. Text longer than 16
        // chars is cut to its first 16 chars.
        int length = Math.min(temp.length, name.length);
        System.arraycopy(temp, 0, name, name.length - length, length);

        int k = 0;
        // The 16 chars are spread as 5, 5, 5 and then 1. Packets 1 to 3 carry chars 0-4, 5-9 and
        // 10-14. In packet 4, k reaches 16 after char 15, so the inner copy is skipped and bytes 4
        // to 8 stay zero.
        for (int j = 1; j < 5; j++)
        {
            byte b[] = new byte[] { 6, cmdByte, 0, 0, 0, 0, 0, 0, 0 };

            b[packetIndex] = (byte) j;
            b[dataIndex] = (byte) name[k++];
            if (k < name.length)
            {
                b[dataIndex + 1] = (byte) name[k++];
                b[dataIndex + 2] = (byte) name[k++];
                b[dataIndex + 3] = (byte) name[k++];
                b[dataIndex + 4] = (byte) name[k++];
            }

            // Each packet waits for its own acknowledgement (15 ms reads, 4 tries), but a failed
            // packet is not reported, and the remaining packets are still sent.
            sendCommandAndWaitResponse(b, 15, 4);
        }
    }

    // if the OS supports gestures then activate mouse mode, otherwise HID mode
    private byte[] getActivateCommand()
    {
        // Both mouse flags are set when the frame is built, before it is sent or acknowledged.
        byte[] command = null;

        if (OSdetection.isGestureSupported())
        {
            // use the mouse commands
            command = getActivateMouseCommand();
            isMouseModeDevice = true;
            isInMouseMode = true;
        }
        else
        {
            command = getActivateHIDCommand();
            isMouseModeDevice = false;
            isInMouseMode = false;
        }

        return command;
    }

    /**
     * isForce skips both the OS gesture check and the already-in-mouse-mode check, because &&
     * binds tighter than ||. The activate reply gets 50 ms read windows over 4 tries.
     * isMouseModeDevice is not changed here.
     */
    public boolean activateMouseMode(boolean isForce)
    {
        boolean returnValue = false;
        if (isForce || OSdetection.isGestureSupported() && !isInMouseMode)
        {
            // send stop command
            if (sendCommandAndWaitResponse(getStopCommand(), 15, 4))
            {
                // send command to activate mouse mode
                if (sendCommandAndWaitResponse(getActivateMouseCommand(), 50, 4))
                {
                    isInMouseMode = true;
                    returnValue = true;
                }
                else
                {
                    logger.warning("Did not receive ACK on Activate Mouse Command");
                }
            }
            else
            {
                logger.warning("Did not receive ACK on Stop");
            }
        }
        return returnValue;
    }

    public boolean isMouseModeDevice()
    {
        return isMouseModeDevice;
    }

    /**
     * Has no force option: it acts only when gestures are supported and mouse mode is currently
     * recorded. On failure, isInMouseMode keeps its old value.
     */
    public boolean activateAbsoluteMode()
    {
        boolean returnValue = false;
        if (OSdetection.isGestureSupported() && isInMouseMode)
        {
            // send stop command
            if (sendCommandAndWaitResponse(getStopCommand(), 15, 4))
            {
                // send command to activate absolute mode
                if (sendCommandAndWaitResponse(getActivateHIDCommand(), 50, 4))
                {
                    isInMouseMode = false;
                    returnValue = true;
                }
                else
                {
                    logger.warning("Did not receive ACK on Activate HID Command");
                }
            }
            else
            {
                logger.warning("Did not receive ACK on Stop");
            }
        }
        return returnValue;
    }

    /**
     * A stop frame with parameter bytes 2-5 and 7 set, while a plain stop leaves them zero. Both
     * use command byte 0x62, so either reply is matched and parsed for max X/Y.
     */
    private byte[] getInitialStopCommand()
    {
        byte[] command = getStopCommand();
        command[2] = 0x5;
        command[3] = 0x12;
        command[4] = 0x10;
        command[5] = 0x10;
        command[7] = 0x1;

        return command;
    }

    /**
     * Every frame is 9 bytes: byte 0 is 6, byte 1 is the command byte that the acknowledgement
     * must echo, and the other bytes default to zero.
     */
    private byte[] getStopCommand()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x62;

        return command;
    }

    /**
     * Sent by changeToDfuMode without waiting for an acknowledgement.
     */
    private byte[] getDfuModeCommand()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x6b;

        return command;
    }

    /**
     * The three tube setup frames all use command byte 0x70 and differ only in bytes 2, 4, 5 and
     * 7; resetTubes picks one by tube count.
     */
    private byte[] getSetupTubesFor46Command()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x70;
        command[2] = 0x03;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x02;
        command[6] = 0x00;
        command[7] = 0x10;

        return command;
    }

    private byte[] getSetupTubesFor78Command()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x70;
        command[2] = 0x05;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x04;
        command[6] = 0x00;
        command[7] = 0x10;

        return command;
    }

    private byte[] getSetupTubesFor88Command()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x70;
        command[2] = 0x06;
        command[3] = 0x00;
        command[4] = 0x08;
        command[5] = 0x04;
        command[6] = 0x00;
        command[7] = 0x18;

        return command;
    }

    /**
     * Shares command byte 0x65 with the mouse frame and differs only in byte 2 (2 here, 1 for
     * mouse). Either reply therefore sets firmWareVersion.
     */
    private byte[] getActivateHIDCommand()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x65;
        command[2] = 0x02;

        return command;
    }

    private byte[] getActivateMouseCommand()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x65;
        command[2] = 0x01;

        return command;
    }

    /**
     * Its reply carries the board name in bytes 5 to 19.
     */
    private byte[] getFirmwareRequestCommand()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x6e;

        return command;
    }

    /**
     * Its reply carries the serial number in bytes 5 to 19.
     */
    private byte[] getSerialNumberRequestCommand()
    {
        byte[] command = new byte[9];
        command[0] = 6;
        command[1] = 0x6f;

        return command;
    }

    /*
     * This method sends the command and waits for a reply from the device. If a number of tries later it does not see the ack for the sent command, it returns false.
     */
    public boolean sendCommandAndWaitResponse(byte[] command, int sleepTimeInMillis, int numberOfTries)
    {
        byte[] data;
        int count = 0;
        boolean returnValue = false;
        // this is to have the getMessage return nothing while I am tring to read from the device.
        localReadFromDevice = true;

        // The finally block clears localReadFromDevice even if an exception escapes, so getMessage
        // can read again.
        try
        {
            while (!returnValue && count < numberOfTries)
            {
                sendMessage(command);
                long timeoutTime = System.currentTimeMillis() + 1000;
                while (true)
                {
                    data = readWithTimeout(sleepTimeInMillis, false);
                    if (data != null)
                    {
                        logger.config("Received message: " + Utilities.byteArrayToHexString(data));
                        // if the response is an ack for the same command type
                        if (compareBytes(data[0], (byte) 5) && compareBytes(data[1], command[1]))
                        {
                            returnValue = true;
                            // Each command byte stores different reply data. For 0x65, bytes 5 and
                            // 6 become the version; for example, 2 and 10 give "2.10".
                            if (compareBytes(command[1], (byte) 0x65))
                            {
                                // get the firmware version and display it
                                int major = (int) data[5] & 0xff;
                                int minor = (int) data[6] & 0xff;

                                firmWareVersion = major + "" + "." + minor + "";
                                logger.config("firmWareVersion = " + firmWareVersion);
                            }
                            else if (compareBytes(command[1], (byte) 0x62))
                            {
                                // Stop reply: bytes 3-4 hold the X tube count and bytes 7-8 the Y
                                // count.
                                maxX = getMaxX(data);
                                maxY = getMaxY(data);
                            }
                            else if (compareBytes(command[1], (byte) 0x6e))
                            {
                                // An empty result, such as an all-zero reply, leaves the current
                                // name unchanged.
                                String temp = toAsciiString(data, 5, 20);
                                if (temp.length() > 0)
                                {
                                    logger.config("Board name: " + temp);
                                    friendlyName = temp;
                                }
                            }
                            else if (compareBytes(command[1], (byte) 0x6f))
                            {
                                String temp = toAsciiString(data, 5, 20);
                                if (temp.length() > 0)
                                {
                                    serialNumber = temp;
                                }
                            }
                        }
                        else
                        {
                            // throw it all away
                            logger.warning(String.format("Unexpected data, throwing away: %s", Utilities.byteArrayToHexString(data)));
                        }
                    }
                    sleep(1);
                    // A try ends on a match or after 1 s; only then is count incremented and a new
                    // frame sent.
                    if (returnValue || !(timeoutTime > System.currentTimeMillis()))
                    {
                        count++;
                        break;
                    }
                }
            }
        }
        finally
        {
            localReadFromDevice = false;
        }
        return returnValue;
    }

    /**
     * Indices are in bytes and are doubled, which fits a hex string of two characters per byte;
     * endIndex is exclusive.
     */
    public static String toHexString(byte[] bytes, int beginIndex, int endIndex)
    {
        String hexString = Utilities.byteArrayToHexString(bytes);
        hexString = hexString.substring(beginIndex * 2, endIndex * 2);
        return hexString;
    }

    /**
     * Zero bytes are skipped anywhere in the range, not only at the end. Bytes from 0x80 up are
     * sign-extended to chars 0xFF80 to 0xFFFF. bytes must hold at least endIndex elements.
     */
    public static String toAsciiString(byte[] bytes, int beginIndex, int endIndex)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = beginIndex; i < endIndex; i++)
        {
            if (bytes[i] != 0)
            {
                sb.append((char) bytes[i]);
            }

        }
        return sb.toString();
    }

    /**
     * Compares the two bytes as unsigned values from 0 to 255.
     */
    private boolean compareBytes(byte left, byte right)
    {
        return ((int) left & 0xff) == ((int) right & 0xff);
    }

    //
    // this is only used when you change the number of tubes, reinit, ect..
    //
    public static String getDeviceSizeDisplayString(int numberOfTubesForX)
    {
        if (numberOfTubesForX <= 0)
        {
            return "0x0(in), 0x0(cm)";
        }
        double x = 0.0;
        double y = 0.0;
        double cmx = 0.0;
        double cmy = 0.0;
        if (numberOfTubesForX == NUMBER_TUBES_FOR_X_LARGE_BOARD)
        {
            x = 81.3;
            y = 52.1;
            cmx = 206.4;
            cmy = 132.4;
        }
        else if (numberOfTubesForX == NUMBER_TUBES_FOR_X_SMALL_BOARD)
        {
            x = 69.9;
            y = 53.8;
            cmx = 177.5;
            cmy = 136.5;
        }
        else if (numberOfTubesForX == NUMBER_TUBES_FOR_X_DEMO_BOARD)
        {
            x = 40;
            y = 24;
            cmx = 101.6;
            cmy = 61.0;
        }

        DecimalFormat df = new DecimalFormat("###.#");
        String interimX = df.format(x) + 'x' + df.format(y) + "(in)";
        String interimCM = df.format(cmx) + 'x' + df.format(cmy) + "(cm)";

        return interimX + ", " + interimCM;
    }

    /**
     * Uses the tube count from the most recent stop reply, so it must run after initialize.
     */
    private void setDeviceSizeDisplayString()
    {
        String displayString = getDeviceSizeDisplayString(numberOfTubesForX);
        setDeviceSizeDisplayString(displayString);
        isConfigured = true;
    }

    /**
     * Reads bytes 3 (high) and 4 (low) as an unsigned 16-bit count; for example, 0x01 0x77 gives
     * 375. It stores the count and returns MAX_X_Y for any nonzero count, or 0.
     */
    private int getMaxX(byte[] data)
    {
        int value = (0x0 | ((int) data[4] & 0xff) | ((int) (data[3] << 8) & 0xff00)) & 0xFFFF;
        logger.config("data=" + value);
        numberOfTubesForX = value;// this is to up date if for differend device types.
        if (value == 0)
        {
            value = 0;
        }
        else
        {
            value = TouchboardDeviceIO.MAX_X_Y;
        }
        logger.config("returning " + value);
        return value;
    }

    /**
     * Same as getMaxX but with bytes 7 (high) and 8 (low); for example, 0x00 0xE7 gives 231.
     */
    private int getMaxY(byte[] data)
    {
        int value = (0x0 | ((int) data[8] & 0xff) | ((int) (data[7] << 8) & 0xff00)) & 0xFFFF;
        logger.config("data=" + value);
        numberOfTubesForY = value;
        if (value == 0)
        {
            value = 0;
        }
        else
        {
            value = TouchboardDeviceIO.MAX_X_Y;
        }
        logger.config("returning " + value);
        return value;
    }

    public void setDeviceSizeDisplayString(String deviceSizeDisplayString)
    {
        this.deviceSizeDisplayString = deviceSizeDisplayString;
    }

    @Override
    public String getDeviceSizeDisplayString()
    {
        return deviceSizeDisplayString;
    }

    public void setDeviceMessageParser(IDeviceMessageParser parser)
    {
        m_messageParser = parser;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    @Override
    public String getFirmWareVersion()
    {
        return firmWareVersion.equals("")?"N/A":firmWareVersion;
    }

    @Override
    public String getProductName()
    {
        return friendlyName;
    }
    
    /**
     * Duplicates are accepted; remove drops only the first matching entry.
     */
    public boolean addProgressListeners(IProgressListener listener)
    {
        return listeners.add(listener);
    }

    public boolean removeProgressListeners(IProgressListener listener)
    {
        return listeners.remove(listener);
    }
    
    /**
     * Listeners run synchronously, so a slow listener delays the next DFU step.
     */
    private void fireProgressChanged(ProgressEvent pe)
    {
        for (IProgressListener listener : listeners)
        {
            listener.progressChanged(pe);
        }
    }

    
    /**
     * DFU_IDLE is the state value getStatus waits for in idle, and getStatusTries is the number of
     * status polls each check allows.
     */
    private byte DFU_IDLE = 2;
    private int getStatusTries = 4;
    /**
     * The flag is set only when the stop frame is acknowledged; the DFU frame itself is written
     * without waiting for a reply.
     */
    public void changeToDfuMode()
    {
        if (sendCommandAndWaitResponse(getStopCommand(), 5, 5))
        {
            sendMessage(getDfuModeCommand());
            m_isPerformingFirmwareUpdate = true;
        }
    }

     /**
      * Waits for DFU idle with a state check, sends an empty download with block number 1, then
      * expects state 7 without a state check. The flag is cleared whether or not this succeeds,
      * and any getStatus failure returns false.
      */
     public boolean changeToAppMode()
     {
         boolean isSuccessful = false;
         byte APP_IDLE = 7;
         try
         {
             getStatus(DFU_IDLE, true, getStatusTries);

             NativeUSB.dfuDownload(nativeInstanceHandle, 1, new char[] {}, 0);
             getStatus(APP_IDLE, false, getStatusTries);
             isSuccessful = true;
         }
         catch (IOException e)
         {
             e.printStackTrace();
         }
         m_isPerformingFirmwareUpdate = false;
     
         return isSuccessful;
     }

    /**
     * buf layout: bytes 0-3 are the start address, read with byte 0 as most significant; bytes 4-7
     * are the data size, read with byte 4 as least significant; the data follows. Both loops
     * advance the address by 262144 up to start + 256 * size, so they run ceil(size / 1024) times.
     * For example, size 2500 runs 3 times with chunks of 1024, 1024 and 452.
     */
    public boolean updateFirmware(byte[] buf)
    {

        boolean isSuccessful = false;
        byte DFU_DNLOAD_IDLE = 5;
        int size = 1024;

        byte[] addressBuffer = new byte[4];

        System.arraycopy(buf, 0, addressBuffer, 0, 4);
        int startOfAddress = getIntegerValueLittleEndian(addressBuffer, 3);

        byte[] hexFileSizeBuffer = new byte[4];
        System.arraycopy(buf, 4, hexFileSizeBuffer, 0, 4);
        int hexFileSize = getIntegerValueBigEndian(hexFileSizeBuffer, 0);

        byte[] data = new byte[buf.length - 8];

        System.arraycopy(buf, 8, data, 0, buf.length - 8);
        int endOfAddress = startOfAddress + 256 * hexFileSize;
        int total = 0;

        try
        {
            getStatus(DFU_IDLE, true, getStatusTries);

            // first pass: 0x41 address packets for each 256K block
            for (int address = startOfAddress; address < endOfAddress; address += 256 * 1024)
            {
                // 256K
                NativeUSB.dfuDownload(nativeInstanceHandle, 0, getAddressPacket((byte) 0x41, address), 5);

                // Each address packet must bring the device back to download idle, confirmed by
                // the state check.
                getStatus(DFU_DNLOAD_IDLE, true, getStatusTries);
                total += 1024;
                fireProgressChanged(new ProgressEvent(total, hexFileSize * 2));
            }

            // The abort returns the device to idle. After a 1 s pause, idle is checked again with
            // a state check before the data pass.
            NativeUSB.dfuAbort(nativeInstanceHandle);
            getStatus(DFU_IDLE, false, getStatusTries);

            sleep(1000);

            getStatus(DFU_IDLE, true, getStatusTries);

            // second pass: 0x21 address packet followed by the data block
            int dataIndex = 0;
            for (int address = startOfAddress; address < endOfAddress; address += 256 * 1024)
            {
                // Each iteration sends a 0x21 address packet, then one data chunk with block
                // number 2.
                NativeUSB.dfuDownload(nativeInstanceHandle, 0, getAddressPacket((byte) 0x21, address), 5);
                getStatus(DFU_DNLOAD_IDLE, false, getStatusTries);

                // Only the final chunk shrinks, for example to 452 when 2048 of 2500 bytes are
                // sent.
                if (hexFileSize - dataIndex < size)
                {
                    size = hexFileSize - dataIndex;
                }

                byte[] tempData = new byte[size];

                System.arraycopy(data, dataIndex, tempData, 0, size);

                char[] chars = makeCharArray(tempData);

                NativeUSB.dfuDownload(nativeInstanceHandle, 2, chars, size);
                total += size;
                fireProgressChanged(new ProgressEvent(total, hexFileSize * 2));

                dataIndex += size;

                // The state check runs only after full 1024-byte chunks.
                getStatus(DFU_DNLOAD_IDLE, 256 * 4 == size, getStatusTries);

            }

            getStatus(DFU_DNLOAD_IDLE, false, getStatusTries);

            NativeUSB.dfuAbort(nativeInstanceHandle);

            getStatus(DFU_IDLE, false, getStatusTries);

            fireProgressChanged(new ProgressEvent(total + size, hexFileSize * 2));

            isSuccessful = true;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "", e);
        }

        m_isPerformingFirmwareUpdate = false;

        return isSuccessful;
    }

    private char[] makeCharArray(byte[] byteData)
    {

        // Unlike sendMessage(byte[]), bytes are not masked, so values from 0x80 up become chars
        // 0xFF80 to 0xFFFF.
        char[] charBuffer = new char[byteData.length];

        for (int i = 0; i < byteData.length; i++)
        {
            charBuffer[i] = (char) byteData[i];
        }

        return charBuffer;
    }

    /**
     * Polls dfuGetStatus up to numberOfTries times; busy polls count as tries too, and at most 10
     * busy replies are allowed. Byte 0 is the status code (0 means OK), and byte 4 is compared
     * with status. With isSynchTimeOut set, dfuGetState must also return status in byte 0. Throws
     * an IOException with no message if no poll succeeds.
     */
    private void getStatus(byte status, boolean isSynchTimeOut, int numberOfTries) throws IOException
    {
        int stateIndex = 0;
        int statusIndex = 0;
        int statusOK = 0;
        int statusToCheck = 4;
        int errValue = 10;
        byte okValue = 10;
        byte busyValue = 4;
        boolean checkState = isSynchTimeOut;

        boolean isSuccessful = false;
        byte[] response;
        int tries = 0;
        int busyTries = 0;

        while (!isSuccessful && tries++ < numberOfTries && busyTries < 10)
        {
            response = NativeUSB.dfuGetStatus(nativeInstanceHandle);
            logger.config("Received status: " + Utilities.byteArrayToHexString(response));
            if (response != null && response[statusIndex] == statusOK)
            {
                if (response[statusToCheck] == status)
                {
                    if (checkState)
                    {
                        response = NativeUSB.dfuGetState(nativeInstanceHandle);
                        logger.config("Received state: " + Utilities.byteArrayToHexString(response));
                        if (response[stateIndex] == status)
                        {
                            isSuccessful = true;
                        }
                    }
                    else
                    {
                        isSuccessful = true;
                    }
                }
                else if (response[4] == busyValue)
                {
                    busyTries++;
                    // A busy state waits for the time in bytes 1-3; for example, 0x64 0x00 0x00
                    // gives 100 ms.
                    sleep(getSleepTime(response, 1));
                }
            } // this is to handle the ok after and error
            else if (response != null && response[statusIndex] == errValue && response[statusToCheck] == okValue)
            {
                // An error code of 10 with state 10 clears the status, and the next poll tries
                // again.
                boolean clearStatus = NativeUSB.dfuClearStatus(nativeInstanceHandle);
                logger.config("Result from clear status:" + clearStatus);
            }

        }

        if (!isSuccessful)
        {
            throw new IOException();
        }
    }

    private char[] getAddressPacket(byte b, int address)
    {
        // A prefix byte followed by the address, most significant byte first. For example, 0x41
        // with 0x08040000 gives 41 08 04 00 00.
        char[] d = new char[5];
        d[0] = (char) b;
        d[1] = (char) ((address & 0xFF000000) >> 24);
        d[2] = (char) ((address & 0x00FF0000) >> 16);
        d[3] = (char) ((address & 0x0000FF00) >> 8);
        d[4] = (char) ((address & 0x000000FF));

        logger.config("returning:" + Utilities.charArrayToHexString(d));

        return d;
    }

    /**
     * Reads four bytes from startIndex upward with the first as least significant. For example, 00
     * 04 00 00 gives 1024.
     */
    private int getIntegerValueBigEndian(byte[] value, int startIndex)
    {
        int returnValue = 0;
        returnValue = (0x0 | ((int) value[startIndex++] & 0xff) | ((value[startIndex++] << 8) & 0xffff) | ((value[startIndex++] << 16) & 0xffffff) | (value[startIndex] << 24));

        logger.config("returnValue=" + returnValue);

        return returnValue;
    }

    /**
     * Reads four bytes from startIndex downward with the byte at startIndex as least significant.
     * With index 3 over 08 00 00 00, it gives 0x08000000.
     */
    private int getIntegerValueLittleEndian(byte[] value, int startIndex)
    {
        int returnValue = 0;

        returnValue = (0x0 | ((int) value[startIndex--] & 0xff) | ((value[startIndex--] << 8) & 0xffff) | ((value[startIndex--] << 16) & 0xffffff) | (value[startIndex] << 24));

        logger.config("returnValue=" + returnValue);

        return returnValue;
    }

    /**
     * Reads three bytes from startIndex with the first as least significant. getStatus passes
     * index 1, so bytes 1-3 of the status reply give the wait in milliseconds.
     */
    private int getSleepTime(byte[] value, int startIndex)
    {
        int returnValue = 0;

        returnValue = (0x0 | ((int) value[startIndex++] & 0xff) | ((value[startIndex++] << 8) & 0xffff) | (value[startIndex] << 16));

        logger.config("returnValue=" + returnValue);

        return returnValue;
    }



}
