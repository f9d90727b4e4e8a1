package zalritia.dm;

import zalritia.dm.clientmessagehandlers.IClientMessageHandler;
import zalritia.dm.deviceapi.DeviceManagerState;
import zalritia.dm.deviceapi.SharedMemoryNativeInterface;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.receivers.ReceiverServiceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * The server class that listens on shared memory buffers for incoming messages
 * from the client.
 */
public class SharedMemoryServer implements IServiceClient {
   private static final Logger logger = Logger.getLogger(SharedMemoryServer.class.getName());
    
    /**
     * Created eagerly at class load; the private constructor runs here and sets extendSleep, which
     * is why extendSleep has no initializer.
     */
    private static final SharedMemoryServer INSTANCE = new SharedMemoryServer();
    
	/**
	 * Each of the two buffers is 256 * 1024 = 262144 bytes; the same value is published to
	 * DeviceManagerState so the client maps the same size.
	 */
	private static final int SHARED_MEMORY_CAPACITY = 256 * 1024;
    private static final String INPUT_BUFFER_FILENAME = "Local\\dm-input";
    private static final String OUTPUT_BUFFER_FILENAME = "Local\\dm-output";

	/**
	 * The output segment key is always the input key plus one, so the client can find both from
	 * one number.
	 */
	private static final int INPUT_KEY = 5678;
	private static final int OUTPUT_KEY = INPUT_KEY + 1;
    
    private IServiceList serviceList = null;
    private boolean connected = false;
    private ConnectionThread connectionThread = null;

    private long inputSharedMemoryInstance = -1;
    private long outputSharedMemoryInstance = -1;
    
    // Set by the constructor while INSTANCE is created, so it must not have an initializer
	private static boolean extendSleep;
    
    /**
     * All callers share this single instance; message handlers are given it as their service
     * client.
     */
    public static SharedMemoryServer getInstance() {
        return INSTANCE;
    }
    
    /**
     * Constructor
     */
    private SharedMemoryServer() {
		// On macOS and Linux every polling sleep is stretched by a factor of 100, so mySleep(1)
		// waits 100 ms there instead of 1 ms.
		extendSleep = OSdetection.isMacOS() || OSdetection.isLinuxOS();
    }
    
    /**
     * Does nothing if the connection thread is already alive. Throws if list is null, and only
     * when the server is not yet running.
     */
    public void start(IServiceList list) {
        if (!isRunning()) {
            if (list == null) {
                throw new IllegalArgumentException("SharedMemoryServer must have a non null ServiceList.");
            }
            // Set the ServiceList reference to use when executing the client
            // requests
            serviceList = list;
            
            ByteBuffer input = null;
            ByteBuffer output = null;
            
            // Non-Windows systems attach by integer key, Windows by named mapping; both paths use
            // the same capacity.
            if (!OSdetection.isWindowsOS()) {
        		inputSharedMemoryInstance = SharedMemoryNativeInterface.connectSharedMemoryMacLinux(INPUT_KEY,SHARED_MEMORY_CAPACITY);
        		outputSharedMemoryInstance = SharedMemoryNativeInterface.connectSharedMemoryMacLinux(OUTPUT_KEY,SHARED_MEMORY_CAPACITY);
            } else {
        		inputSharedMemoryInstance = SharedMemoryNativeInterface.connectSharedMemoryWin(INPUT_BUFFER_FILENAME ,SHARED_MEMORY_CAPACITY);
        		outputSharedMemoryInstance = SharedMemoryNativeInterface.connectSharedMemoryWin(OUTPUT_BUFFER_FILENAME ,SHARED_MEMORY_CAPACITY);
            }

            input = (ByteBuffer)SharedMemoryNativeInterface.retrieveSharedMemoryDirectByteBuffer(inputSharedMemoryInstance);
            output = (ByteBuffer)SharedMemoryNativeInterface.retrieveSharedMemoryDirectByteBuffer(outputSharedMemoryInstance);
            
            // Both buffers must be mapped before any thread starts; if either is missing, stop()
            // releases whatever was acquired.
            if ((input != null) && (output != null)) {
            	// Byte 4 of the input buffer is the handshake flag: 6 means "consumed, ready", 4
            	// means the client left, 0 means idle, and any other value means a new message is
            	// waiting.
            	input.put(4, (byte)6); // Acknowledge no client on the other side
            	// clear() resets position and limit only; the flag byte just written stays in
            	// place.
            	input.clear();
            	output.clear();
            	
            	connectionThread = new ConnectionThread("Shared Memory Server", input, output); 
            	connectionThread.start();
            	
            	// The connection details are saved only after the threads start, so a failed
            	// attach leaves the stored state unchanged.
            	DeviceManagerState.getInstance().setSharedMemoryInputKey(INPUT_KEY);
            	DeviceManagerState.getInstance().setSharedMemoryOutputKey(OUTPUT_KEY);
            	DeviceManagerState.getInstance().setSharedMemoryInputBufferPath(INPUT_BUFFER_FILENAME);
            	DeviceManagerState.getInstance().setSharedMemoryOutputBufferPath(OUTPUT_BUFFER_FILENAME);
            	DeviceManagerState.getInstance().setSharedMemoryBufferCapacity(SHARED_MEMORY_CAPACITY);
            	DeviceManagerState.getInstance().save();
            	
            } else {
            	// Something went wrong with using shared memory, clean up
            	stop();
            }
        }
    }
    
    @Override
    public boolean isRunning() {
        // True only while the polling thread exists and is alive; start() relies on this to avoid
        // a second attach.
        return ((connectionThread != null) && (connectionThread.isAlive()));
    }
    
    @Override
    public void stop() {
        // Also reached from start() on a failed attach, when connectionThread is still null.
        if (connectionThread != null) {
            connectionThread.stop();
            connectionThread = null;
        }
        
        // Release the client input and output shared memory implementation 
        SharedMemoryNativeInterface.releaseSharedMemory(inputSharedMemoryInstance);
        // Called even when start() never attached, in which case the handles still hold -1.
        SharedMemoryNativeInterface.releaseSharedMemory(outputSharedMemoryInstance);
    }
    
    @Override
    public void close() throws IOException {
    	// Unimplemented
    }
     
    @Override
    public int getClientPort() {
        return 0;
    }
    
    @Override
    public boolean isConnected() {
        return connected;
    }
    
    @Override
    public void sendMessageToClient(IClientMessage msg) {
        sendMessageToClient(msg, true);
    }
    
    @Override
    public synchronized void sendMessageToClient(IClientMessage msg, boolean zip) {
    	try {
    		byte[] multiByteBuffer = msg.getXML().getBytes("UTF-8");
    		if ((connectionThread != null) && (isConnected())) {
    			connectionThread.sendPacket(multiByteBuffer);
    		}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
	/**
	 * time is in milliseconds, multiplied by 100 when extendSleep is set. An interrupt ends the
	 * sleep early and is only printed.
	 */
	private static void mySleep(int time) {
		try {
			if (extendSleep) {
				Thread.sleep(time * 100);
			} else {
				Thread.sleep(time);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Inner class that represents the ConnectionThread. This object is
     * responsible for creating two threads. The "outputMessageDispatcher" is
     * a "Consumer" that takes messages off of the output queue and writes each 
     * packet to the output buffer. The "InputProcessorThread" is used to take
     * messages off of the input queue and execute them.
     */
    private class ConnectionThread implements Runnable {
        private volatile boolean continueListeningForPackets = false;
        private Thread dataProcessorThread = null;
        private String name = "";
        private InputProcessorThread inputMessageProcessor = null;
        private OutputDispatcherThread outputMessageDispatcher = null;
        private ByteBuffer input = null;
        private ByteBuffer output = null;
        
        public ConnectionThread(String name, ByteBuffer inputBuffer, ByteBuffer outputBuffer) {
            this.input = inputBuffer;
            this.output = outputBuffer;
            this.name = name;
        }
        
        /**
         * Queues the message for the output dispatcher; ignored before start() creates the
         * dispatcher.
         */
        public void sendPacket(byte[] message) {
        	if (outputMessageDispatcher != null) {
                outputMessageDispatcher.add(message);
        	}
        }
              
        /**
         * The dispatcher and input processor are started before polling begins, so the first
         * incoming packet already has a consumer.
         */
        public void start() {
            if (dataProcessorThread != null) {
                stop();
            }
            outputMessageDispatcher = new OutputDispatcherThread("Output Message Dispatcher", output);
            outputMessageDispatcher.start();
            inputMessageProcessor = new InputProcessorThread("Input Message Processor ");
            inputMessageProcessor.start();
            
            dataProcessorThread = new Thread(this, name);
            dataProcessorThread.setDaemon(true);
            continueListeningForPackets = true;
            dataProcessorThread.start();
        }
        
        /**
         * Waits for the polling thread to exit at its next check of the volatile flag, then
         * clears the reference to it; the thread is not interrupted.
         */
        public void stop() {
            continueListeningForPackets = false;
            try {
                if (dataProcessorThread != null) {
                    if (Thread.currentThread() != dataProcessorThread) {
                        dataProcessorThread.join();
                    }
                    dataProcessorThread = null;                 
                }
                if (inputMessageProcessor != null) {
                    inputMessageProcessor.stop();               
                }
                if (outputMessageDispatcher != null) {
                    outputMessageDispatcher.stop();         
                }
            }
            catch (Exception ex) {
                logger.severe("Interrupted while attempting to shut down DataProcessorThread " + ex.getMessage());
            }
        }
        
        @Override
        public void run() {
            byte[] packet = null;
            
            // Poll the input buffer until stopped
            while (continueListeningForPackets) {
            	try {
					if (input != null) {
						// Flags 0 and 6 mean nothing new to read; any other flag except 4 is a
						// message, and a client that sends one is attached.
						if (input.get(4) != (byte)4) {
							if ((input.get(4) != (byte)0) && (input.get(4) != (byte)6)) {
								connected = true;
			   		            // The length prefix is read from position 0 by the relative
			   		            // getInt, so the flag at byte 4 lies inside the length field area
			   		            // of the buffer layout the client writes.
			   		            input.clear();
			   		            
			   		            // The message is prefixed with its length
			   		            int length = input.getInt();
			   		            
			   		            // Rejects negative or oversized lengths; for example, a length of
			   		            // 300000 exceeds the 262140 bytes left after the prefix. The flag
			   		            // is still set to 6, so the client is not left waiting.
			   		            if ((length < 0) || (length > input.remaining())) {
			   		                logger.warning("SharedMemoryServer: Discarding incoming message with invalid length: " + length);
			   		                input.put(4, (byte)6);
			   		            } else {
			   		                packet = new byte[length];
			   		                input.get(packet);
			   		            
			   		                String msg = new String(packet, "UTF-8");
			   		                logger.config("SharedMemoryServer: Incoming Message: " + msg);
			   		            
			   		                // The flag is set back to 6 only after the payload is copied
			   		                // out, so the client cannot overwrite it mid-read.
			   		                input.put(4, (byte)6);
			   		            
			   		                inputMessageProcessor.add(packet);
			   		            }
			   	            }
						} else {
			                logger.info("SharedMemoryServer detected that the previously connected client has disconnected.");
			                // Runs on every poll while the flag is 4, so the disconnect path
			                // repeats until the client changes the flag.
			                resetConnection();
			                
			                // Having this notify the ReceiverServiceManager directly rather than changing the server 
	                    	//  implementation to support a network and native MacOS/Linux support
	                    	ReceiverServiceManager.getInstance().clientDisconnected();
	                    }
					}
					// Poll interval: 1 ms on Windows, 100 ms on macOS and Linux.
					mySleep(1);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	packet = null;
            }
            
        }
               
        /**
         * Throws NullPointerException once stop() has cleared the thread reference; isRunning()
         * avoids this by discarding the ConnectionThread right after stop().
         */
        public boolean isAlive() {
            return dataProcessorThread.isAlive();
        }
        
        /**
         * Drops queued outgoing messages and marks both buffers ready, so a new client starts with
         * empty buffers.
         */
        private void resetConnection() {
            // Make the necessary status changes to indicate the client
            // disconnected...
            connected = false;
            outputMessageDispatcher.clearAll();
            input.put(4, (byte)6);
            input.clear();
            output.clear();
        }

    }

    /**
     * Inner class that represents the Consumer portion of the Producer/Consumer
     * relationship that is intended to send data from the DM to the client.
     * Instances of this class take messages off of its queue and write them
     * to the output buffer.
     */
    @SuppressWarnings("resource")
	private static class OutputDispatcherThread implements Runnable {
        private volatile boolean processOutgoingMessages = false;
        private Thread dataProcessorThread;
        /**
         * Unbounded queue, so put() never blocks for capacity.
         */
        private BlockingQueue<byte[]> messageQueue = 
            new LinkedBlockingQueue<byte[]>();
        private String name;
        private ByteBuffer output = null;
        public OutputDispatcherThread(String name, ByteBuffer outputBuffer) {
            this.output = outputBuffer;
            this.name = name;
        }
        // Non-blocking add.  
        public void add(byte[] message) {
            try {
                messageQueue.put(message);
            }
            catch (Exception ex) {
                logger.severe("Unexpected exception while adding an object to the queue!" + ex.getMessage());
            }
        }
        
        public void clearAll() {
            messageQueue.clear();
        }
        
        public void start() {
            if (dataProcessorThread != null) {
                stop();
            }
            
            dataProcessorThread = new Thread(this, name);
            dataProcessorThread.setDaemon(true);
            processOutgoingMessages = true;
            dataProcessorThread.start();
        }
        
        public void stop() {
            try {
                if (dataProcessorThread != null) {
                    processOutgoingMessages  = false;
                    dataProcessorThread.interrupt();
                    // Waits at most 5 seconds; the queue is cleared even if the thread has not
                    // finished.
                    dataProcessorThread.join(5000);
                    messageQueue.clear();
                    dataProcessorThread = null;
                }
            }
            catch (Exception ex) {
                logger.severe("Interrupted while attempting to shut down DataProcessorThread " + ex.getMessage());
            }
        }
        
        public void run() {
            while (processOutgoingMessages) {
                processPacket();
            }
        }

        /**
         * Writes only when the client has set output byte 4 to 6. take() blocks until a message
         * arrives, so the flag is checked before the wait, not after.
         */
        private void processPacket() {
            try {
            	if (output != null) {            	
	                // Blocks on take
	                if (output.get(4) == (byte)6) {
	                    byte[] message = messageQueue.take();
	                    output.clear();
	                    
	                    // The layout is a 4-byte length followed by the UTF-8 payload. A payload
	                    // over 262140 bytes makes put() throw, and the exception is only printed.
	                    output.putInt(message.length);
	                    output.put(message);
	                            	
	                    logger.config("SharedMemoryServer: sendMessageToClient: " + (new String(message, "UTF-8")).replace("\n", ""));
	                } else {
	                	mySleep(1);
	                }
            	}
            }
            // Happens when stop() interrupts this thread while it waits on
            // the queue.
            catch (InterruptedException ex) {
                logger.config("OutputDispatcherThread was interrupted probably due to the SharedMemoryServer being disconnected.");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }   
    
    /**
     * Inner class that represents the Consumer portion of the Producer/Consumer
     * relationship that is intended to handle input data from the client.  This
     * runs each message through its client message handler.
     */
    private class InputProcessorThread implements Runnable {
        private volatile boolean processIncomingMessages = false;
        private Thread dataProcessorThread;
        private BlockingQueue<byte[]> messageQueue = 
            new LinkedBlockingQueue<byte[]>();
        private String name;
     
        public InputProcessorThread(String name) {
            this.name = name;
        }
        
        // Non-blocking add.  
        public void add(byte[] message) {
            try {
                messageQueue.put(message);
                
            }
            catch (Exception ex) {
                logger.severe("Unexpected exception while adding an object to the queue!" + ex.getMessage());
            }
        }
         
        public void start() {
            if (dataProcessorThread != null) {
                stop();
            }
            
            dataProcessorThread = new Thread(this, name);
            dataProcessorThread.setDaemon(true);
            processIncomingMessages = true;
            dataProcessorThread.start();
        }
         
        public void stop() {
            if (dataProcessorThread != null) {
                try {
                    processIncomingMessages  = false;
                    dataProcessorThread.interrupt();
                    // Waits at most 5 seconds; the queue is cleared even if the thread has not
                    // finished.
                    dataProcessorThread.join(5000);
                    messageQueue.clear();
                }
                catch (Exception ex) {
                    logger.severe("Interrupted while attempting to shut down DataProcessorThread " + ex.getMessage());
                }
                dataProcessorThread = null;
            }
        }
        
        public void run() {
            while (processIncomingMessages) {
                incomingMessage();
            }
        }
        
        private void incomingMessage() {
            try {
                // Blocks until a packet arrives; stop() interrupts this wait.
                byte[] message = messageQueue.take();
                if (serviceList != null) {
                    buildAndExecuteClientMessage(message);
                }
                else {
                    logger.config("SharedMemoryServer.inputProcessorThread(): There is no IServiceList to execute the incoming client message request.");
                }
            }
            // Happens when stop() interrupts this thread while it waits on
            // the queue.
            catch (InterruptedException ex) {
                logger.config("InputProcessorThread was interrupted probably due to the SharedMemoryServer being disconnected.");
            }
            catch (Exception ex) {
                logger.severe("Exception occured when processing message queue " + ex.getMessage());
            }
        }
        
        private void buildAndExecuteClientMessage(byte[] buffer) {
            // Demarshal the client message from XML
            IClientMessage msg = ClientMessageFactory.createMessage(buffer);
            // Payloads that the factory cannot turn into a message are dropped without a log
            // entry.
            if( msg != null ) {
                // Ignore all client messages while a firmware update is running
                if (FirmwareUpdateHelper.getInstance()
                        .isFirmwareUpdateStarted()) {
                    String clientName = "";
                    String messageName = msg.getClass().toString();
                    logger.info("Firmware update is started, ignoring client " +
                            "message: " + messageName);
                }
                else {
                	
                    logger.info("Client message deserialized into message type: " + msg.getClass().toString());
                    // Look up the "IClientMessageHandler" for the  given client 
                    // message
                    IClientMessageHandler handler = 
                        ClientMessageHandlerFactory.createClientMessageHandler(msg);
                    logger.info("Processing client message: " + msg.getClass().getName());
                    
                    // Get the real service from the service list or null if
                    // one was not added yet.  
                    IService service = 
                        serviceList.getService(msg.getServiceID());
                    // A missing service is only logged; the handler still runs with a null
                    // service.
                    if (msg.getServiceID() >= 0 && service != null) {
                    	logger.info("Message received for " + service.getDisplayName());
                    } else {
                    	logger.warning("Message received on Device Manager Server for non-existent service with id: " + msg.getServiceID());
                    }
                    
                    // There will be an instance of IClientMessageHandler available that
                    // understands how to process each client message type.
                    logger.info("Executing message handler of type: " + handler.getClass().getName());
                    
                    // Now initialize the IClientMessageHandler that can handle the
                    // given IClientMessage and execute it...
                    handler.setServiceList(serviceList);
                    handler.setServiceClient(INSTANCE);
                    handler.setClientPort(getClientPort());

                    handler.setService(service);
                    handler.execute();
                    
                    logger.info("Finished executing message handler");
                }
            }
        }
    }
}
