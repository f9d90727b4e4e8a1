/*
 * Drives a touch device through native USB calls. It polls raw reports and turns them into
 * DeviceMessage objects through a pluggable parser, and it sends query commands, retrying until a
 * parser accepts a reply. Command replies are matched to their command by the first two bytes, and
 * command and firmware reads go through readFromHardware. A firmware update first queries the
 * memory layout, then sends an erase command and waits for its acknowledgement, which also decides
 * whether each 32-byte data packet must be echoed back. It then streams the packets region by
 * region, ends with a program-complete command, and pushes progress to registered listeners after
 * each packet.
 */
package zalritia.dm.connections;

import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.firmware.IProgressListener;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;

public class TouchRFDeviceIO extends NativeDeviceIO
{
    /**
     * getMessage uses this to turn raw reports into DeviceMessage objects; until it is set,
     * getMessage returns null.
     */
    private IDeviceMessageParser messageParser;

    /**
     * Stamped onto every parsed message; the public constructor sets both to 0.
     */
    private int maxX;
    private int maxY;

    /**
     * Stays empty until initializeDevice gets an accepted query reply; getFirmWareVersion reports
     * an empty value as "N/A".
     */
    @Element(required = false)
    private String firmWareVersion = "";

    /**
     * Within this class, only the private no-argument setDeviceSizeDisplayString sets this to
     * true.
     */
    protected boolean isConfigured = false;

    @Element(required = false)
    private String deviceSizeDisplayString;

    /**
     * Notified synchronously, in registration order, on the thread that runs updateFirmware.
     */
    protected List<IProgressListener> listeners = new ArrayList<IProgressListener>();

    protected Object readLockForFirmwareUpdate = new Object();

    // Set from the erase acknowledgement: the device echoes every firmware packet
    protected volatile boolean useEcho;

    /**
     * Only stored and returned here; updateFirmware does not set or read it.
     */
    private boolean performingFirmwareUpdate;

    private TouchRFDeviceIO(){
        super();
    }

    public TouchRFDeviceIO(long instanceHandle)
    {
        super(instanceHandle);
        this.maxX = 0;
        this.maxY = 0;
    }

    public boolean isPerformingFirmwareUpdate()
    {
        return performingFirmwareUpdate;
    }

    public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate)
    {
        this.performingFirmwareUpdate = performingFirmwareUpdate;
    }

    /**
     * Returns null when the handle is 0, no parser is set, or the read yields null or an empty
     * array. Otherwise it returns the parser's result, which may itself be null, with the stored
     * bounds applied.
     */
    @Override
    public DeviceMessage getMessage()
    {
        DeviceMessage deviceMessage = null;
        if (nativeInstanceHandle != 0)
        {
            byte[] nativeState = safelyReadNativeUsbState(nativeInstanceHandle);
            if (messageParser != null && nativeState != null && nativeState.length > 0) 
            {
                deviceMessage = messageParser.parseMessage(nativeState);
                if (deviceMessage != null) {
                    deviceMessage.setMaxX(maxX);
                    deviceMessage.setMaxY(maxY);
                }
            }
            else
            {
                deviceMessage = null;
            }
        }
        return deviceMessage;
    }

    /**
     * The single read hook used by getMessage; a subclass can override it to change how the report
     * is fetched.
     */
    protected byte[] safelyReadNativeUsbState(long instanceHandle)
    {
        return NativeUSB.readNativeUsbState(instanceHandle);
    }

    public void setDeviceMessageParser(IDeviceMessageParser messageParser)
    {
        this.messageParser = messageParser;
    }

    public String getSerialNumber()
    {
        return "-1";
    }

    @Override
    public void sendMessage(byte[] message)
    {
        // Optional - Send some message to the hardware
    }

    public boolean hasInput()
    {
        return true;
    }

    public int getMaxX()
    {
        return maxX;
    }

    public int getMaxY()
    {
        return maxY;
    }

    public boolean activateAbsoluteMode() {
        return false;
    }

    public boolean activateMouseMode(boolean force)
    {
        return false;
    }

    public boolean isMouseModeDevice()
    {
        return false;
    }

    /**
     * Sends the hub query up to 5 times, and each attempt listens about 1 s for a reply whose
     * first two bytes match the command. If no reply is accepted, the stored version is left as it
     * was, so getFirmWareVersion keeps reporting its previous value.
     */
    public void initializeDevice() throws IOException
    {
        TouchRFQueryCommandParser parser = new TouchRFQueryCommandParser();
        if (sendCommandAndWaitResponse(RFCommHIDMessageFactory.buildHubQueryCommandMessage(), parser, 5))
        {
            firmWareVersion = parser.getFirmWareVersion();
            logger.warning(String.format("FIRMWARE: Touch RF Revision: %s, release number: %s, release date: %s", firmWareVersion, parser.getReleaseNumber(), parser.getReleaseDate()));
        }
    }

    public boolean isConfigured() 
    {
        return isConfigured;
    }

    private void setDeviceSizeDisplayString()
    {
        this.isConfigured = true;
    }

    public void setDeviceSizeDisplayString(String deviceSizeDisplayString)
    {
        this.deviceSizeDisplayString = deviceSizeDisplayString;
    }

    @Override
    public String getDeviceSizeDisplayString()
    {
        return this.deviceSizeDisplayString;
    }

    @Override
    public void beep()
    {
        // Not supported by this device
    }

    @Override
    public String getFirmWareVersion()
    {
        return !firmWareVersion.equals("")? firmWareVersion : "N/A";
    }

    /**
     * Writes through NativeUSB.writeCommand; the firmware packets in updateFirmware go through
     * NativeUSB.writeFirmwareCommand instead.
     */
    protected void writeToHardware(long instanceHandle, char[] message)
    {
        NativeUSB.writeCommand(instanceHandle, message);
        logger.config(String.format("Calling Thread (%s) Actually writting message.", Thread.currentThread().getName()));
    }

    protected byte[] readWithTimeout(long timeOut)
    {
        return readWithTimeout(timeOut, true);
    }

    /**
     * Polls readFromHardware about once a millisecond until it returns data or timeOut
     * milliseconds have passed, then returns the data or null. With timeOut 0 the deadline equals
     * the entry time, so the loop exits without reading. An interrupt during the pause is printed
     * and polling continues.
     */
    protected byte[] readWithTimeout(long timeOut, boolean logResult)
    {
        long nowMillis = System.currentTimeMillis();
        logger.config(String.format("*************Calling Thread (%s) Entered Time (%d)", Thread.currentThread().getName(), nowMillis));
        byte[] data = null;
        long expirationTime = nowMillis + timeOut;
        while (data == null) {
            if(expirationTime > System.currentTimeMillis())
            {
                data = readFromHardware(nativeInstanceHandle);
                if(logResult && data != null){
                    logger.config(Utilities.byteArrayToHexString(data));
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                break;
            }
        }
        return data;
    }

    /**
     * Reads one report and logs only when the call took more than 5 ms and returned data, so slow
     * empty reads leave no log entry.
     */
    protected byte[] readFromHardware(long instanceHandle)
    {
        Object readTimeWatch = null;
        long startime = System.currentTimeMillis();
        byte[] data =  NativeUSB.readNativeUsbState(instanceHandle);
        long timeDelta = System.currentTimeMillis() - startime;
        if(timeDelta > 5 && data != null){
            logger.config(String.format("Calling Thread (%s) Took more than 5ms to execute NativeUSB.readNativeUsbState(): %d\n%s", Thread.currentThread().getName(),
                    timeDelta,
                    Utilities.byteArrayToHexString(data)
            ));
        }
        return data;
    }

    /**
     * Writes the command up to attempts times and, after each write, listens about 1 s in reads of
     * up to 100 ms. A reply counts only if its first two bytes equal the command's first two; any
     * other report is logged and dropped. The parser alone decides success, so a null parser or
     * attempts of 0 returns false. With attempts 5 and no reply, the method spends about 5 s.
     */
    public boolean sendCommandAndWaitResponse(char[] messageToSend, ICommandParser<Boolean, byte[]> responseParser, int attempts)
    {
        int commandCount = 0;
        boolean parseReturn = false;
        while(!parseReturn){
            if(commandCount >= attempts){
                break;
            }
            writeToHardware(nativeInstanceHandle, messageToSend);
            logger.config("Send Command: \n" + Utilities.charArrayToHexString(messageToSend));

            long timeout = System.currentTimeMillis() + 1000;
            do{
                byte[] data = readWithTimeout(100);
                if(data != null)
                {
                    // Assumes every non-null report holds at least two bytes.
                    byte byte0 = data[0];
                    byte byte1 = data[1];
                    if( byte0 == (byte)messageToSend[0] && byte1 == (byte)messageToSend[1]  )
                    {
                        if(responseParser != null){
                            // A matching reply that fails to parse does not end the wait; reading
                            // continues until the 1 s window closes.
                            parseReturn = responseParser.parse(data);
                        }
                    }
                    else
                    {
                        logger.config(String.format("Unexpected data, throwing away: %s", Utilities.byteArrayToHexString(data)));
                    }
                }

            }while(!parseReturn && timeout > System.currentTimeMillis());
            commandCount++;
        }
        return parseReturn;
    }

    /**
     * Returns true only when the query is parsed, the erase is acknowledged, every data packet is
     * written and the program-complete command has been issued. It runs on the caller's thread and
     * can block for minutes, since the erase wait alone allows 100 s.
     */
    @SuppressWarnings("unused")
    public boolean updateFirmware(char[] data)
    {
        long startime = System.currentTimeMillis();
        boolean result = false;

        TouchRFFirmwareQueryCommandParser parser = new TouchRFFirmwareQueryCommandParser();
        // The firmware query parser supplies the memory regions and total size; if no reply is
        // parsed, nothing is erased.
        if(!sendCommandAndWaitResponse(RFCommHIDMessageFactory.buildHubQueryCommandMessage(), parser, 5)){
            logger.warning("Could not parse return from Query Command");
            return result;
        }

        // Bytes 0 and 1 are 4 and 4, the same pair waitForAckOfEraseCommand looks for in the
        // reply.
        char[] eraseMessage = new char[64];
        eraseMessage[0] = 4;
        eraseMessage[1] = 4;
        eraseMessage[2] = 0x01;
        eraseMessage[15] = 0xAA;
        int byteOffset = 0;
        boolean ackReceived;

        // Only the erase command and its acknowledgement are done under the lock
        synchronized(readLockForFirmwareUpdate){

            logger.config("Writing the Erase Firmware Command." + Utilities.charArrayToHexString(eraseMessage));
            NativeUSB.writeFirmwareCommand(nativeInstanceHandle, eraseMessage);
            // Wait for the device to acknowledge the erase before writing the firmware data
            ackReceived = waitForAckOfEraseCommand();
        }
        if(ackReceived){

            try{
                boolean updateFailure = false;
                int maxNumberData = 0;
                int memType = 0;
                int memStart = 0;
                int memSize = 0;
                int i = 0;
                maxNumberData = data.length;
                // The byte count used is the smaller of the image length and the sum of the region
                // sizes reported by the query, and it is also the progress total.
                if(parser.getTotalSizeToWrite() < maxNumberData)
                {
                    maxNumberData = parser.getTotalSizeToWrite();
                }

                ProgressEvent progressEvent = new ProgressEvent(byteOffset,	maxNumberData);
                int progressLogging = 1024;
                int nextProgressLog = 0;

                char[] firmwareData = new char[64]; // we always send 64 bytes
                // Walks at most MEM_INDEX_COUNT regions in order: an end-of-list type stops the
                // walk, EEPROM and config-word regions are skipped, and every other type is
                // written.
                labelForSectionLoop:
                    for(int currentSection = 0; currentSection < TouchRFFirmwareQueryCommandParser.MEM_INDEX_COUNT;currentSection++)
                    {
                        if(updateFailure)
                        {
                            break labelForSectionLoop;
                        }

                        memType = parser.getMemType(currentSection);
                        if(memType == TouchRFFirmwareQueryCommandParser.TYPE_END_OF_TYPE_LIST)
                        {
                            logger.config("memType says we are at the end of the firmware update.");
                            break labelForSectionLoop;
                        }
                        else if(memType == TouchRFFirmwareQueryCommandParser.TYPE_EEPROM)
                        {
                            logger.config("memType is EEPROM so we will not do this section and continue.");
                        }
                        else if(memType == TouchRFFirmwareQueryCommandParser.TYPE_CONFIG_WORDS)
                        {
                            logger.config("memType is config words so we will not do this section and continue.");
                        }
                        else
                        {

                            // The image is indexed by device address, so bytes are sent from
                            // memStart up to the smaller of memStart + memSize and maxNumberData.
                            // For example, a region at 0x800 of size 0x1000 with 0x1010 bytes to
                            // write sends 0x810 bytes. That makes 65 packets, the last holding 16
                            // image bytes and 16 zeros. A region starting at or past the end sends
                            // nothing.
                            int startOfFirmwareWriting = 0;
                            int endOfFirmwareWriting = maxNumberData;
                            memStart = parser.getMemStart(currentSection);
                            startOfFirmwareWriting = memStart;
                            memSize = parser.getMemSize(currentSection);
                            int endOfMem = memStart + memSize;

                            if(endOfMem < endOfFirmwareWriting)
                            {
                                endOfFirmwareWriting = endOfMem;
                            }

                            // memStart advances by the bytes actually copied, while
                            // startOfFirmwareWriting advances a full 32 per packet, so the two
                            // agree until the final padded packet.
                            labelForWriteDataLoop:
                                while(memStart < endOfFirmwareWriting)
                                {
                                    if(updateFailure)
                                    {
                                        break labelForWriteDataLoop;
                                    }

                                    // startOfFirmwareWriting holds the address of the current packet
                                    firmwareData[0] = 4;
                                    firmwareData[1] = 5;
                                    // The address goes out little-endian in bytes 2 to 5: address
                                    // 0x1234 gives 0x34, 0x12, 0, 0.
                                    firmwareData[2] = (char) (startOfFirmwareWriting & 0xff);
                                    firmwareData[3] = (char) (startOfFirmwareWriting >> 8 & 0xff);
                                    firmwareData[4] = (char) (startOfFirmwareWriting >> 16 & 0xff);
                                    firmwareData[5] = (char) (startOfFirmwareWriting >> 24 & 0xff);

                                    firmwareData[6] = 32; //spot for length

                                    int maxNumberToCopyIndex = 32; // payload bytes per packet, padded with zeros
                                    for(i=0; i< maxNumberToCopyIndex; i++)
                                    {
                                        if(memStart < endOfFirmwareWriting)
                                        {
                                            firmwareData[7+i] = data[memStart++];
                                        }
                                        else
                                        {
                                            firmwareData[7+i] = 0;
                                        }
                                    }

                                    // In echo mode each packet must come back from the device; the
                                    // other mode checks only that the write call succeeded.
                                    if(useEcho)
                                    {
                                        updateFailure = !writeFirmwareDataWaitForEcho(firmwareData);
                                    }
                                    else
                                    {
                                        updateFailure = !writeFirmwareData(firmwareData);
                                    }

                                    startOfFirmwareWriting += 32;

                                    // Progress is the address after this packet, measured against
                                    // maxNumberData. In the example above, after the packet at
                                    // 0x800 it reads 0x820 of 0x1010, about 50 percent.
                                    progressEvent.setWorkDone(startOfFirmwareWriting);

                                    // Logs when the image index lands on a 1024-byte boundary or
                                    // reaches the end of the region.
                                    if(memStart % progressLogging == 0 || memStart == endOfFirmwareWriting )
                                    {
                                        logger.config("Wrote " + memStart + " of " + endOfFirmwareWriting);
                                    }
                                    int currentPercentage = (int)(((double) progressEvent.getWorkDone() / progressEvent.getTotalWork()) * 100.0);
                                    if(currentPercentage != nextProgressLog){
                                        nextProgressLog = currentPercentage;
                                    }
                                    // Listeners run on this thread after every packet, so a slow
                                    // listener slows the whole update.
                                    fireProgressChanged(progressEvent);
                                }
                        }
                    }

                // The program-complete command, bytes 4 and 6, is sent only when no packet failed;
                // a single failed packet stops all later sections too.
                if(!updateFailure)
                {
                    firmwareData = new char[64]; // we always send 64 bytes
                    firmwareData[0] = 4;
                    firmwareData[1] = 6;

                    logger.config("Writing the Program Complete Firmware Command." + Utilities.charArrayToHexString(firmwareData));
                    NativeUSB.writeFirmwareCommand(nativeInstanceHandle, firmwareData);
                    result = true;
                }
                else
                {
                    logger.severe("There was a failure in writing some or all firmware data packets. Firmware update aborted.");
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
                logger.warning(ex.getMessage());
            }
        }
        logger.info(String.format("Time elapsed to update firmware: %d", (System.currentTimeMillis() - startime)));
        return result;
    }

    /**
     * Tries the write up to 3 times and stops at the first call that reports success; no reply
     * from the device is awaited.
     */
    private boolean writeFirmwareData(char[] dataToWrite)
    {
        int numberOfAttempts = 3;
        int attampt = 0;
        boolean successWrite = false;

        // The address bytes are reversed from the packet's little-endian field, so the log shows
        // the most significant byte first.
        byte[] address = new byte[4];
        address[0] = (byte)dataToWrite[5];
        address[1] = (byte)dataToWrite[4];
        address[2] = (byte)dataToWrite[3];
        address[3] = (byte)dataToWrite[2];

        while(attampt < numberOfAttempts && !successWrite)
        {
            logger.config(String.format("Attempting to write 32 bytes %s to Firmware Address: %s", Utilities.charArrayToHexString(dataToWrite), Utilities.byteArrayToHexString(address)));
            successWrite = NativeUSB.writeFirmwareCommand(nativeInstanceHandle, dataToWrite);
            if(!successWrite)
            {
                logger.warning(String.format("Failed to write 32 bytes to Firmware Address: %s", Utilities.byteArrayToHexString(address)));
            }else{
                break;
            }
            attampt++;
        }
        if(!successWrite)
        {
            logger.severe(String.format("After %d attempts, DM failed to write 32 bytes to Firmware Address: %s", numberOfAttempts, Utilities.byteArrayToHexString(address)));
        }
        return successWrite;
    }

    /**
     * Makes up to 3 attempts, and each retry resends the same packet. An attempt fails if the
     * write call fails or no matching echo arrives within 10 s, so one packet can wait about 30 s
     * in the worst case.
     */
    private boolean writeFirmwareDataWaitForEcho(char[] originalData)
    {
        int numberOfAttempts = 3;
        int attampt = 0;
        boolean successWrite = false;

        byte[] address = new byte[4];
        address[0] = (byte)originalData[5];
        address[1] = (byte)originalData[4];
        address[2] = (byte)originalData[3];
        address[3] = (byte)originalData[2];

        while(attampt < numberOfAttempts)
        {
            logger.config(String.format("Attempting to write 32 bytes %s to Firmware Address: %s", Utilities.charArrayToHexString(originalData), Utilities.byteArrayToHexString(address)));
            successWrite = NativeUSB.writeFirmwareCommand(nativeInstanceHandle, originalData);
            if(!successWrite)
            {
                logger.warning(String.format("Failed to write 32 bytes to Firmware Address: %s", Utilities.byteArrayToHexString(address)));
            }
            else
            {
                // Wait for the device to echo the packet back
                if(!waitForEchoOnFirmwareSend(originalData))
                {
                    successWrite = false;
                    logger.warning(String.format("Failed to get echo to Firmware Address: %s", Utilities.byteArrayToHexString(address)));
                }
                else
                {
                    // Success
                    break;
                }
            }
            attampt++;
        }
        if(!successWrite)
        {
            logger.severe(String.format("After %d attempts, DM failed to write 32 bytes to Firmware Address: %s", numberOfAttempts, Utilities.byteArrayToHexString(address)));
        }
        return successWrite;
    }

    /**
     * Compares entries 0 to 39 of both arrays, which cover the command bytes, address, length and
     * the 32 payload bytes. Each echo byte is read as unsigned, so values above 0x7F match the
     * char values in the packet. The echo must hold at least 40 bytes.
     */
    private boolean arePayloadsSame(char[] originalData, byte[] echoData)
    {

        boolean arePayloadsAreSame = true;

        final int payloadPosition = 8;
        final int payloadLength = 32;
        for(int i = 0; i < payloadPosition + payloadLength; i++)
        {
            byte echoByte = (byte)echoData[i];
            int echo = echoByte & 0xff;

            if(originalData[i] != (char)echo){
                arePayloadsAreSame = false;
                break;
            }
        }

        return arePayloadsAreSame;

    }

    /**
     * Polls every 2 ms for up to 10 s. Reports that do not start with 4, 5, or that differ from
     * the sent packet, are discarded and polling continues.
     */
    private boolean waitForEchoOnFirmwareSend(char[] originalData)
    {
        boolean result = false;
        Object watch = null;
        long firmwareWaitTimeOut = 10000;  // 10 seconds
        long timeOut = 0;
        long startime = System.currentTimeMillis();

        while(timeOut < firmwareWaitTimeOut){

            byte[] byteReturn = readFromHardware(nativeInstanceHandle);
            if(byteReturn != null && (byteReturn[0] == 4) && (byteReturn[1] == 5))
            {
                String hex = Utilities.byteArrayToHexString(byteReturn);
                //Check for payload same and address
                if(arePayloadsSame(originalData, byteReturn))
                {
                    result = true;
                    break;
                }
            }

            sleep(2);

            timeOut = System.currentTimeMillis() - startime;
        }

        return result;  //Returns true if the echo of the 32 byte firmware packet was received within firmwareWaitTimeOut
    }


    /**
     * Polls every 2 ms for up to 100 s for a report starting with 4, 4, and the first such report
     * ends the wait. Byte 15 equal to 0x55 turns echo mode on and any other value turns it off, so
     * useEcho follows the latest acknowledgement.
     */
    private boolean waitForAckOfEraseCommand()
    {
        boolean result = false;
        Object watch = null;
        long firmwareTimeOut = 100000;  // 100 seconds wait for firmware erase
        long timeOut = 0;
        long startime = System.currentTimeMillis();

        while(timeOut < firmwareTimeOut){
            byte[] byteReturn = readFromHardware(nativeInstanceHandle);
            if(byteReturn != null && (byteReturn[0] == 4) && (byteReturn[1] == 4))
            {
                String hex = "" + Utilities.byteArrayToHexString(byteReturn);
                logger.config(hex);
                logger.info("Found an ack for the firmware erase command " + Thread.currentThread().getName());
                byte temp = byteReturn[15];
                int test = temp & 0xff;
                if(test == 0x55)
                {
                    useEcho = true;
                }
                else
                {
                    useEcho = false;
                }
                result = true;
                break;
            }

            sleep(2);

            timeOut = System.currentTimeMillis() - startime;
        }

        return result;  //Returns true if the ack for the firmware erase was received within firmwareTimeOut
    }

    /**
     * A pause used by the acknowledgement and echo waits. An interrupt ends it early and is
     * swallowed, and catching the exception leaves the thread's interrupt status cleared.
     */
    private void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            //Do nothing
        }
    }


    /**
     * Adds to a plain list, so a listener added twice is notified twice, and each removal drops
     * one occurrence.
     */
    public boolean addProgressListeners(IProgressListener listener)
    {
        return listeners.add(listener);
    }

    public boolean removeProgressListeners(IProgressListener listener)
    {
        return listeners.remove(listener);
    }

    private void fireProgressChanged(ProgressEvent progressEvent)
    {
        for (IProgressListener listener : listeners)
        {
            listener.progressChanged(progressEvent);
        }
    }
}
