/*
 * Drives a USB receiver base by exchanging fixed-size byte frames through NativeUSB. Outgoing
 * directives are built by Gen3Directives in a 65-byte layout and written by sendDirective; most
 * are sent through sendDirectiveAndProcessAck, which holds lock and polls gen3Ack until
 * onIncomingData records an acknowledgement. Incoming frames are CRC-checked in onIncomingData and
 * routed by the type byte at index 1: votes and joins are queued for two worker threads
 * (executeVote, executeJoin), and acknowledgements update gen3Ack and gen3WiFiAvoidance. A session
 * runs startClass first (roster, duplicate filter, worker threads), then startVoting or
 * startHomework with their end methods, and endClass tears it down. Results reach callers through
 * keypadDataListener.
 */
package zalritia.dm.receivers.gen3;

import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.DeliveryMode;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IJoin;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.deviceapi.xml.QuestionType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.SrsListenerMessages;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.firmware.IProgressListener;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.MappedRoster;
import zalritia.dm.receivers.ReceiverFilter;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.ResponseFilter;
import zalritia.dm.receivers.SrsConfiguration;
import zalritia.dm.receivers.gen2.ByteUtil;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.StopWatch;
import org.simpleframework.xml.Element;

/**
 * Serves both as the device interface used by callers and as the listener that receives raw frames
 * from the base, so sending and receiving share the same fields.
 */
public class Gen3ReceiverDeviceIO
implements ISrsDeviceIO, IIncomingDataListener<byte[]> {

    private static final Logger logger = Logger.getLogger(Gen3ReceiverDeviceIO.class.getName());

    /**
     * Frame length without the leading slot: the CRC covers indices 1 to 62 and is stored at 63
     * and 64 of the 65-byte layout, and progress counts this many units per directive.
     */
    private static final int GEN3_MESSAGE_LENGTH = 64;

    /**
     * Non-Windows systems move 64-byte frames through the native layer, Windows 65-byte ones;
     * getMessage and sendDirective convert between them so the type byte is read at index 1 on
     * both.
     */
    private static final int GEN3_MESSAGE_LENGTH_OTHER = 64;
    private static final int GEN3_MESSAGE_LENGTH_WINDOWS = 65;

    /**
     * Sleep between two checks of the ack flag; the ack wait limit counts these checks, not
     * elapsed time.
     */
    private static final int ACK_WAIT_MS = 1;

    /**
     * Default number of ack checks per send; each sleeps at least ACK_WAIT_MS, so the wait lasts
     * at least about 5000 ms.
     */
    private static final int TOTAL_ACK_WAIT_MS = 5000;

    /**
     * Number of sends allowed when no ack arrives or the base reports a CRC failure of the last
     * directive; the count is shared with buffer-full retries within one exchange.
     */
    private static final int TOTAL_ACK_RETRIES = 3;

    /**
     * Send limit while the base keeps reporting a full buffer: with BUFFER_FULL_WAIT_MS of 50 this
     * allows 83 waits, at least 4150 ms of sleeping.
     */
    private static final int TOTAL_BUFFER_FULL_ACK_RETRIES = 84;

    private static final int BUFFER_FULL_WAIT_MS = 50;

    private static final int MAX_NUM_CHOICES = 10;

    /**
     * getDeviceType reports the bootloader type when this equals 0x701; only setPid changes it.
     */
    private int pid = 0;

    /**
     * Persisted under the element name "serial"; filled from the native handle during
     * initializeDevice.
     */
    @Element(name = "serial", required = false)
    protected String serialNumber = "";
    /**
     * Holds "major.minor" once parseFirmwareVersion has run; empty before initialization.
     */
    private String firmWareVersion = "";
    protected long nativeInstanceHandle;
    /**
     * Base settings copied into each Gen3SrsConfiguration built here; configureReceiver and
     * powerDownClickers change flags on this shared object.
     */
    @Element(required = false)
    protected ISrsConfiguration configuration;

    /**
     * Receives lists of responses, single joins and broadcast info; while null, executeVote and
     * executeJoin forward nothing.
     */
    private IIncomingDataListener<Object> keypadDataListener;

    /**
     * Starts as an empty roster so getHighestId works before startClass replaces it.
     */
    private MappedRoster roster = new MappedRoster();

    /**
     * TMA is set by startVoting(IQuestion), SMA by startVoting(List) and startHomework; endVoting
     * and getAnswerFormat branch on it.
     */
    private DeliveryMode currentMode = DeliveryMode.TMA;

    /**
     * Set by startClass; writeClassNameGlobal reads the broadcast name from it, so class-name
     * writes need startClass to have run.
     */
    protected ISessionConfiguration sessionConfiguration;

    private boolean classStarted = false;
    private boolean votingStarted = false;
    /**
     * When true, executeVote forwards only responses marked as homework.
     */
    private boolean homeWorkStarted = false;

    /**
     * Shared with onIncomingData: the sender resets its changed flag, and the arriving ack sets
     * it.
     */
    protected Gen3Acknowledgement gen3Ack = new Gen3Acknowledgement();
    /**
     * Updated from the device info frame and from every ack, and attached to every configuration
     * sent, so each directive carries the latest state the base reported.
     */
    private Gen3WiFiAvoidance gen3WiFiAvoidance = new Gen3WiFiAvoidance();

    /**
     * Last configuration built for the current activity; endVoting and onJoin reuse it to keep the
     * base's voting settings, and it is nulled when an activity ends.
     */
    private Gen3SrsConfiguration gen3SrsConfig;
    /**
     * Volatile because it is read by isValidJoin on the join worker thread and written by
     * startClass and endClass.
     */
    private volatile boolean sendK12Ping;

    /**
     * Set by startVoting(IQuestion); endVoting reads its correct answers when in TMA mode.
     */
    private IQuestion currQuestion;

    /**
     * Created by startClass before the vote worker exists, so executeVote can use it unchecked.
     */
    private ResponseFilter duplicateFilter;

    /**
     * Partial long answers keyed by clicker id; sendKeyPadData appends parts here until the final
     * part arrives, and endVoting clears it.
     */
    private Map<String, List<Response>> responsesToSend
    = new HashMap<String, List<Response>>();

    protected List<IProgressListener> listeners = new ArrayList<IProgressListener>();

    /**
     * Created by startClass and stopped by endVoting; startVoting and startHomework restart it,
     * endClass stops and drops it.
     */
    private VoteProcessorThread voteDispatcher = null;
    /**
     * Created and started by startClass; endClass stops and drops it.
     */
    private JoinProcessorThread joinDispatcher = null;

    /**
     * Prefix for the CONFIG-level logs of incoming frames.
     */
    String receive = "Received from device ";

    /**
     * Serialises send-and-wait exchanges and buffer draining; onIncomingData does not take it, so
     * acks can be recorded while a sender holds it.
     */
    private final Object lock = new Object();

    /**
     * First join seen per pad id, in arrival order; Gen3Directives.getResponses reads it when
     * decoding votes, and startClass clears it.
     */
    private Map<Integer, IJoin> joinedClickers = new LinkedHashMap<Integer, IJoin>();

    /**
     * True while the class name should be on the pads: voting, homework and updates write it with
     * persist 0 and set false, end methods rewrite it with persist 30 and set true, and the join
     * worker refreshes it every 10 s while true.
     */
    private boolean sendClassNameGlobal = false;
    /**
     * Encodes the class name text into the bytes sent to the pads.
     */
    private FleetwoodCharsetConverter fleetwoodCharsetConverter = new FleetwoodCharsetConverter();

    protected Gen3ReceiverDeviceIO(){
    }

    /**
     * Binds this object to a native USB instance; every read and write goes through
     * nativeInstanceHandle.
     */
    public Gen3ReceiverDeviceIO(long nativeInstanceHandle) {
        this.nativeInstanceHandle = nativeInstanceHandle;
        configuration = new SrsConfiguration();
    }

    @Override
    public int getBatteryLevel() {
        return -1;
    }

    @Override
    public void setQuestionTimeRemaining(double timeRemaining) {
    }

    @Override
    public DeviceType getDeviceType() {
        // Product id 0x701 identifies the base running its bootloader.
        if (pid == 0x701){

            return DeviceType.SRS_GEN3_BOOTLOADER;
        }
        else{
            return DeviceType.SRS_GEN3;
        }
    }

    @Override
    public String getFirmWareVersion() {
        return firmWareVersion;
    }

    @Override
    public String getManufacturer() {
        return "zalriTia";
    }

    /**
     * Returns whatever the native read produced, including null when no frame is available.
     */
    @Override
    public byte[] getMessage() throws IOException {
        byte[] message = NativeUSB.readNativeUsbState(nativeInstanceHandle);
        // Non-Windows frames arrive without the leading slot, so they are shifted right by one
        // into a 65-byte array with index 0 left zero; this needs at least 64 bytes from the
        // native read, or arraycopy throws.
        if(!OSdetection.isWindowsOS() && message != null){
            byte[] message1 = new byte[GEN3_MESSAGE_LENGTH_WINDOWS];
            System.arraycopy( message, 0, message1, 1, GEN3_MESSAGE_LENGTH);
            message = message1;
        }

        return message;
    }

    @Override
    public String getProductName() {
        return getDeviceType().getDisplayName();
    }

    @Override
    public boolean hasInput() throws IOException {
        return true;
    }

    /**
     * Discards frames the base sent before the caller starts reading input, for half a second.
     */
    public void prepareForInput(){

        emptyDeviceBuffer(500);
    }

    /**
     * Reads and logs frames repeatedly until duration milliseconds have passed since the call,
     * reading without sleeping between attempts; read errors are logged and the loop carries on.
     */
    protected void emptyDeviceBuffer(long duration){

            long endTime = System.currentTimeMillis();
            byte[] message;

            // Holding lock keeps a send-and-wait exchange from starting while the buffer is being
            // drained.
            synchronized (lock) {

                while(System.currentTimeMillis() <= endTime + duration){

                    try {

                        message = getMessage();

                        if(message != null && message.length > 0) {
                            logger.config("Flushing bytes from device:" + Utilities.byteArrayToHexString(message));
                        }
                    }
                    catch (IOException e) {
                        logger.log(Level.SEVERE, "Error while draining device buffer", e);
                    }
                }
            }
        }

    /**
     * Pings the base until a frame with 0x90 at index 1 (the type isAcknowledgement tests) comes
     * back, then reads channel, power level, firmware and serial from it and sends an initial
     * configuration.
     */
    public void initializeDevice() throws IOException{
        byte[] deviceInfo;
        // Stale frames are drained first so an old frame is not taken as the reply to the first
        // ping.
        emptyDeviceBuffer(500);
        int tries = 0;
        int maxWriteTries = 20;

        deviceInfo = null;
        int index = 1;

        // Up to 20 pings; a non-null frame of another type is skipped and the next ping is sent at
        // once.
        while ((deviceInfo == null || (deviceInfo[index] & 0xFF) != 0x90)
                && tries < maxWriteTries) {
            sendDirective(Gen3Directives.getPingDirectiveBytes());
            deviceInfo = getMessage();

            tries += 1;

            // The 10 ms pause happens only when nothing was read.
            if(deviceInfo == null){
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(deviceInfo != null && ((deviceInfo[index] & 0xFF) == 0x90)){

            logger.log( Level.INFO,
                    "Received Gen3 device info after {0} attempts",
                    tries );
            logger.log( Level.CONFIG, "Received from device: {0}", Utilities.byteArrayToHexString(deviceInfo) );

            // Values read from the reply are stored in the shared configuration so later
            // configuration directives carry them.
            int baseChannel = parseBaseChannel(deviceInfo);
            configuration.setBaseChannel( baseChannel );

            int powerLevel = parsePowerLevel(deviceInfo);
            configuration.setPowerLevel( powerLevel );

            parseFirmwareVersion(deviceInfo);
            setSerialNumber();

            // The reply also carries WiFi avoidance state, which is copied into gen3WiFiAvoidance
            // before the first configuration is built.
            gen3WiFiAvoidance.processAckWiFiAvoidance(deviceInfo);

            short configBitmask = 0;
            short messageConfigBitmask = 0;
            // Zero bitmasks and no question; pinging all keypads is turned off so no joins are
            // triggered at initialization.
            IGen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, configBitmask, messageConfigBitmask, null);
            config.setMessagingPriority((short)1);
            config.setPingAllKeypads(false); //no joins upon base initialization

            config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
            // Sent without waiting for an acknowledgement.
            sendDirective(Gen3Directives.getConfigDirectiveBytes(config));

        }
        else{
            logger.severe("Failed to read device info from Gen3 Receiver");
            // Reached when 20 pings produced no valid reply.
            throw new IOException(
                    "The Gen3 Pulse Device needs to be removed and plugged back in" );
        }

    }

    /**
     * Sets firmware version string.
     *
     * @param deviceInfo response from the base
     */
    public void parseFirmwareVersion(byte[] deviceInfo) {
        // Byte 4 gives the major part and byte 3 the minor part; for example, if they render as
        // "01" and "7", the result is "1.07".
        String majorFirmwareStr = ByteUtil.toHexString(deviceInfo[4]);
        String minorFirmwareStr = ByteUtil.toHexString(deviceInfo[3]);

        // Pad the minor version to two digits, strip the leading zero of the major version
        if(minorFirmwareStr.length() == 1){
            minorFirmwareStr = "0" + minorFirmwareStr;
        }
        if(majorFirmwareStr.equals("00")){
            majorFirmwareStr = "0";
        }
        else if(majorFirmwareStr.length() == 2 && majorFirmwareStr.charAt(0) == '0'){
            majorFirmwareStr =  ""+ majorFirmwareStr.charAt(1);
        }

        firmWareVersion = majorFirmwareStr  + "." + minorFirmwareStr;

    }
    /**
     * Channel is byte 5 of the device info frame.
     */
    public int parseBaseChannel(byte[] deviceInfo) {
        return (deviceInfo[5]);
    }

    /**
     * Power level is byte 8 of the device info frame.
     */
    public int parsePowerLevel(byte[] deviceInfo) {
        return (deviceInfo[8]);
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void writeDisplayNameToDevice(String pause) {
    }

    @Override
    public void sendMessage(byte[] message){
    }

    @Override
    public void setDeviceMessageParser(IDeviceMessageParser messageFormatter) {
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Read from the native handle, not from the device info frame.
     */
    protected void setSerialNumber(){
        serialNumber = NativeUSB.getNativeUsbSerialNumber(nativeInstanceHandle);
    }

    public void setDeviceType(DeviceType dt){
    }

    @Override
    public void setLock(boolean lock) {
    }

    @Override
    public ISrsConfiguration getConfiguration(){
        return configuration;
    }

    /**
     * Expects a 65-byte directive with the leading slot at index 0; on non-Windows systems that
     * slot is dropped before writing.
     */
    protected void sendDirective(byte[] directive) {

        logger.log(Level.CONFIG, "Sending to device: {0}", Utilities.byteArrayToHexString(directive));

        if(!OSdetection.isWindowsOS()) {
            byte[] message = new byte[GEN3_MESSAGE_LENGTH_OTHER];
            // Copies indices 1 to 64, so the directive must be at least 65 bytes long.
            System.arraycopy(directive, 1, message, 0,GEN3_MESSAGE_LENGTH_OTHER);

            directive = message;
        }

        // The native write takes chars, so each byte is widened to a char first.
        char[] outgoingData = convertByteArrayToCharArray(directive);

        NativeUSB.writeCommand(nativeInstanceHandle, outgoingData);
    }

    /**
     * Sends the shared configuration to the base and waits for its acknowledgement, with
     * show-correct-answer forced off for this directive only.
     */
    @Override
    public void configureReceiver() throws IOException {

        boolean showCorrectAnswer = false;

        // The flag is cleared on the shared configuration while the directive is built and
        // restored after the send, whether or not the ack arrived.
        if(this.configuration.isShowCorrectAnswer()){
            showCorrectAnswer = true;
            this.configuration.setShowCorrectAnswer(false);
        }

        IGen3SrsConfiguration config = new Gen3SrsConfiguration(this.configuration, (short)0, (short)0, null);

        config.setMessagingPriority((short)1);
        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);

        byte[] directive = Gen3Directives.getConfigDirectiveBytes(config);

        sendDirectiveAndProcessAck(directive);

        if (showCorrectAnswer){
            this.configuration.setShowCorrectAnswer(true);
        }

    }

    @Override
    public void setKeypadDataListener(IIncomingDataListener<Object> listener) {
        this.keypadDataListener = listener;
    }


    /**
     * Power-cycles the keypads by sending power off, waiting, then sending power on; the shared
     * configuration ends with power on set.
     */
    public void powerDownClickers() {

        //turn off all pads
        configuration.setPowerOn(false); //turn pads off
        IGen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short)0, (short)0, null);
        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        // The off directive is sent without waiting for an ack.
        sendDirective(Gen3Directives.getConfigDirectiveBytes(config));
        //we actually have to wait for the base to send all those 'off' directives
        try{Thread.sleep(4000);}catch(InterruptedException e){logger.info("InterruptedException thrown when powering down pads (clickers)!");}

        //turn pads back on
        configuration.setPowerOn(true);

        IGen3SrsConfiguration config1 = new Gen3SrsConfiguration(configuration, (short)0, (short)0, null);
        config1.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        // Only the power-on directive waits for an acknowledgement.
        sendDirectiveAndProcessAck(Gen3Directives.getConfigDirectiveBytes(config1));
    }

    /**
     * Converts the first 64 or 65 bytes depending on the OS, so bytes must hold at least that
     * many.
     */
    private char[] convertByteArrayToCharArray(byte[] bytes){

        char[] initData;
        int size;
        if(!OSdetection.isWindowsOS()){
            size = GEN3_MESSAGE_LENGTH_OTHER;
        }
        else{
            size = GEN3_MESSAGE_LENGTH_WINDOWS;
        }
        initData = new char[size];
        for (int i = 0; i < size; i++) {
            initData[i] = (char) bytes[i];
        }
        return initData;
    }

    /**
     * Checks the CRC stored in the last two bytes of a directive.
     *
     * @param directive the directive received from the base
     * @return true if the CRC matches
     */
    private boolean checkDirectiveCRC( byte[] directive ) {

        boolean goodCRC = true;

        Gen3CRC16 directiveCRC = new Gen3CRC16();

        // Covers indices 1 to 62; for a 65-byte frame the low CRC byte must equal index 63 and the
        // high byte index 64.
        for ( int i = 1; i < GEN3_MESSAGE_LENGTH - 1; i++ ) {
            directiveCRC.update( directive[i] );
        }

        if ( ByteUtil.getLSB( (short) directiveCRC.value ) != directive[GEN3_MESSAGE_LENGTH - 1]
                || ByteUtil.getMSB( (short) directiveCRC.value ) != directive[GEN3_MESSAGE_LENGTH] ) {
            goodCRC = false;
        }

        return goodCRC;
    }


    /**
     * This method receives incoming data from the base.
     *
     * @param directive - the directive
     */
    public void onIncomingData( byte[] directive ) {


        // Frames failing the CRC are logged and discarded without any further handling.
        if ( !checkDirectiveCRC( directive ) ) {
            logger.warning( "Incoming directive failed CRC check" );
        }
        else if ( isKeypadVoteData( directive ) ) {
            if (voteDispatcher != null){
                logger.log(Level.CONFIG, "{0}VOTE: {1}", new Object[]{receive, Utilities.byteArrayToHexString(directive)});
                voteDispatcher.add(directive);
            }
        }
        else if ( isKeypadJoinData( directive ) ) {

            // Type 0x81; dropped when no class has been started, since joinDispatcher is then
            // null.
            if (joinDispatcher != null){
                logger.log(Level.CONFIG, "{0}JOIN: {1}", new Object[]{receive, Utilities.byteArrayToHexString(directive)});
                joinDispatcher.add(directive);
            }
        }
        else if ( isAcknowledgement( directive ) ) {
            logger.log(Level.CONFIG, "{0}ACK: {1}", new Object[]{receive, Utilities.byteArrayToHexString(directive)});
            // WiFi avoidance is updated before the ack is stored, so a sender woken by the ack
            // builds its next directive with the new state.
            gen3WiFiAvoidance.processAckWiFiAvoidance(directive);

            // Marks gen3Ack as changed, which ends the polling loop in sendDirectiveAndProcessAck.
            gen3Ack.setDirective( directive );
        }
        else {
            logger.warning( "Unknown directive received." );
        }
    }

    /**
     * Executes vote received from the receiver.
     *
     * @param directive the vote directive
     */
    private void executeVote(byte[] directive) {

        // Runs on the vote worker thread; joinedClickers supplies the joins Gen3Directives needs
        // to decode the responses.
        List<IKeypadData> keyPadData = Gen3Directives.getResponses(directive, joinedClickers);

        if (keypadDataListener != null) {

            // Filter duplicates
            keyPadData = duplicateFilter.filterDuplicates(keyPadData);

            List<IKeypadData> keyPadDataToSend = new ArrayList<IKeypadData>();

            for (IKeypadData kpData : keyPadData) {

                Response resp = (Response) kpData;

                // When the clicker is in the roster, its student id and roster clicker id replace
                // the raw id.
                Responder student = findStudentInRoster(resp.getClickerId());
                if (student != null) {
                    resp.setStudentId(student.getStudentId());
                    resp.setClickerId(student.getClickerId());
                }

                int padID = resp.getPadID();
                // Moves the pad id into the roster's addressing block, as recomputePadId shows.
                padID = recomputePadId(padID);
                resp.setPadID(padID);

                // While homework is running only homework responses are passed on
                if (homeWorkStarted) {
                    if (resp.isHomework()) {
                        keyPadDataToSend.add(resp);
                    }
                }
                else {
                    keyPadDataToSend.add(resp);
                }

                logger.log(Level.INFO, "Response Received: {0}",resp );
            }

            // Called even when every response was filtered out; sendKeyPadData then does nothing.
            sendKeyPadData(keyPadDataToSend);
        }
    }

    /**
     * Joins multi-part answers before passing them on. For example, parts "HEL" (2 remaining), "LO
     * " (1) and "WORLD" (0) from one clicker are held, then the last part's vote becomes "HELLO
     * WORLD" and only it is forwarded.
     */
    private void sendKeyPadData(List<IKeypadData> keypadData){

        List<IKeypadData> finalResponses = new ArrayList<IKeypadData>();

        if (!keypadData.isEmpty()) {

            // Filter long responses
            for(IKeypadData resp : keypadData){

                Response response = (Response) resp;

                // A list left empty after a finished answer counts as no transmission in progress,
                // so the next part starts a new one.
                List<Response> responsesReceivedFromClicker = responsesToSend.get(response.getClickerId());

                if(responsesReceivedFromClicker != null && responsesReceivedFromClicker.size() > 0){
                    // We are already in a long transmission.

                    if(response.getTransmissionsRemain() > 0){
                        //still transmitting
                        if(!duplicateFilter.isDuplicateByVotenumber(responsesReceivedFromClicker, response)){
                            responsesReceivedFromClicker.add(response);
                        }
                    }

                    else if(response.getTransmissionsRemain() == 0){
                        StringBuilder longAnswerBuilder = new StringBuilder();

                        for(Response longResponse: responsesReceivedFromClicker){
                            longAnswerBuilder.append(longResponse.getVote());
                        }
                        longAnswerBuilder.append(response.getVote());

                        //combine all the answers
                        response.setVote(longAnswerBuilder.toString());
                        //finally able to send the response
                        finalResponses.add(response);

                        //remove the responses received from client map
                        responsesReceivedFromClicker.clear();
                    }
                }
                else{//we may be in a long transmission, first blood!

                    // A part with transmissions remaining starts a new pending list; a part with
                    // none is a complete answer.
                    if(response.getTransmissionsRemain() > 0){

                        List<Response> responsesPartsList = new ArrayList<Response>();
                        responsesPartsList.add(response);
                        //start a new transmission
                        responsesToSend.put(response.getClickerId(), responsesPartsList);
                    }
                    else{
                        //it's a very short answer just send it
                        finalResponses.add(response);
                    }
                }
            }

            // The listener gets one call per batch, only when at least one answer is complete.
            if(!finalResponses.isEmpty()){
                keypadDataListener.onIncomingData(finalResponses);
            }
        }
    }

    /**
     * Recomputes the pad ID by adding the keypad addressing block (in thousands).
     *
     * @param oldPadID pad ID reported by the receiver
     * @return new padID
     */
    private int recomputePadId(int oldPadID) {

        // For example, with an addressing block of 2, reported pad 45 becomes 2045.
        return (oldPadID + (ReceiverFilter.computeKeypadAddressing(roster.getHighestId()) * 1000));
    }


    /**
     * Executes join request. Sends join/re-join to receiver service manager.
     *
     * @param directive the join directive
     * @param io keypad device io
     */
    private void executeJoin( byte[] directive, ISrsDeviceIO io ) {
        // Runs on the join worker thread; io is this object, passed in by the worker.
        List<IKeypadData> joins = Gen3Directives.getJoins( directive );

        if ( keypadDataListener != null ) {

            for ( IKeypadData keypadData : joins ) {
                Join join = (Join)keypadData;

                // Forwarded to the listener: join confirmations from PRS or HE-loaner clickers, or
                // from Spark or Ping keypads in HE mode, and pings that pass isValidJoin.
                if ( join.getType().isJoinConfirmation() && (join.getClickerMode().isPRS() || join.getClickerMode().isHELoaner() || (join.getKeypadType() == KeypadType.GEN3_SPARK && join.getClickerMode().isHE())
                        || (join.getKeypadType() == KeypadType.GEN3_PING && join.getClickerMode().isHE()))
                        || (join.getType().isPing() && isValidJoin( join )) ) {

                    keypadDataListener.onIncomingData( join );
                }

            }
        }
        // Runs even without a listener, so the receiver service, joinedClickers and capability
        // flags are updated for every join.
        for ( IKeypadData keypadData : joins ) {
            logger.config("Keypad Type: " + keypadData.getKeypadType() + ", Keypad version: " + keypadData.getKeyPadVersion());
            Join join = (Join)keypadData;
            if ( isValidJoin( join ) ) {
                ReceiverServiceManager.getInstance().onJoin( io, join );
            }
            // Only the first join per pad id is kept; later joins for the same pad do not replace
            // it.
            if ( !joinedClickers.containsKey(join.getPadID()) ) {
                joinedClickers.put( join.getPadID(), join );
            }
            //with each join we will verify the Deviceio's capabilities
            if( (getConfiguration().isSparkCapabilities() == false) && (join.getKeypadType() == KeypadType.GEN3_SPARK) ) {
                getConfiguration().setSparkCapabilities(true);
                logger.config("executeJoin(): Setting spark SRS capabilities.");
                InputDeviceListModel.getInstance().saveDevices();
            }
            else if( (getConfiguration().isPingCapabilities() == false) && (join.getKeypadType() == KeypadType.GEN3_PING) ) {
                getConfiguration().setPingCapabilities(true);
                logger.config("executeJoin(): Setting ping SRS capabilities.");
                InputDeviceListModel.getInstance().saveDevices();
            }
            logger.log( Level.INFO, "Join Received: {0}", join );
        }
    }

    /**
     * Checks if join received is valid. Joins from K12 clickers are only valid when K12 ping is requested.
     *
     * @param join the received join
     * @return true if the join is valid
     */
    private boolean isValidJoin( Join join ) {
        // sendK12Ping comes from the session configuration in startClass and is cleared by
        // endClass.
        return !join.getClickerMode().isK12() || sendK12Ping;
    }


    @Override
    public boolean isAcknowledgement( byte[] directive ) {
        // Type byte 0x90 at index 1 marks an acknowledgement.
        return directive[1] == (byte) 0x90;

    }

    @Override
    public boolean isKeypadVoteData ( byte[] directive) {
        // Type byte 0x80 marks vote data.
        return directive[1] == (byte) 0x80;
    }

    @Override
    public boolean isKeypadJoinData( byte[] directive) {
        // Type byte 0x81 marks join data.
        return directive[1] == (byte) 0x81;
    }

    /**
     * Sends an empty join and a clearing directive to the receiver. HE clickers are powered down and up again.
     *
     * @return confirmation of the directive sent.
     */
    public boolean endClass(){
        boolean metaSent = false;

        // Clears the class name shown on the pads by rewriting it with persist time 0.
        if(sendClassNameGlobal){
            sendClassNameGlobal = false;
            writeClassNameGlobal(0);
        }
        // Now clear keypad mask
        try {
            // Computed from the roster so the empty roster and clearing configuration use the same
            // addressing as the class.
            int numPadsToPoll = 0;
            if(roster != null){
                numPadsToPoll = ReceiverFilter.computeKeypadAddressing(roster.getHighestId());
            }

            //send an empty roster to the receiver
            List<IResponder> emptyRoster = new ArrayList<IResponder>();
            // An empty list flagged as first replaces the roster the base holds.
            sendJoin(true,emptyRoster, numPadsToPoll);
            // Clears stored SMA answers and stops pinging all keypads; the result of this
            // directive is what endClass returns.
            IGen3SrsConfiguration config = new Gen3SrsConfiguration( configuration, (short)0, (short)0, null, numPadsToPoll);
            config.setShowCorrectAnswer( false );
            config.setPingAllKeypads(false);
            config.setClearSmaAnswers(true);
            config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
            byte[] directive = Gen3Directives.getConfigDirectiveBytes( config, false );

            metaSent = sendDirectiveAndProcessAck( directive );
            // No activity configuration survives the class, so a later onJoin builds a fresh one.
            gen3SrsConfig = null;

            // HE rosters get a four-second power-cycle of the keypads.
            if ( roster != null && roster.getType().isHE() ) {
                powerDownClickers();
            }
            classStarted = false;
            sendK12Ping  = false;

        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error ending class: ", e);
        }

        // Both workers are dropped, so later vote and join frames are discarded by onIncomingData
        // until the next startClass.
        if (voteDispatcher != null){
            voteDispatcher.stop();
            voteDispatcher = null;
        }

        if (joinDispatcher != null){
            joinDispatcher.stop();
            joinDispatcher = null;
        }

        return metaSent;

    }

    /**
     * Sends an end voting directive and processes the ACK result from the device.
     *
     * @return true if the directive was acknowledged.
     */
    @Override
    public boolean endVoting() {

        // Pending duplicates and unfinished long answers are discarded so they cannot mix with the
        // next question.
        votingStarted = false;

        if (duplicateFilter != null) {
            duplicateFilter.clear();
        }

        if (responsesToSend != null) {
            responsesToSend.clear();
        }

        boolean metaSent = false;
        IGen3SrsConfiguration config = null;
        // In TMA mode the configuration of the question just run is reused, so the directive
        // changes only the answer display and keypad mask; with no such configuration nothing is
        // sent and false is returned.
        if (currentMode.equals(DeliveryMode.TMA)){

            if (gen3SrsConfig != null) {

                List<String> correctAnswer = currQuestion.getCorrectAnswers();

                // For example, correct answers ["none"] or [" "] count as none, so the correct
                // answer is not shown.
                if (correctAnswer != null
                        && !correctAnswer.isEmpty()
                        && !correctAnswer.get(0).trim().equalsIgnoreCase("")
                        && !correctAnswer.get(0).equalsIgnoreCase("none")){

                    // Question has correct answers. Use the configured "ShowCorrectAnswer" value.
                    gen3SrsConfig.setShowCorrectAnswer(configuration.isShowCorrectAnswer());

                } else {
                    // When question does not have correct answers set "ShowCorrectAnswer" to false.
                    gen3SrsConfig.setShowCorrectAnswer(false);
                }

                // Keypads go back to the idle mask: only menu and power/join unlocked.
                gen3SrsConfig.setKeypadMask( createKeypadMaskNotVoting() );
                config = gen3SrsConfig;
            }
        }
        else{

            // In SMA mode a fresh configuration with zero questions replaces the test settings.
            short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
            numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
            config = new Gen3SrsConfiguration(configuration, (short)0, numPadsToPoll, null);
            config.setShowCorrectAnswer( false );
            config.setAddressGreaterThan1000((short)ReceiverFilter.computeKeypadAddressing(roster.getHighestId()));
        }

        if (config != null) {
            config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
            byte[] directive = Gen3Directives.getConfigDirectiveBytes( config, false );
            metaSent = sendDirectiveAndProcessAck( directive );
        }
        gen3SrsConfig = null;

        // The worker is stopped but kept, so the next startVoting or startHomework can restart it.
        if (voteDispatcher != null){
            voteDispatcher.stop();
        }

        // Puts the class name back on the pads for 30 seconds; the join worker refreshes it after
        // that.
        if(!sendClassNameGlobal){
            sendClassNameGlobal = true;
            writeClassNameGlobal(30);
        }
        return metaSent;
    }

    /**
     * Not supported at this time.
     *
     * @return true
     */
    @Override
    public boolean pauseVoting() {
        return true;
    }

    @Override
    public boolean startClass( IRoster roster, ISessionConfiguration sessionConfiguration ) {

        this.sessionConfiguration = sessionConfiguration;

        sendClassNameGlobal = true;

        // Other roster types are wrapped so lookups by converted clicker id work.
        if(roster instanceof MappedRoster){
            this.roster = (MappedRoster)roster;
        }
        else{
            this.roster = new MappedRoster(roster);
        }

        this.roster.setOwner(this);

        sendK12Ping = sessionConfiguration.isPingRequest();

        // The poll count is the highest id within its addressing block, raised to 500 for HE
        // rosters.
        short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
        numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
        IGen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short)0, numPadsToPoll, null);
        config.setAcceptingVotes(true);
        config.setPingAllKeypads( true );
        config.setShowCorrectAnswer( false );
        // Voting is accepted and all keypads are pinged, but the idle mask keeps answer keys
        // locked until a question starts.
        config.setKeypadMask( createKeypadMaskNotVoting() );
        int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
        config.setAddressGreaterThan1000( (short)addressing );

        // Only HE rosters are pushed to the base, in chunks of 12, before the configuration
        // directive.
        if(this.roster.getType().isHE()){
            sendRoster (this.roster.getResponders(), addressing );
        }

        // Created before the vote worker below, so executeVote never sees it null.
        duplicateFilter = new ResponseFilter(configuration.getDuplicateAnswerFilter()); //new duplicatefilter

        fireBroadcastInfo();



        classStarted = true;

        writeClassNameGlobal(30);


        // Joins from a previous class are forgotten so votes are decoded against this class only.
        joinedClickers.clear();

        if (voteDispatcher != null){
            voteDispatcher.stop();
        }
        // The vote worker is created but not started; startVoting or startHomework starts it.
        voteDispatcher = new VoteProcessorThread("Vote Dispatcher");


        if (joinDispatcher != null){
            joinDispatcher.stop();
        }
        joinDispatcher = new JoinProcessorThread("Join Dispatcher", this );

        if (classStarted) {
            joinDispatcher.start();
        }

        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        byte[] directive = Gen3Directives.getConfigDirectiveBytes( config, votingStarted );
        return sendDirectiveAndProcessAck( directive );
    }

    /**
     * Sends students in chunks of 12, flagging only the first. For example, 25 students go as
     * chunks of 12, 12 and 1; with a count that is a multiple of 12, including zero, the loop also
     * sends a final empty list.
     */
    private void sendRoster(Collection<IResponder> students, int addressing) {
        Object[] studentArray = students.toArray();
        for ( int i = 0; i <= studentArray.length; i += 12 ) {
            sendJoin( i == 0, getJoinList( i, studentArray ), addressing );
        }
    }

    /**
     * Returns up to 12 entries starting at counter, fewer at the end of the array.
     */
    private List<IResponder> getJoinList( int counter, Object[] studentArray ) {
        List<IResponder> joinList = new ArrayList<IResponder>();

        for ( int i = 0; i < 12; i++ ) {
            int idx = counter + i;
            if ( idx >= studentArray.length ) {
                break;
            }
            joinList.add( (IResponder) studentArray[idx] );
        }
        return joinList;
    }

    /**
     * Sends a directive containing a list of responders.
     *
     * @param first true if first in the list of responders being sent.
     * @param students list containing the responders.
     */
    private void sendJoin( boolean first, List<IResponder> students, int addressing ) {
        byte[] directive = Gen3Directives.getJoinDirectiveBytes( first, 1, students, addressing );
        sendDirectiveAndProcessAck( directive );
    }

    /**
     * Sends a directive and processes the ACK result from the device.
     *
     * @param directive directive to send
     * @return confirmation that ack was received.
     */
    private boolean sendDirectiveAndProcessAck(byte[] directive){
        // Uses the default limit of 5000 ack checks per send.
        return sendDirectiveAndProcessAck(directive, TOTAL_ACK_WAIT_MS);
    }

    /**
     * Sends a directive and processes the ACK result from the device.
     *
     * @param directive directive to send
     * @return confirmation that ack was received.
     */
    private boolean sendDirectiveAndProcessAck(byte[] directive, int totalAckWaitMs){

        boolean ackReceived = false;
        int numTries = 0;

        StopWatch sw = new StopWatch();

        // onIncomingData records acks without this lock, which is what lets the polling below see
        // them.
        synchronized(lock){
            while (!ackReceived) {
                //clear any previous ack's
                gen3Ack.resetChanged();

                // Send the directive
                sendDirective(directive);
                ++numTries;

                // Wait for the ACK
                int numAckTries = 0;
                // Stops after totalAckWaitMs checks; sleep interruptions are ignored and still
                // count as a check.
                while (!gen3Ack.isChanged()){
                    try {
                        Thread.sleep(ACK_WAIT_MS);
                    }
                    catch (InterruptedException e) {
                    }
                    ++numAckTries;
                    if (numAckTries >= totalAckWaitMs) {
                        break;
                    }
                }

                // Did we receive an ack?
                if (!gen3Ack.isChanged()){
                    // numTries counts every send of this exchange, so after several buffer-full
                    // retries a missing ack gives up at once.
                    if (numTries < TOTAL_ACK_RETRIES){
                        logger.log(Level.WARNING, "Did not receive expected ACK in {0} ms.", totalAckWaitMs);
                        continue;
                    }
                    else {
                        logger.warning("Reached max retries without an ACK.  Giving up.");
                        break;
                    }
                }

                // Data EEPROM CRC Fail
                if (gen3Ack.isDataEepromCrcFail()){
                    logger.severe("Data EEPROM CRC fail while sending directive.  Giving up.");
                    break;
                }

                // Last directive CRC fail
                else if (gen3Ack.isLastDirectiveCRCFail()){
                    if (numTries < TOTAL_ACK_RETRIES){
                        logger.warning("Last directive CRC fail.  Sending again.");
                        continue;
                    }
                    else {
                        logger.severe("Last directive CRC fail.  Giving up. Reched max attempts.");
                        break;
                    }
                }

                //messageBufferFull - wait and try again
                if (gen3Ack.isMessageBufferFull()){

                    if(numTries < TOTAL_BUFFER_FULL_ACK_RETRIES){
                        logger.warning("Message buffer full while sending directive.  Sleeping 50ms and then will try again.");

                        try {
                            // The stopwatch only measures the actual sleep for the log line and is
                            // reset each time.
                            sw.start();
                            Thread.sleep(BUFFER_FULL_WAIT_MS);
                            sw.stop();
                            logger.info(String.format("ACK reports Message Buffer Full.  Slept for (%s)ms", sw.getTime()));
                            sw.reset();
                        } catch (InterruptedException e) {
                            continue;
                        }
                        continue;
                    }else {
                        logger.severe("Message buffer full while sending directive.  Giving up. Reached max attempts");
                        break;
                    }
                }

                // Status Code == 0 (success)
                if (gen3Ack.getStatusCodeOne() == 0){
                    ackReceived = true;
                }
                else {
                    logger.log(Level.SEVERE, "Acknowledgement contained an error: {0}", gen3Ack.getStatusCodeOne());
                    break;
                }
            }
        }
        return ackReceived;
    }

    /**
     * Sends a list of Gen3 Directive and processes the ACK result from the device.
     *
     * @param directiveLines list containing the messages to send.
     * @return true if all directives were sent successfully
     */
    private boolean sendDirectivesAndProcessAck(List<byte[]> directiveLines){
        return sendDirectivesAndProcessAck(directiveLines, TOTAL_ACK_WAIT_MS, false);
    }

    /**
     * Sends a list of Gen3 Directives and processes the ACK result from the device.
     *
     * @param directiveLines list containing the messages to send.
     * @param totalAckWaitMs The amount of time to wait in milliseconds for an ACK
     * @param skipAckOnLast Whether to wait for an ACK on the last directive or not.  "True" means don't wait for an ACK on the last one"
     * @return true if all directives were sent successfully
     */
    private boolean sendDirectivesAndProcessAck(List<byte[]> directiveLines, int totalAckWaitMs, boolean skipAckOnLast){

        boolean processOk = true;
        byte[] directive;
        int progressValue = 0;
        // Work is counted as 64 units per directive; progress percentages are derived from it.
        ProgressEvent progressEvent = new ProgressEvent(0, directiveLines.size() * GEN3_MESSAGE_LENGTH);

        for (int i = 0; i < directiveLines.size(); i++) {
            directive = directiveLines.get(i);
            // With skipAckOnLast the last directive is sent without waiting for an ACK.
            if(skipAckOnLast && i == (directiveLines.size() - 1)){
                sendDirective(directive);
            }else if (!sendDirectiveAndProcessAck(directive, totalAckWaitMs)){
                processOk = false;
                logger.severe("Was not able to successfully send directive.");
                break;
            }

            progressEvent.setWorkDone((i+1)* GEN3_MESSAGE_LENGTH);

            // For example, with 10 directives the total is 640; after the third, 192/640 gives
            // 30%, and the log line appears only when the percentage changes.
            int newProgressValue = (int) (((double)progressEvent.getWorkDone()/(double)progressEvent.getTotalWork())*100);

            if ( newProgressValue != progressValue ) {
                progressValue = newProgressValue;
                logger.log(Level.INFO, "Firmware update or SMA Test Upload is {0}% complete.", progressValue );
            }

            fireProgressChanged(progressEvent);
        }

        return processOk;
    }

    /**
     * Forces the base into bootloader mode.
     *
     * @return always true
     */
    @Override
    public boolean requestHubBootloaderMode() {
        // Sends the request without waiting for an ack, pauses 100 ms, and returns true in every
        // case.
        boolean exitMaxTries = true;
        byte[] directive = Gen3Directives.getRequestBootloadDirectiveBytes();

        gen3Ack.resetChanged();
        sendDirective(directive);

        try {
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exitMaxTries;

    }

    @Override
    public boolean startBaseFirmwareUpdate(Gen3HubFirmwareConfiguration firmwareConfig, int lineDelay){
        boolean firmwareUpdateSuccessful = true;
        if(firmwareConfig == null){
            throw new IllegalArgumentException("The firmware file cannot be null");
        }

        //clear any previous ack's
        gen3Ack.resetChanged();

        List<byte[]> directives;
        directives = Gen3Directives.getBaseFirmwareDownloadDirectiveBytes(firmwareConfig);
        if (!sendDirectivesAndProcessAck(directives, lineDelay, true)){
            firmwareUpdateSuccessful = false;
            logger.severe("Error sending hub firmware directives.");
        }

        return firmwareUpdateSuccessful;
    }

    @Override
    public boolean startKeypadStringUpdate(Gen3StringsDownloadConfiguration keypadStringDownloadConfiguration){
        boolean stringUpdateSuccessful = true;
        byte[] directive;
        if(keypadStringDownloadConfiguration == null){
            throw new IllegalArgumentException("The strings file cannot be null");
        }
        // The class name is cleared from the pads before the strings download.
        if(sendClassNameGlobal){
            sendClassNameGlobal = false;
            writeClassNameGlobal(0);
        }

        System.out.println("config.fileLocation="+keypadStringDownloadConfiguration.fileLocation);
        boolean isSparkEnabled = false;
        // The file name picks the mode: a ".sparkstring" suffix sets Spark, a name containing
        // "russian.pulsestring" in any case sets Cyrillic; when both match, only Spark is set
        // below.
        if(keypadStringDownloadConfiguration.fileLocation.endsWith(".sparkstring")){
            isSparkEnabled = true;
        }
        boolean isCyrillicEnabled = false;
        if(keypadStringDownloadConfiguration.fileLocation.toLowerCase().contains("russian.pulsestring")){
            isCyrillicEnabled = true;
        }
        gen3Ack.resetChanged();
        List<byte[]> stringDirectives = Gen3Directives.getKeypadG3StringUpdate(keypadStringDownloadConfiguration);

        // The configuration that tells the base to download the strings is sent only after every
        // string directive was acknowledged.
        if(sendDirectivesAndProcessAck(stringDirectives)){

            short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
            numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
            Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) 0, numPadsToPoll, null);

            config.setDataToDownload(true);
            config.setIsStringTableUpdate(true);
            config.setFirmwareUpdate(false);
            config.setPromptForUpgrade(false);
            if(isSparkEnabled){//only one of these can be true at a time, spark or cyrillic
                config.setIsSparkEnabled(true);
            }else if(isCyrillicEnabled){
                config.setIsCyrillicEnabled(true);
            }
            int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
            config.setAddressGreaterThan1000((short) addressing);
            config.setGen3WiFiAvoidance(gen3WiFiAvoidance);

            // votingStarted is passed so the directive reflects whether voting is in progress.
            directive = Gen3Directives.getConfigDirectiveBytes(config, votingStarted);

            if (!sendDirectiveAndProcessAck(directive)){
                stringUpdateSuccessful = false;
                logger.warning("Error sending SMA configuration directive.");
            }
        }else {
            logger.severe("Error sending strings directives.");
            stringUpdateSuccessful = false;
        }

        return stringUpdateSuccessful;
    }

    @Override
    public boolean startKeypadFirmwareAndG3StringUpdate(
            Gen3FirmwareConfiguration gen3FirmwareConfiguration,
            Gen3StringsDownloadConfiguration keypadStringDownloadConfiguration, boolean isSparkEnabled, boolean isPingEnabled,
            boolean isCyrillicEnabled) {

        boolean firmwareUpdateSuccessful = true;
        byte[] directive;
        if(gen3FirmwareConfiguration == null){
            throw new IllegalArgumentException("The firmware file cannot be null");
        }
        // The strings configuration may be null only when Ping is enabled.
        if(!isPingEnabled && keypadStringDownloadConfiguration == null){
            throw new IllegalArgumentException("The string file cannot be null");
        }

        if(sendClassNameGlobal){
            sendClassNameGlobal = false;
            writeClassNameGlobal(0);
        }

        gen3Ack.resetChanged();

        // Firmware and strings are sent together as one list of directives, each needing an ack.
        List<byte[]> firmwareDirectives = Gen3Directives.getKeypadFirmwareDownloadDirectiveBytes(gen3FirmwareConfiguration, keypadStringDownloadConfiguration);

        if (sendDirectivesAndProcessAck(firmwareDirectives)){

            short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
            numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
            Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) 0, numPadsToPoll, null);

            config.setDataToDownload(true);
            config.setFirmwareUpdate(true);
            config.setPromptForUpgrade(false);
            config.setIsSparkEnabled(isSparkEnabled);
            config.setIsPingEnabled(isPingEnabled);
            config.setIsCyrillicEnabled(isCyrillicEnabled);
            int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
            config.setAddressGreaterThan1000((short) addressing);
            config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
            // For the update the join messaging value is set to 255 and the poll count to 1,
            // replacing the computed poll count.
            config.setJoinMessagingPerformance(255);
            config.setNumberOfPolledKeypads((short)1);//this is the lowest poll time, this is used as part of the fw update
            directive = Gen3Directives.getConfigDirectiveBytes(config, votingStarted);

            if (!sendDirectiveAndProcessAck(directive)){
                firmwareUpdateSuccessful = false;
                logger.warning("Error sending SMA configuration directive.");
            }
        }else {
            logger.severe("Error sending firmware directives.");
            firmwareUpdateSuccessful = false;
        }

        return firmwareUpdateSuccessful;
    }

    @Override
    public boolean maskKeysForKeypadFirmwareUpdate(){

        boolean mandUpdateSuccessful = true;


        short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
        numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) 0, numPadsToPoll, null);
        int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
        config.setAddressGreaterThan1000((short)addressing);

        Gen3KeypadMask mask = new Gen3KeypadMask();
        // Every key is locked so keypads cannot be used while their firmware is updated.
        mask.lockAll();

        config.setKeypadMask(mask);
        config.setShowCorrectAnswer(false);

        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        byte[] directive = Gen3Directives.getConfigDirectiveBytes(config, votingStarted);

        if (!sendDirectiveAndProcessAck(directive)){
            mandUpdateSuccessful = false;
            logger.warning("Error sending SMA configuration directive.");
        }

        return mandUpdateSuccessful;
    }

    @Override
    public boolean endFirmwareUpdate(){

        boolean endFirmwareSuccessfull = true;

        short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
        numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) 0, numPadsToPoll, null);
        int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
        config.setAddressGreaterThan1000((short)addressing);
        config.setFirmwareUpdate(false);
        config.setDataToDownload(false);
        config.setPromptForUpgrade(false);
        // The configuration closing the update turns off download and firmware flags and sets
        // power off.
        config.setPowerOn(false);

        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        byte[] directive = Gen3Directives.getConfigDirectiveBytes(config, votingStarted);

        if (!sendDirectiveAndProcessAck(directive)){
            endFirmwareSuccessfull = false;
            logger.warning("Error sending SMA configuration directive.");
        }

        return endFirmwareSuccessfull;
    }

    /**
     * Downloads the SMA test suite to the base and configures it for SMA voting.
     * The download is retried when the configuration directive is not acknowledged.
     *
     * @param tests the tests to download
     * @return true if the tests and the configuration were sent successfully
     */
    @Override
    public boolean startVoting( List<ITest> tests ) {

        // The class name is cleared from the pads before the tests are downloaded.
        if (sendClassNameGlobal) {
            sendClassNameGlobal = false;
            writeClassNameGlobal(0);
        }

        boolean success = true;

        int  attempts = 0;
        int  maxAttempts = 5;
        boolean retry = true;

        // SMA mode is set first, so getAnswerFormat below turns essay questions into UNSUPPORTED.
        currentMode = DeliveryMode.SMA;

        Gen3KeypadMask globalMask = null;
        // attempts is incremented before the check, so with 5 the loop runs at most 4 times.
        while (retry && ++attempts < maxAttempts) {
            if (attempts > 1) {
                logger.log(  Level.INFO,"Retrying send of SMA data to Gen3 receiver (attempt #{0})", attempts);
            }

            // Only a failed configuration directive sets retry again; a failed test download ends
            // the loop through the continue below.
            retry = false;
            votingStarted = true;
            Gen3SMATestSuiteConfiguration suite = new Gen3SMATestSuiteConfiguration();

            int highestNumberOfQuestionsPerTest = 0;

            for ( ITest test : tests ) {
                Gen3SmaTest gen3test = new Gen3SmaTest();

                List<IQuestion> questions = test.getQuestions();

                for ( IQuestion question : questions ) {
                    Gen3SmaQuestion gen3Question = new Gen3SmaQuestion();
                    gen3Question.setAnswerFormat( getAnswerFormat(question) );
                    gen3Question.setNumberOfChoices( getNumberOfChoices(question) );
                    gen3Question.setCustomKeypadMask( getCustomKeypadMask(question) );
                    gen3Question.setQuestionType( question.getType() );
                    gen3test.addQuestion( gen3Question );

                    // Only the first question with a custom keypad mask above 0 builds the global
                    // mask; later questions do not change it.
                    globalMask = getGlobalMask(globalMask, question);
                }

                // The largest test's question count becomes the question count of the
                // configuration.
                if ( questions.size() > highestNumberOfQuestionsPerTest ) {
                    highestNumberOfQuestionsPerTest = questions.size();
                }
                suite.addTest( gen3test );
            }

            //clear any previous ack's
            gen3Ack.resetChanged();
            List<byte[]> testDirectives = Gen3Directives.getMultipleTestDownloadDirectiveBytes(suite);

            if ( !sendDirectivesAndProcessAck( testDirectives ) ) {
                success = false;
                logger.warning( "Error sending multipleTestDownloadDriective." );
                // The continue skips setDataToDownload at the end of the pass, which would fail
                // here if gen3SrsConfig were still null.
                continue;
            } else {

                short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
                numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
                Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) highestNumberOfQuestionsPerTest, numPadsToPoll, null);
                config.setKeypadMask( globalMask );
                config.setSma( true );
                // The count sent is one less than the number of tests; for example, 3 tests send
                // 2.
                config.setNumberOfAvailableSmaTests((short) (tests.size()-1));
                config.setDataToDownload( true );
                config.setMultipleTestsInSMA( true );
                config.setClearSmaAnswersOnPowerDown(true);// this function clears sma answers on pad power down
                config.setClearSmaAnswers(true); //this function clears sma answers when all the pads "join" after clearing.
                config.setAutoSendResponse(false);
                config.setPingAllKeypads(true);
                config.setDataEntryType(3);

                // Once a Spark keypad has joined, SMA answers use the alpha format with Spark
                // enabled.
                if (getConfiguration().isSparkCapabilities()) {
                    config.setCurrentAnswerFormat( AnswerFormat.ALPHA );
                    config.setIsSparkEnabled(true);
                }
                config.setAcceptingVotes(true);
                config.setShowCorrectAnswer( false );
                int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
                config.setAddressGreaterThan1000((short) addressing);
                config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
                // Stored before sending so endVoting and onJoin reuse these SMA settings.
                gen3SrsConfig = config;//the last configuration sent to the base
                byte[] directive = Gen3Directives.getConfigDirectiveBytes(gen3SrsConfig, votingStarted);

                // Send configuration directive for SMA
                if ( !sendDirectiveAndProcessAck( directive ) ) {
                    success = false;
                    retry = true;
                    // Send a clearing directive (0x10) before retrying
                    config = new Gen3SrsConfiguration(configuration, (short) highestNumberOfQuestionsPerTest, numPadsToPoll, null);
                    config.setSma( false );
                    config.setDataToDownload( false );
                    config.setMultipleTestsInSMA( false );
                    config.setAcceptingVotes( false );
                    config.setPingAllKeypads( true );
                    config.setGen3WiFiAvoidance(gen3WiFiAvoidance);

                    //clear any vote data received from students, prior to downloading the tests
                    if(voteDispatcher != null && getConfiguration().isPingCapabilities()){
                        voteDispatcher.clear();
                    }

                    if(!sendDirectiveAndProcessAck(Gen3Directives.getConfigDirectiveBytes(config, false))){
                        logger.warning("Failed to send clearing directive 0x10 before retry");
                    }

                    logger.warning("Error sending SMA configuration directive.");
                } else {
                    success = true;
                }
            }
            // Clears the download flag on the stored configuration, so later reuse of it does not
            // trigger another download.
            gen3SrsConfig.setDataToDownload( false );
        }

        // The vote worker starts only after the tests and their configuration were acknowledged.
        if(success && voteDispatcher != null){
            voteDispatcher.start();
        }

        return success;
    }

    /**
     * Returns the given mask unchanged unless it is null and the question has a custom mask above
     * 0, in which case a new mask locks keys for that question.
     */
    private Gen3KeypadMask getGlobalMask(Gen3KeypadMask globalMask, IQuestion q) {
        if ( (null == globalMask) && (q.getCustomKeypadMask() > 0) ) {
            globalMask = new Gen3KeypadMask();
            globalMask.lockKeys(q);
        }
        return globalMask;
    }

    /**
     * Sends a homework request for x amount of question for the receiver.
     *
     * @param numberOfQuestions number of homework questions
     */
    @Override
    public boolean startHomework(int numberOfQuestions){

        if(sendClassNameGlobal){
            sendClassNameGlobal = false;
            writeClassNameGlobal(0);
        }

        //clear any previous ack's
        gen3Ack.resetChanged();

        // duplicateFilter is created by startClass, so this needs a started class.
        duplicateFilter.clear();
        currentMode = DeliveryMode.SMA;

        short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
        numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) numberOfQuestions, numPadsToPoll, null);
        config.setDataDumpHomework(true);
        config.setAcceptingVotes(true);
        config.setShowCorrectAnswer(false);

        int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
        config.setAddressGreaterThan1000((short) addressing);
        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        // Stored so endVoting and onJoin work with the homework settings.
        gen3SrsConfig = config;
        byte[] directive;

        //clear any vote data received from students
        if(voteDispatcher != null && getConfiguration().isPingCapabilities()){
            voteDispatcher.clear();
        }

        directive = Gen3Directives.getConfigDirectiveBytes(config, votingStarted);
        boolean result = sendDirectiveAndProcessAck(directive);
        if(!result){
            logger.warning("Error sending startHomework directive");
        }else{
            // Homework filtering in executeVote starts only when the base acknowledged the
            // directive.
            homeWorkStarted = true;
        }

        // The vote worker is started only when the directive was acknowledged.
        if(result && voteDispatcher != null){
            voteDispatcher.start();
        }

        return result;

    }

    @Override
    public boolean endHomework(){
        short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
        numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short) 0, numPadsToPoll, null);


        config.setDataDumpHomework(false);
        config.setAddressGreaterThan1000((short) ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() ));
        config.setShowCorrectAnswer(false);

        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);

        // Uses the form of getConfigDirectiveBytes without the voting flag.
        byte[] directive = Gen3Directives.getConfigDirectiveBytes(config);
        boolean success = sendDirectiveAndProcessAck(directive);

        if(!success){
            logger.warning("Error sending endHomework directive.");
        }else{
            // Homework filtering stays on if the base did not acknowledge the end directive.
            homeWorkStarted = false;
        }

        gen3SrsConfig = null;

        // The worker is stopped but kept for the next activity.
        if (voteDispatcher != null){
            voteDispatcher.stop();
        }
        // Puts the class name back on the pads for 30 seconds.
        if(!sendClassNameGlobal){
            sendClassNameGlobal = true;
            writeClassNameGlobal(30);
        }
        return success;
    }

    /**
     * Sends a directive to put the receiver in TMA(T) voting mode.
     */
    @Override
    public boolean startVoting(IQuestion question) {

        currQuestion = question;
        // The class name is cleared from the pads before the question starts.
        if(sendClassNameGlobal){
            sendClassNameGlobal = false;
            writeClassNameGlobal(0);
        }

        boolean success = false;
        // A null question sends nothing, starts no worker and returns false.
        if(question == null){
            logger.info("Received a null question! Unable to start voting!");
        }else{

            //DEBUG
            System.out.println("Answer Format JP2: " + getAnswerFormat(question));

            currentMode = DeliveryMode.TMA;

            votingStarted = true;

            //clear any vote data received from students
            if(voteDispatcher != null && getConfiguration().isPingCapabilities()){
                voteDispatcher.clear();
            }
            // The configuration is sent without waiting for an ack, so true is returned whatever
            // the base did with it.
            configureReciever(question);
            success = true;
        }

        if(success){
            if(voteDispatcher != null){
                voteDispatcher.start();
            }
        }

        return success;
    }


    /**
     * Not supported at this time.
     *
     * @return true
     */
    @Override
    public boolean resumeVoting() {
        return true;
    }

    /**
     * Builds the question configuration, stores it in gen3SrsConfig for endVoting, and sends it
     * without waiting for an ack.
     */
    private void configureReciever(IQuestion question) {
        short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
        numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
        // Starts from the question-specific mask, accepts votes, pings all keypads and keeps
        // correct answers hidden.
        Gen3SrsConfiguration config = new Gen3SrsConfiguration(configuration, (short)0, numPadsToPoll, question);
        config.setKeypadMask( createKeypadMaskforVoting(question) );
        config.setAcceptingVotes( true );
        config.setAutoSendResponse(getAutoSendResponse(question));
        config.setMaskResponse( configuration.isMaskResponse() );
        config.setShowCorrectAnswer( false );
        config.setJoinMessagingPerformance(32);
        config.setPingAllKeypads(true);
        config.setCurrentAnswerFormat(getAnswerFormat(question));
        config.setSma( true );

        // Essay questions allow long SMS answers with no question count, no auto-send and every
        // key unlocked.
        if (isEnableKeyPadToAllowLongSMS(question)) {
            config.setAllowLongSMS(true);
            config.setNumberOfQuestions((short)0);
            config.setAutoSendResponse( false );
            config.getKeypadMask().unlockAll(); //essay questions allow all keys
        }

        // With auto-send on, the clear and send keys are locked, since answers go out without
        // them.
        if(config.isAutoSendResponse()){
            config.getKeypadMask().lockKey( Gen3KeypadMask.KEY_CLEAR);
            config.getKeypadMask().lockKey( Gen3KeypadMask.KEY_SEND);
        }

        int addressing = ReceiverFilter.computeKeypadAddressing( this.roster.getHighestId() );
        config.setAddressGreaterThan1000((short) addressing);
        config.setGen3WiFiAvoidance(gen3WiFiAvoidance);
        logger.config("wifiAvoidance=" + gen3WiFiAvoidance);
        gen3SrsConfig = config;

        byte[] directive = Gen3Directives.getConfigDirectiveBytes(config, votingStarted);

        sendDirective(directive);

    }

    /**
     * Auto-send follows the configured setting only for multiple-choice, survey, true/false or
     * yes/no questions with at most one correct answer; otherwise it is off.
     */
    private boolean getAutoSendResponse(IQuestion question){
        boolean shouldAutosend = false;

        QuestionType type = question.getType();

        if((question.getCorrectAnswers().size() <= 1) && (type.isMultipleChoice() || type.isSurvey() || type.isTrueFalse() || type.isYesNo())){//restrict autosend to questions with one correct answer
            shouldAutosend = configuration.isAutoSendResponse();
        }

        return shouldAutosend;
    }

    private boolean isEnableKeyPadToAllowLongSMS(IQuestion question) {
        if ( question.getType() == QuestionType.ESSAY){
            return true;
        }
        return false;
    }

    /**
     * Numeric types give NUMERIC, short answer and essay give SMS text, and others keep the
     * question's format; an essay in SMA mode gives UNSUPPORTED.
     */
    private AnswerFormat getAnswerFormat(IQuestion question){
        AnswerFormat format = question.getAnswerFormat();
        QuestionType type = question.getType();

        if(type.isNumeric()){
            format = AnswerFormat.NUMERIC;
        }
        else if (type.isShortAnswer() || type.isEssay()){
            format = AnswerFormat.SMS_TEXT_MESSAGING;
        }
        if ( type.isEssay() && currentMode.name().equalsIgnoreCase("SMA")){
            format = AnswerFormat.UNSUPPORTED;
        }

        return format;
    }
    /**
     * Free-entry types (numeric, short answer, no vote, answer series without choices) use 10;
     * true/false and yes/no use 2; others use the number of choices.
     */
    private int getNumberOfChoices(IQuestion question) {
        int numberOfChoices = 0;
        QuestionType type = question.getType();
        if(type.isNumeric() || type.isShortAnswer() || type.isNoVote()
                || (type.isAnswerSeries() && question.getChoices().isEmpty())){
            numberOfChoices = 10;
        }

        else if (type.isTrueFalse() || type.isYesNo()) {
            numberOfChoices = 2;
        }
        else{
            numberOfChoices = question.getChoices().size();
        }
        return numberOfChoices;
    }

    private int getCustomKeypadMask(IQuestion question) {
        return question.getCustomKeypadMask();
    }

    /**
     * Locks every key but menu and power/join; any exception is logged and the mask is returned as
     * built so far.
     */
    public Gen3KeypadMask createKeypadMaskNotVoting() {
        Gen3KeypadMask keypadMask = new Gen3KeypadMask();
        try {
            keypadMask.lockAll();
            keypadMask.unlockKey( Gen3KeypadMask.KEY_MENU );
            keypadMask.unlockKey(Gen3KeypadMask.KEY_POWER_JOIN);
        }
        catch ( Exception e ) {
            logger.log( Level.SEVERE, "Error creating KeypadMask for not voting: ", e );
        }
        return keypadMask;
    }

    /**
     * Locks keys by answer format and mode; any exception, including one from a null question, is
     * logged and the mask is returned as built so far.
     */
    public Gen3KeypadMask createKeypadMaskforVoting(IQuestion question) {
        Gen3KeypadMask keypadMask = new Gen3KeypadMask();

        try{

            AnswerFormat format = getAnswerFormat(question);
            // Alpha questions lock keys for the question and also the sign, symbol and entry-set
            // keys.
            if(question != null && format == AnswerFormat.ALPHA){
                keypadMask.lockKeys(question);

                // Can't allow entry of negative numbers with alpha keypads
                keypadMask.lockKey(Gen3KeypadMask.KEY_PLUS_MINUS);
                keypadMask.lockKey(Gen3KeypadMask.KEY_SYM);
                keypadMask.lockKey( Gen3KeypadMask.KEY_ENTRY_SET);
            }

            if(question!=null && format == AnswerFormat.NUMERIC){

                // Numeric-format questions that are not of type NUMERIC also get keys locked for
                // the question.
                if(question.getType()!=QuestionType.NUMERIC){
                    keypadMask.lockKeys(question);
                }

                // Can't allow entry of alpha characters to numeric question types
                if(!(question.getType().isNumeric() || question.getType().isShortAnswer())){
                    keypadMask.lockKey(Gen3KeypadMask.KEY_PLUS_MINUS);
                    keypadMask.lockKey(Gen3KeypadMask.KEY_SYM);
                    keypadMask.lockKey( Gen3KeypadMask.KEY_ENTRY_SET);
                }
            }

            // In TMA mode navigation and jump-search keys are locked, since only one question is
            // on the pad.
            if (currentMode == DeliveryMode.TMA){
                keypadMask.lockKey( Gen3KeypadMask.KEY_LEFT_ARROW);
                keypadMask.lockKey( Gen3KeypadMask.KEY_RIGHT_ARROW);
                keypadMask.lockKey(Gen3KeypadMask.KEY_JUMP_SEARCH);
            }
        }
        catch ( Exception e ) {
            logger.log( Level.SEVERE, "Error creating KeypadMask for voting: ", e );
        }

        return keypadMask;
    }



    /**
     * Tells the listener the product name and channels, if a listener is set.
     */
    private void fireBroadcastInfo() {
        SrsListenerMessages.BroadcastInfoMessage broadcastInfoMessage = new SrsListenerMessages.BroadcastInfoMessage(
                getDeviceType().getDisplayName(),
                getPrimaryChannel(),
                getSecondaryChannel());
        logger.config("sending broadcast info");
        if ( keypadDataListener != null ) {
            keypadDataListener.onIncomingData( broadcastInfoMessage );
        }
    }

    @Override
    public String getPrimaryChannel(){
        // The base channel is the one read from the base during initialization.
        return configuration.getBaseChannel() + "";
    }

    @Override
    public String getSecondaryChannel(){
        return " ";
    }

    /**
     * Sends to the base a request to write a student name to a pad.
     *
     * @param padID keypad ID
     * @param studentName name to display, split over two lines when longer than 10 characters
     */
    @Override
    public void writeStudentID(String padID, String studentName){

        Gen3MessageConfiguration line1;
        String line1Message = " ";
        Gen3MessageConfiguration line2;
        String line2Message = " ";
        boolean twoLines = false;
        if(studentName.length() > 0 && studentName.length() <= 10){
            line1Message = line1Message  + studentName;
        }
        else if (studentName.length() > 10
                && studentName.length() <= 10*2){
            line1Message = line1Message + studentName.substring(0, 10) + " ";
            line2Message = line2Message + studentName.substring(10, studentName.length());
            twoLines = true;
        }

        // Encoded with the platform default charset, unlike the class name.
        byte[] line1Encoded = line1Message.getBytes();

        // Replace the leading space with the display control byte
        Array.setByte(line1Encoded, 0, (byte) -4);
        line1 = new Gen3MessageConfiguration();
        line1.setKeypadAddress(padID);
        line1.setLineNumber(1);
        line1.setMessage(line1Encoded);
        // Student name lines stay on the pad for 5.
        line1.setMessagePersistTime(5);

        List<Gen3MessageConfiguration> messages = new ArrayList<Gen3MessageConfiguration>();

        messages.add(line1);

        if (twoLines){

            byte[] line2Encoded = line2Message.getBytes();

            // Replace the leading space with the display control byte
            Array.setByte(line2Encoded, 0, (byte) -4);
            line2 = new Gen3MessageConfiguration();
            line2.setKeypadAddress(padID);
            line2.setLineNumber(2);
            line2.setMessage(line2Encoded);
            line2.setMessagePersistTime(5);
            messages.add(line2);
        }

        byte[] directive = Gen3Directives.getMessagingDirectiveBytes(messages);

        if(!sendDirectiveAndProcessAck(directive)){
            logger.warning("Error sending write student ID message directive.");
        }

    }

    /**
     * Sends a join directive for a responder that requested to join or pinged.
     */
    @Override
    public void onJoin( Responder responder, boolean isConfirmation, JoinType type ) {

        List<IResponder> students = new ArrayList<IResponder>();

        // Join requests and pings add the responder to a join directive; confirmations only mark
        // the responder joined.
        if ( !isConfirmation ){
            if (type.isJoinRequest() || type.isPing()) {
                students.add( responder );
            }
        } else {
            if ((type.isJoinConfirmation() || type.isPing()) && responder != null && !responder.isJoined()){
                responder.setJoined(true);
            }
        }

        // Nothing is sent while a firmware update is running.
        if ( students.size() > 0  && !FirmwareUpdateHelper.getInstance().isFirmwareUpdateStarted() ){

            int addressing = ReceiverFilter.computeKeypadAddressing(roster.getHighestId());

            sendJoin( false, students, addressing );

            short numPadsToPoll = convertHighestIdToNumberOfPadsToPoll();
            numPadsToPoll = validateNumOfPadsToPoll(numPadsToPoll);
            // Reuses the current activity's configuration so the base keeps its voting settings;
            // with none, a fresh idle configuration is built.
            if(gen3SrsConfig == null){
                gen3SrsConfig = new Gen3SrsConfiguration(configuration, (short)0, numPadsToPoll, null);
                gen3SrsConfig.setKeypadMask(createKeypadMaskNotVoting());
            }
            gen3SrsConfig.setAcceptingVotes(true);
            // The poll count is refreshed on each join.
            gen3SrsConfig.setNumberOfPolledKeypads(numPadsToPoll);
            gen3SrsConfig.setAddressGreaterThan1000((short) addressing);
            gen3SrsConfig.setShowCorrectAnswer(false);
            gen3SrsConfig.setGen3WiFiAvoidance(gen3WiFiAvoidance);
            sendDirectiveAndProcessAck( Gen3Directives.getConfigDirectiveBytes( gen3SrsConfig, votingStarted ) );
        }
    }

    private void writeClassNameGlobal(int persistTime){

        // Read outside the try block, so sessionConfiguration must have been set by startClass.
        String className = sessionConfiguration.getBroadcastName();

        if(className == null || className.length() == 0){
            logger.info("Class name is empty or null.");
        }else{
            try {
                // Skipped when the DONT_WRITE_CLASS_NAME property is enabled or a firmware update
                // is running.
                if(!DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.DONT_WRITE_CLASS_NAME)  && !FirmwareUpdateHelper.getInstance().isFirmwareUpdateStarted()){
                    Gen3MessageConfiguration line1;
                    String line1Message = "";
                    Gen3MessageConfiguration line2;
                    String line2Message = "";

                    if(className.length() <= 12 * 2
                            && className.length() > 12){
                        line1Message = className.substring(0, 12);
                        line2Message = className.substring(12,
                                className.length());

                    }
                    //only use line 1
                    if(className.length()<= 12){
                        line1Message = className.substring(0,className.length());
                    }

                    line1 = new Gen3MessageConfiguration();
                    // Keypad address "0" is used for both lines of the class name.
                    line1.setKeypadAddress("0");
                    line1.setLineNumber(1);
                    line1.setMessage(fleetwoodCharsetConverter.getBytes(line1Message));
                    line1.setMessagePersistTime(persistTime);
                    List<Gen3MessageConfiguration> messages = new ArrayList<Gen3MessageConfiguration>();
                    messages.add(line1);

                    if(className.length()>12){
                        line2 = new Gen3MessageConfiguration();
                        line2.setKeypadAddress("0");
                        line2.setLineNumber(2);
                        line2.setMessage(fleetwoodCharsetConverter.getBytes(line2Message));
                        line2.setMessagePersistTime(persistTime);
                        messages.add(line2);
                    }

                    byte[] directive = Gen3Directives.getMessagingDirectiveBytes(messages);

                    if(!sendDirectiveAndProcessAck(directive)){
                        logger.warning("Error sending class name message directive on join.");
                    }
                }
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exception thrown while sending class name.", e);
            }
        }

    }

    private short convertHighestIdToNumberOfPadsToPoll(){

        int addressing = ReceiverFilter.computeKeypadAddressing(roster.getHighestId());
        // For example, with highest id 2345 and an addressing block of 2, 345 pads are polled.
        short result = (short)(roster.getHighestId()-(addressing*1000));
        return result;
    }

    /**
     * Tries the id converted for each clicker mode in turn; the first roster match wins, null when
     * none matches.
     */
    private Responder findStudentInRoster(String clickerId) {
        Responder student = null;
        for ( ClickerMode clickerType : ClickerMode.CLICKER_MODES() ) {
            String pulseId = convertSerialNumber( clickerId, clickerType );
            student = (Responder) roster.get( pulseId );
            if ( student != null ) {
                break;
            }
        }

        return student;
    }

    /**
     * Ids shorter than 6 are returned unchanged; an 8-character id loses its first character; an
     * unknown mode keeps the last 6 characters, any other mode adds its serial prefix. For
     * example, "12345678" in unknown mode gives "345678".
     */
    public static String convertSerialNumber( String serialNumber, ClickerMode clickerMode ) {

        String pulseId = serialNumber;

        if ( serialNumber.length() >= 6 ) {
            if ( serialNumber.length() == 8 ) {
                pulseId = serialNumber.substring( 1 );
            }
            else {
                pulseId = serialNumber;
            }

            if ( clickerMode.isUnknown() ) {
                pulseId = pulseId.substring(pulseId.length()-6);
            }
            else {
                pulseId = clickerMode.getSerialPrefix() + pulseId;
            }
        }

        return pulseId;
    }

    public boolean isClassStarted(){
        return classStarted;
    }

    @Override
    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    @Override
    public boolean getIsCreeperCapSet() {
        // Reports whether a Spark keypad has joined this base.
        return getConfiguration().isSparkCapabilities();
    }

    @Override
    public boolean addProgressListeners(IProgressListener listener){
        return listeners.add(listener);
    }

    @Override
    public boolean removeProgressListeners(IProgressListener listener){
        return listeners.remove(listener);
    }

    /**
     * Listeners are called in the order they were added, on the thread that sends the directives.
     */
    private void fireProgressChanged(ProgressEvent event){
        for(IProgressListener listener : listeners){
            listener.progressChanged(event);
        }
    }

    /**
     * HE rosters poll at least 500 pads; for example, 120 becomes 500.
     */
    private short validateNumOfPadsToPoll(short numPadsToPoll) {

        if ( numPadsToPoll < 500 && roster.getType().isHE() ) {
            numPadsToPoll = 500;
        }

        return numPadsToPoll;
    }


    /**
     * Runs executeJoin for queued join frames on a daemon thread and, while the class name should
     * be shown, rewrites it every 10 seconds.
     */
    private class JoinProcessorThread implements Runnable {

        private volatile boolean processJoin = false;

        private Thread dataProcessorThread;
        private BlockingQueue<byte[]> objectQueue;
        private String name;
        private ISrsDeviceIO deviceIO = null;

        /**
         * The stopwatch times the class-name refresh; suspended records that it was paused because
         * the name is not shown.
         */
        StopWatch sw = new StopWatch();
        boolean suspended = false;

        public JoinProcessorThread(String name, ISrsDeviceIO deviceIO){
            this.objectQueue= new LinkedBlockingQueue<byte[]>();
            this.name = name;
            this.deviceIO = deviceIO;
        }

        public void add(byte[] directive){

            try{
                objectQueue.put(directive);
            }
            catch(Exception e){
                logger.log(Level.INFO,
                        "Unexpected exception while adding an object to the queue!{0}",
                        e.getMessage());
            }
        }

        public void addAll(List<byte[]> list){
            this.objectQueue.addAll(list);
        }

        public void clear(){
            objectQueue.clear();
        }

        /**
         * Restarts the thread if one is running, then starts the stopwatch.
         */
        public void start(){

            if (dataProcessorThread != null){
                stop();
            }
            dataProcessorThread = new Thread(this, name);
            dataProcessorThread.setDaemon(true);
            processJoin = true;
            dataProcessorThread.start();

            sw.start();

        }

        /**
         * Waits up to 5 seconds for the loop to see the flag, then discards unprocessed joins.
         */
        public void stop(){

            if (dataProcessorThread != null){
                try {
                    processJoin = false;
                    dataProcessorThread.join(5000);
                    this.objectQueue.clear();
                    sw.stop();
                }
                catch (Exception e) {
                    logger.info( "Interrupted while attempting to shut down JoinProcessorThread" + e.getMessage());
                }
                dataProcessorThread = null;
            }
        }

        public void run() {

            if (processJoin) {
                while (processJoin) {

                    // While the name is not shown, the stopwatch is reset and paused at zero so no
                    // refresh fires.
                    if (!sendClassNameGlobal && sw.getTime() > 0) {

                        sw.reset();
                        sw.start();
                        sw.suspend();
                        suspended = true;
                    } else if (sw.getTime() > 10000
                            && !FirmwareUpdateHelper.getInstance().isFirmwareUpdateStarted()) {

                        // Fires after more than 10 seconds, unless a firmware update is running,
                        // and starts timing the next period.
                        writeClassNameGlobal(30);
                        sw.reset();
                        sw.start();
                    }

                    // Once the name should be shown again, timing resumes from zero.
                    if (suspended && sendClassNameGlobal) {

                        suspended = false;
                        sw.resume();
                    }
                    try {
                        // The 1 ms poll timeout lets the loop check the flags and the timer
                        // continuously.
                        byte[] message = objectQueue.poll(1, TimeUnit.MILLISECONDS);

                        if (message != null) {
                            executeJoin(message, deviceIO);
                        }
                    } catch (Exception e) {
                        logger.info( "Exception occured when processing joins in message queue" + e.getMessage() );
                    }
                }
            }
        }
    }

    /**
     * Runs executeVote for queued vote frames on a daemon thread between start and stop.
     */
    private class VoteProcessorThread implements Runnable {

        private volatile boolean processVote = false;

        private Thread dataProcessorThread;
        private BlockingQueue<byte[]> objectQueue;
        private String name;

        public VoteProcessorThread(String name){
            this.objectQueue= new LinkedBlockingQueue<byte[]>();
            this.name = name;
        }

        public void add(byte[] directive){

            try{
                objectQueue.put(directive);
            }
            catch(Exception e){
                logger.log(Level.INFO,
                        "Unexpected exception while adding an object to the queue!{0}",
                        e.getMessage());
            }
        }

        public void addAll(List<byte[]> list){
            this.objectQueue.addAll(list);
        }

        public void clear(){
            // Frames are dropped without being decoded; only the count is logged.
            logger.config("removing " + objectQueue.size() + " non votes (ping clicker joins) from vote queue.");
            objectQueue.clear();
        }

        /**
         * Restarts the thread if one is running, so repeated starts from each question do not
         * leave a second thread.
         */
        public void start(){

            if (dataProcessorThread != null){
                stop();
            }
            dataProcessorThread = new Thread(this, name);
            dataProcessorThread.setDaemon(true);
            processVote = true;
            dataProcessorThread.start();

        }

        /**
         * Waits up to 5 seconds for the loop to end, then discards unprocessed votes; the queue
         * object is kept for the next start.
         */
        public void stop(){

            if (dataProcessorThread != null){
                try {
                    processVote = false;
                    dataProcessorThread.join(5000);
                    this.objectQueue.clear();
                }
                catch (Exception e) {
                    logger.log(Level.INFO,
                            "Interrupted while attempting to shut down VoteProcessorThread{0}",
                            e.getMessage());
                }
                dataProcessorThread = null;
            }
        }

        public void run() {

            if (processVote){

                while(processVote){
                    try{
                        // Polls with a 1 ms timeout so the loop notices a stop request quickly.
                        byte[] message = objectQueue.poll(1, TimeUnit.MILLISECONDS);

                        if (message != null) {
                            executeVote(message);
                        }
                    }
                    catch(Exception e){
                        logger.info( "Exception occurred when processing votes in message queue" + e.getMessage() );
                    }
                }
            }
        }
    }
}
