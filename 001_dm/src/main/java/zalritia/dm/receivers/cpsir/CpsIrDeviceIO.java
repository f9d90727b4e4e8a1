package zalritia.dm.receivers.cpsir;

import Serialio.SerialPortLocal;

import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.ISerialIO;
import zalritia.dm.connections.StreamDevice;
import zalritia.dm.connections.serial.Gen2DataNotificationListener;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.SrsListenerMessages;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.SrsConfiguration;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * <p>Title: CPS-IR Device I/O</p>
 */
public class CpsIrDeviceIO extends StreamDevice implements ISrsDeviceIO, IIncomingDataListener<byte[]>, ISerialIO
{
    /**
     * Shared by all instances of this class.
     */
    private static final Logger logger = Logger.getLogger(CpsIrDeviceIO.class.getName());

    private IIncomingDataListener<Object> keypadDataListener;
    protected volatile boolean votingEnabled = false;
    protected Gen2DataNotificationListener gen2DataNotificationThread;
    protected volatile boolean isSma = false;
    private CpsIrScanMap scanMap = new CpsIrScanMap();
    /**
     * Static, so every instance shares one parser. It is picked from the first packet seen and
     * kept until initializeDevice clears it.
     */
    private static volatile ICpsIrParser cpsIrParser;

    @Element(required = false)
    protected ISrsConfiguration configuration;

    // Buffer for incoming byte arrays pushed from the receiver
    private byte[] incomingByteBuffer = new byte[0];
    /**
     * Responses with a pad id above this are dropped in parseKeypadData. An id of exactly 256 is
     * still kept.
     */
    private final int MAX_CLICKER_ID = 256; // The max number of clickers CPS can accept is 256

    private VoteProcessorThread voteDispatcher = null;

    String receive = "Received from device ";   // for logging info

    // Used by SimpleXML
    private CpsIrDeviceIO()
    {

    }

    public CpsIrDeviceIO(InputStream input, OutputStream output, SrsConfiguration configuration) throws IOException
    {
        super(input, output);
        if (configuration != null)
        {
            this.configuration = configuration;
        }
        this.deviceType = DeviceType.CPS_IR;
    }

    protected void startDataNotification()
    {
        // Stop first so a restart never leaves a second listener or dispatcher reading the same
        // stream.
        stopDataNotification();

        // The dispatcher is started before the listener, so the queue exists before any incoming
        // data can be added to it.
        voteDispatcher = new VoteProcessorThread("Vote Dispatcher");
        voteDispatcher.start();

        gen2DataNotificationThread = new Gen2DataNotificationListener(input, this);
        gen2DataNotificationThread.start();
    }

    /**
     * Safe to call repeatedly. Each part is stopped only if it exists, and its reference is
     * cleared afterwards.
     */
    protected void stopDataNotification()
    {
        if (gen2DataNotificationThread != null)
        {
            if (gen2DataNotificationThread.isAlive())
            {
                gen2DataNotificationThread.abort();
            }
            gen2DataNotificationThread = null;
        }
        else
        {
            logger.info("stopDataNotification(): gen2DataNotificationThread is null.  Cannot abort.");
        }

        if (voteDispatcher != null)
        {
            voteDispatcher.stop();
            voteDispatcher = null;
        }
    }

    public void setQuestionTimeRemaining(double timeRemaining)
    {
        // do nothing
    }

    @Override
    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    @Override
    public String getManufacturer()
    {
        return "zalriTia";
    }

    /**
     * Creates a default configuration lazily, so this never returns null.
     */
    public ISrsConfiguration getConfiguration()
    {
        if (configuration == null)
        {
            configuration = new SrsConfiguration();
        }
        return configuration;
    }

    @Override
    public void initializeDevice() throws IOException
    {
        // Clear the parser so it is detected again from the next packet
        cpsIrParser = null;
    }

    public void configureReceiver() throws IOException
    {
        // do nothing
    }

    public void powerDownClickers()
    {
        // do nothing
    }

    public void setKeypadDataListener(IIncomingDataListener<Object> listener)
    {
        keypadDataListener = listener;
    }

    public int getBatteryLevel()
    {
        return -1;
    }

    public void sendMessage(byte[] message)
    {
        // do nothing
    }

    public void setDeviceMessageParser(IDeviceMessageParser messageParser)
    {
        // do nothing
    }

    public boolean endClass()
    {
        stopDataNotification();
        return true;
    }

    public boolean endHomework()
    {
        return false;
    }

    /**
     * Unlike pauseVoting, this also leaves SMA mode and forgets scan state, so the next
     * startVoting begins fresh.
     */
    public boolean endVoting()
    {
        votingEnabled = false;
        isSma = false;
        scanMap.clear();
        return true;
    }

    public boolean pauseVoting()
    {
        votingEnabled = false;
        return true;
    }

    public boolean resumeVoting()
    {
        votingEnabled = true;
        return true;
    }

    public boolean startClass(IRoster roster, ISessionConfiguration options)
    {
        startDataNotification();
        // The device name is announced only if a keypad listener is already set. Otherwise the
        // message is dropped.
        fireBroadcastInfo();
        return true;
    }

    private void fireBroadcastInfo()
    {
        SrsListenerMessages.BroadcastInfoMessage msg =
                new SrsListenerMessages.BroadcastInfoMessage(getDeviceType().getDisplayName(), "", "");
        if (this.keypadDataListener != null)
        {
            this.keypadDataListener.onIncomingData(msg);
        }
    }

    public boolean startHomework(int homeworkID)
    {
        return false;
    }

    public boolean startVoting(List<ITest> tests)
    {
        // Used for SMA voting; the tests list is ignored.
        votingEnabled = true;
        // isSma stays set through pause and resume, and only endVoting clears it.
        isSma = true;
        return true;
    }

    public boolean startVoting(IQuestion question)
    {
        // The question info is ignored.
        votingEnabled = true;
        return true;
    }

    /**
     * Intercepts data passed in from the serial port and queues it for the vote dispatcher, which passes it on to
     * the keypad data listener if the votingEnabled flag is true.  This allows us to suppress the processing of votes
     * until the receiver is explicitly put into "voting mode" and it also allows us to suppress new votes after the
     * receiver is put into "end voting" mode.
     */
    public void onIncomingData(byte[] data)
    {
        // Logged at CONFIG level, so the hex dump is off under default logging settings.
        logger.log(Level.CONFIG, receive + Utilities.byteArrayToHexString(data));   // Log the incoming data
        // Parsing runs on the dispatcher thread, so the serial reader is not held up. This
        // requires startClass to have started the dispatcher.
        voteDispatcher.add(data);
    }

    /**
     * Runs only on the dispatcher thread. Packets are parsed and the partial buffer advances even
     * while voting is disabled. Data that arrives while paused is therefore consumed, not replayed
     * later.
     */
    private void executeVote(byte[] data)
    {
        if (cpsIrParser == null)
        {
            cpsIrParser = getCpsIrParser(data);
        }
        List<byte[]> packets = parseValidRawDataPackets(data);
        List<IKeypadData> keypadData = new ArrayList<IKeypadData>();
        parseKeypadData(packets, keypadData);
        packets.clear();

        if (keypadDataListener != null && votingEnabled)
        {
            keypadDataListener.onIncomingData(keypadData);
        }
    }


    /**
     * Order matters: the first parser that accepts the packet wins. Returns null if none do, and
     * detection is then retried on the next packet.
     */
    private static ICpsIrParser getCpsIrParser(byte[] firstPacket)
    {
        ICpsIrParser parser = null;
        CpsIrGen1Parser gen1parser = new CpsIrGen1Parser();
        CpsIrGen1Parser16 gen116parser = new CpsIrGen1Parser16();
        CpsIrGen2Parser gen2parser = new CpsIrGen2Parser();
        // Check if the message is valid CPSIR Message
        if (gen1parser.isValidParser(firstPacket))
        {
            parser = gen1parser;
        }
        else if (gen116parser.isValidParser(firstPacket))
        {
            parser = gen116parser;
        }
        else if (gen2parser.isValidParser(firstPacket))
        {
            parser = gen2parser;
        }

        return parser;
    }

    /**
     * May set the shared parser as a side effect of checking.
     */
    public static boolean isValidPacket(byte[] bytes)
    {
        if (cpsIrParser == null)
        {
            cpsIrParser = getCpsIrParser(bytes);
        }
        return cpsIrParser != null && cpsIrParser.isValidPacket(bytes);
    }

    private void parseKeypadData(List<byte[]> packets, List<IKeypadData> keypadData)
    {
        for (byte[] bytes : packets)
        {
            String padID = "";
            String vote = "";
            if (cpsIrParser.isValidPacket(bytes))
            {
                padID = cpsIrParser.parsePadId(bytes);
                vote = cpsIrParser.parseVote(bytes);
            }

            Response response = new Response();
            response.setKeypadType(KeypadType.CPSIR);
            Integer padNumber = null;
            // Due to the large pad id allowance range of CPS IR, the pad id int may be too large, so strip and convert the
            // value using a string method.
            try
            {
                // A pad id that is empty or outside the int range gets -1 instead.
                padNumber = new Integer(padID);
                response.setPadID(padNumber);
            }
            catch (Exception e)
            {
                response.setPadID(-1);
            }

            response.setStudentId(padID);
            response.setClickerId(padID);
            response.setVote((vote));

            // Manual-advance and scan flags are set only after startVoting(List) and only when the
            // configuration marks an advanced question.
            if (isSma && getConfiguration().isAdvQuestion())
            {
                // Only use when in advanced question Small Manual Advance mode
                response.setManualAdvance(true);

                // Determine if this is a valid clicker in the scan map
                boolean isScanEnabled = scanMap.isScanEnabled(response);
                response.setScanEnabled(isScanEnabled);
            }
            // The clicker Ids for CPS can be at most 256
            if (padNumber != null && padNumber <= MAX_CLICKER_ID)
                keypadData.add(response);
        }
    }


    /**
     * Also combines any partial messages before parsing them.
     */
    private List<byte[]> parseValidRawDataPackets(byte[] rawPackets)
    {
        // Chunks under 8 bytes are buffered. A valid full chunk is passed through as-is and
        // discards any pending buffer. Anything else is appended to the buffer and scanned. For
        // example, a 5-byte chunk followed by a 4-byte chunk gives a 9-byte buffer. The parser
        // then returns whatever remains unconsumed, and that becomes the new buffer.
        List<byte[]> parsedPackets = new ArrayList<byte[]>();

        // Check if byte array is valid and store it.
        if (rawPackets.length < 8)
        {
            // buffer the short packet
            if (incomingByteBuffer.length == 0)
            {
                // Keeps the caller's array reference rather than copying it.
                incomingByteBuffer = rawPackets;
            }
            else
            {
                addToIncomingByteBuffer(rawPackets);
                // Scans the combined buffer for valid packets in cpsIrParser
                if (cpsIrParser != null)
                {
                    // Until a parser has been detected, the bytes just accumulate.
                    incomingByteBuffer = cpsIrParser.scanBufferForValidPackets(incomingByteBuffer, parsedPackets);
                }
            }
        }
        else if (incomingByteBuffer.length == 0 &&
                cpsIrParser != null && cpsIrParser.isValidPacket(rawPackets))
        {
            parsedPackets.add(rawPackets);
        }
        else if (incomingByteBuffer.length != 0 &&
                cpsIrParser != null && cpsIrParser.isValidPacket(rawPackets))
        {
            // Drop the existing buffer and keep the new data since it is valid.
            incomingByteBuffer = new byte[0];
            parsedPackets.add(rawPackets);
        }
        else
        {
            addToIncomingByteBuffer(rawPackets);
            // Scans the combined buffer for valid packets in cpsIrParser
            if (cpsIrParser != null)
            {
                incomingByteBuffer = cpsIrParser.scanBufferForValidPackets(incomingByteBuffer, parsedPackets);
            }
        }
        return parsedPackets;
    }

    private void addToIncomingByteBuffer(byte[] data)
    {
        // Buffer of 3 bytes plus data of 6 bytes gives a new 9-byte array, with the old bytes
        // first.
        byte[] newBuffer = new byte[incomingByteBuffer.length + data.length];
        System.arraycopy(incomingByteBuffer, 0, newBuffer, 0, incomingByteBuffer.length);
        System.arraycopy(data, 0, newBuffer, incomingByteBuffer.length, data.length);
        incomingByteBuffer = newBuffer;
    }


    public void onJoin(Responder responder, boolean responseExpected, JoinType joinType)
    {
        // do nothing
    }

    public boolean pingPort()
    {
        return false; // Do nothing
    }

    public boolean secondaryInitialization(SerialPortLocal port) throws IOException
    {
        // Verify that a CPS-IR receiver is sending data on the port.
        boolean validConn = false;

        if (deviceType.isCPSIR())
        {
            try
            {
                // RTS is dropped and the code waits 500 ms so the receiver has time to send data
                // before the read.
                port.setRTS(false);
                Thread.sleep(500);

            }
            catch (InterruptedException i)
            {
                logger.log(Level.SEVERE, "Exception thrown while trying to setRTS false on serial connection\r\n + " + i.getMessage());
            }
            byte[] cpsIrCmd = new byte[16];
            port.getData(cpsIrCmd);
            // The array always has length 16, so the outcome depends only on whether any of the
            // first three bytes is nonzero.
            if (cpsIrCmd.length != 0 && (cpsIrCmd[0] != 0x00 || cpsIrCmd[1] != 0x00 || cpsIrCmd[2] != 0x00))
            {
                validConn = true;
            }

            // RTS is restored and the input flushed, so the probe bytes are not later parsed as
            // votes.
            port.setRTS(true);
            port.rxFlush();
        }
        return validConn;
    }

    /**
     * Single consumer of the byte queue. Each queued chunk is handed to executeVote in arrival
     * order.
     */
    private class VoteProcessorThread implements Runnable
    {
        private volatile boolean processVote = false;
        private Thread dataProcessorThread;
        private BlockingQueue<byte[]> objectQueue;
        private String name;

        public VoteProcessorThread(String name)
        {
            super();
            objectQueue = new LinkedBlockingQueue<byte[]>();
            this.name = name;
        }

        public void add(byte[] obj)
        {
            try
            {
                // The queue is unbounded, so put does not wait for space.
                objectQueue.put(obj);
            }
            catch (Exception e)
            {
                logger.info("Unexpected exception while adding an object to the queue!" + e.getMessage());
            }
        }

        public void addAll(List<byte[]> items)
        {
            objectQueue.addAll(items);
        }

        public void clear()
        {
            objectQueue.clear();
        }

        public void start()
        {
            // Stop the dispatcher thread if it has not been correctly shutdown.
            if (dataProcessorThread != null)
            {
                stop();
            }
            dataProcessorThread = new Thread(this, name);
            // Daemon, so a dispatcher left running does not keep the JVM alive.
            dataProcessorThread.setDaemon(true);
            processVote = true;
            dataProcessorThread.start();
        }

        public void stop()
        {
            if (dataProcessorThread != null)
            {
                try
                {
                    processVote = false;
                    // The loop re-checks the flag about every millisecond, so join normally
                    // returns quickly unless executeVote is busy. Queued data is discarded
                    // afterwards.
                    dataProcessorThread.join(5000); // wait up to 5 secs for the thread to finish
                    objectQueue.clear();
                }
                catch (Exception e)
                {
                    logger.info("Interrupted while attempting to shut down DataProcessorThread" + e.getMessage());
                }
                dataProcessorThread = null;
            }
        }

        public void run()
        {
            while (processVote)
            {
                processVote();
            }
        }

        private void processVote()
        {
            try
            {
                // The short timeout lets the loop notice a cleared processVote promptly.
                byte[] message = objectQueue.poll(1, TimeUnit.MILLISECONDS);

                if (message != null)
                {
                    executeVote(message);
                }
            }
            catch (Exception e)
            {
                // Any exception from one chunk is logged and the loop continues with the next.
                logger.info("Exception occured when processing message queue" + e.getMessage());
            }
        }
    }

}
