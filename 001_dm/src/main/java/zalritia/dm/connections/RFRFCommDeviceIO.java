/*
 * Sends commands to RF devices through a hub by queuing each (id, command) pair for a background
 * WriteThread instead of writing it directly. startWriteThread must run before sendMessage,
 * because messages are dropped while no thread exists. The thread polls the queue every 5 ms and
 * sends only while the hub's buffer-full and slots-low flags are both clear. It skips messages for
 * addresses in discardedAddresses and graphics-modifier messages aimed at a page other than the
 * device's active one. Device setup methods pick absolute, mouse or query messages by device type
 * and push them through the same queue.
 */
package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.ui.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class implements the RF communication protocol between the Application and the RF Hub.
 */
public class RFRFCommDeviceIO extends RFCommDeviceIO{

	protected static final Logger logger = Logger.getLogger(NativeDeviceIO.class.getName());
	
	private WriteThread commandWriteThread = null;
	/**
	 * Keys are integer device ids; values hold the byte form made by intToByteArray, which the
	 * writer compares by content against each message id.
	 */
	private final Map<Integer, byte[]> discardedAddresses = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
	private boolean performingFirmwareUpdate;
	public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

	public boolean activateAbsoluteMode() {
		// no-op
		return false;
	}
	
	public boolean activateMouseMode(boolean useCenterCursor) {
		// no-op
		return false;
	}
	
	public boolean isMouseModeDevice() {
		// no-op
		return false;
	}
	
	private  RFRFCommDeviceIO() {
		//no-op
	}
	
	public RFRFCommDeviceIO(long uniqueDeviceKey) {
		super(uniqueDeviceKey);
	}

	public void sendMessage(byte[] id) {
		// no-op
	}
	
	/**
	 * The id goes at list index 0 and the command at index 1, the positions that run and flush
	 * read back; with no write thread the pair is dropped without a log entry.
	 */
	public void sendMessage(byte[] id, byte[] command) {
		try {
			ArrayList<byte[]> queueObject = new ArrayList<byte[]>();
			queueObject.add(id);
			queueObject.add(command);
			if (commandWriteThread != null) {
				commandWriteThread.add(queueObject);		
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Unexpected exception while adding a message in the queue!");
		}
	}
	
	@Override
	public void initializeDevice() {
		flushBuffer();
		RFHubQueryCommandParser queryCommandParser = new RFHubQueryCommandParser();
		if(sendCommandAndWaitResponse(RFCommHIDMessageFactory.buildHubQueryCommandMessage(), queryCommandParser, 5)){	
			firmWareVersion = queryCommandParser.getFirmWareVersion();
			// Logged at warning rather than config so the revision still appears under the default
			// INFO threshold of java.util.logging.
			logger.warning(String.format("FIRMWARE: RF Hub Revision: %s",firmWareVersion));
		}

	}

	
	public void addAddressToDiscardWriteMessage(int deviceId){
		if (discardedAddresses != null) {	
			synchronized(discardedAddresses) {
				logger.info(String.format("Add address: %d byte array: %s to discard!", deviceId, Utilities.byteArrayToHexString(intToByteArray(deviceId))));
				// Adding an id that is already present replaces its entry, so each id is held at
				// most once.
				discardedAddresses.put(deviceId, intToByteArray(deviceId));
			}
		}
	}
	
	public void removeAddressToDiscardWriteMessage(int deviceId) {
		if (discardedAddresses != null) {	
			synchronized(discardedAddresses) {
				logger.info(String.format("Remove address: %d byte array: %s to discard!", deviceId, Utilities.byteArrayToHexString(intToByteArray(deviceId))));
				discardedAddresses.remove(deviceId);
			}
		}
	}
	
	public void stopWriteThread() {
		if (commandWriteThread != null) {
			// stop flushes any queued messages and waits up to 5 seconds for the thread to end
			// before the reference is cleared.
			commandWriteThread.stop();
			commandWriteThread = null;
		}
	}
	
	public void startWriteThread() {
		if (commandWriteThread != null) {
			// The old thread is stopped, and its queue flushed, before a new one starts with an
			// empty queue and cleared hub flags.
			stopWriteThread();
		}
		
		commandWriteThread = new WriteThread("RFRFCommDeviceIO Write Thread");
		commandWriteThread.start();
	}
	
	public void appendName(byte[] deviceId, String newName, int idAsInt){
		int realLength = 0;
		byte[] nameBytes = new byte[8];
		
		// Names are cut to 8 bytes or padded with spaces to 8, each char cast to its low byte;
		// "Desk" becomes D, e, s, k and four spaces.
		if (newName.length() < nameBytes.length) {
			realLength = newName.length();
		}
		else {
			realLength = nameBytes.length;
		}
		
		// pad the name with spaces
		for (int i=0; i < nameBytes.length; i++) {
			nameBytes[i] = ' ';
		}
		
		for (int i=0; i < realLength; i ++) {
			nameBytes[i] = (byte)newName.charAt(i);
		}
		
		// Stores the full newName, not the 8-byte form sent to the device.
		setFriendlyNameforRF(idAsInt, newName);
		
		sendFriendlyNameMessage(deviceId, nameBytes);
	}
	
	public void initializeRFDevice(int idAsInt) {
		byte id[] = intToByteArray(idAsInt);

		DeviceType deviceType = getDeviceTypeForRFDevice(idAsInt);
		
		// A null device type sends nothing here; touchboards of either kind skip this
		// absolute-mode message, while every other known type gets it before the type-specific
		// messages below.
		if (deviceType != null && (!deviceType.isTouchboard() && !deviceType.isTouchboard2())) {
			sendMessage(id, RFCommHIDMessageFactory.buildAbsoluteModeByteMessage(id));
		}

		advancedInitializationRFDevice(idAsInt);
	}

	private void advancedInitializationRFDevice(int idAsInt) {
		DeviceType deviceType = getDeviceTypeForRFDevice(idAsInt);
		
		// MobiTouch is checked first, so a device matching both tests receives only the status
		// query and the softkey request.
		if (deviceType != null && deviceType.isMobiTouch()) {
			logger.info("Sending Query Command Message");
			sendMessage(
					intToByteArray(idAsInt),
					RFCommHIDMessageFactory.buildQueryStatusCommandByteMessageProcessStartupFlags(intToByteArray(idAsInt))
					);
			logger.info("Sending Softkeys Configuration Request Message");
			sendMessage(
					intToByteArray(idAsInt),
					RFCommHIDMessageFactory.buildWorkspaceSoftkeyRequestByteMessage(intToByteArray(idAsInt))
					);
		}
		else if (deviceType != null && deviceType.isTouchDevice()) {
			// Gesture-capable systems get mouse mode, saved as 0; others get absolute mode, saved
			// as 1.
			if (OSdetection.isGestureSupported()) {
				logger.info("sending mouse mode command to touchboard");
				sendMessage(intToByteArray(idAsInt), RFCommHIDMessageFactory.buildMouseModeByteMessage(intToByteArray(idAsInt)));			
				setSavedMouseMode(idAsInt, 0);
			}
			else {
				logger.info("sending absolute mode command to touchboard for non gesture supported OS");
				sendMessage(intToByteArray(idAsInt), RFCommHIDMessageFactory.buildAbsoluteModeByteMessage(intToByteArray(idAsInt)));
				setSavedMouseMode(idAsInt, 1);
			}             
		}       
	}

	@Override
	public void beep(byte[] id) {
		// Beeps also go through the queue, so they wait while the hub is full and are dropped for
		// discarded addresses.
		sendMessage(id, RFCommHIDMessageFactory.buildBeepCommandByteMessage(id));
	}	
	
	private class WriteThread implements Runnable {

		private Thread writeThread;
		
		/**
		 * Volatile so that stop, called from another thread, ends the run loop.
		 */
		private volatile boolean processWrites = false;

	    /**
	     * Unbounded, so put in add never blocks; messages wait here until run finds both hub flags
	     * clear.
	     */
	    private BlockingQueue<ArrayList<byte[]>> objectQueue = new LinkedBlockingQueue<ArrayList<byte[]>>();
	    
	    private String name;
	    
	    public WriteThread(String name) {
	    	this.name = name;
	    }
	    
		public void add(ArrayList<byte[]> queueObject) {
	        try {
	            objectQueue.put(queueObject);
	            // if the hub buffer is full don't send any more message until it empties
				if (isBufferFullMessageReceived) {
					logger.info("Hub buffer full. The message is queued. Current queue size: " + objectQueue.size());
				}
				else if (outputBufferSlotsLow) {
					logger.info("Hub buffer slots low. The message is queued. Current queue size: " + objectQueue.size());					
				}
	        }
	        catch (Exception e) {
	        	logger.info("Unexpected exception while adding an object to the queue!" + e.getMessage());
	        }			
		}
		
		public void addAll(List<ArrayList<byte[]>> queueObjects) {
			objectQueue.addAll(queueObjects);
		}
		
		public void clear() {
			objectQueue.clear();
		}

		private void flush() {			
			// Counts consecutive 5 ms passes in which the hub flags block sending; any pass that
			// polls resets it. After 31 blocked passes in a row the queue is cleared so the loop
			// ends.
			int counter = 0;
			
			while (!objectQueue.isEmpty()) {

				try {
					if (isBufferFullMessageReceived) {
						logger.info("Hub output buffer is full. Attempting to flush message from write buffer.");
						counter++;
					} 
					else if (outputBufferSlotsLow) {
						logger.info("Hub output buffer slots low. Attempting to flush message from write buffer.");
						counter++;
					}
					else {					
						ArrayList<byte[]> queueObject = objectQueue.poll();	
						if (queueObject != null) {
							byte[] id = queueObject.get(0);	
							byte[] command = queueObject.get(1);				
							sendCommandMessage(id, command);	
							logger.info("Attempting to flush message from write buffer.");
						}
						counter = 0;
					}
					
					// Flush runs on the thread that called stop, after processWrites is false, and
					// sends at most one message per pass.
					Thread.sleep(5);	
				}
				catch (Exception e) {
					logger.info("Exception occured when flushing message queue" + e.getMessage());
				}
				
				if (counter > 30) {
					objectQueue.clear();
					logger.info("Unable to flush message from write buffer! Clear the write buffer to terminate the loop.");
				}
			}
		}
		
		public void start() {

			if (writeThread != null) {
				stop();
			}
			
			clear();
			
			// Both hub flags are reset so a full state left from an earlier session does not block
			// the new thread.
			isBufferFullMessageReceived = false;
			
			outputBufferSlotsLow = false;
			
			writeThread = new Thread( this, name);

			// Daemon so this thread alone does not keep the JVM running; priority 7 is above
			// Thread.NORM_PRIORITY.
			writeThread.setDaemon(true);

			writeThread.setPriority(7);

			processWrites = true;

			writeThread.start();

		}

		public void stop() {

			if (writeThread != null) {
				try {
					// Cleared before the flush so the run loop ends at its next check while flush
					// drains what remains.
					processWrites = false;
					
					if (!objectQueue.isEmpty()) {
						logger.info("Attempting to flush " + objectQueue.size() + " write messages before shuting down.");
						flush();
					}
					
					// Waits at most 5 seconds; if the thread is still running, the reference is
					// dropped anyway.
					writeThread.join(5 * 1000);

					writeThread = null;

				} catch (Exception e) {
					logger.info("Interrupted while attempting to shut down DataProcessorThread" + e.getMessage());
				}
			}

		}
		

		@Override
		public void run() {		
			
			while (processWrites) {
				try {
					// poll returns null at once on an empty queue, so each pass either handles one
					// message or just sleeps.
					if (!isBufferFullMessageReceived && !outputBufferSlotsLow) {
						ArrayList<byte[]> queueObject = objectQueue.poll();	
						
						if (queueObject != null) {
							byte[] id = queueObject.get(0);		
							byte[] command = queueObject.get(1);	

							if (!isDiscardedAddress(id)) {

								if (isValidGraphicsModifierMessage(id, command)) {
									sendCommandMessage(id, command);
								}
								else {
									logger.config(String.format("Message is no longer valid for Device (%s).  Discarding Message: %s", Utilities.byteArrayToHexString(id), Utilities.byteArrayToHexString(command)));
								}

							}
							else {
								logger.config(String.format("Discaring Address: %s Message: %s", Utilities.byteArrayToHexString(id), Utilities.byteArrayToHexString(command)));
							}
						}
					}

					// The sleep caps sending at about one message per 5 ms and keeps the loop from
					// spinning; exceptions are logged and the loop goes on.
					Thread.sleep(5);
				}
				catch (Exception e) {
					logger.info("Exception occured when processing message queue " + e.getMessage());
				}
			}
		}
		
		// graphic modifier messages (command 18) are only valid for the device's active page
		private boolean isValidGraphicsModifierMessage(byte[] idBytes, byte[] command) {
			boolean isValid = true;
			
			// Command byte 18 marks a graphics modifier. Its page byte at index 7 is compared with
			// the page MobiViewService reports for the device address as a decimal string; for
			// example, id 00 00 01 02 gives key "258".
			if (command[1] == 18) {
				byte pageNumberFromMessage = command[7];
				int activePage = MobiViewService.getInstance().getPage("" + (int) getDeviceAddress(idBytes));

				logger.config(String.format("Comparing Message Page Number (%d) to Active Page Number (%d) for Device (%s).", pageNumberFromMessage, activePage, Utilities.byteArrayToHexString(idBytes)));
				if (pageNumberFromMessage != activePage) {
					isValid = false;
				}
			}

			return isValid;
		}
		
		// reads the first 4 bytes as an unsigned big-endian address
		private long getDeviceAddress(byte[] id) {
			long address = 0;
			
			// Ids shorter than 4 bytes give 0. Example: 01 02 03 04 gives 0x01020304 = 16909060;
			// the masks drop sign extension from bytes of 0x80 or more.
			if (id.length >= 4) {
				long newID = id[3];
				address = ((address|(newID&0x000000FF)));
				newID = id[2];
				address = ((address|((newID<<8)&0x0000FFFF)));
				newID = id[1];
				address = ((address|((newID<<16)&0x00FFFFFF)));                                                                  
				newID = id[0];
				address = ((address|((newID<<24)&0xFFFFFFFFL)));	
			}

			return address;
		}
		
		private boolean isDiscardedAddress(byte[] message) {
			boolean isDiscarded = false;
			
			if (discardedAddresses != null) {	
				synchronized(discardedAddresses) {
					// A linear scan comparing contents, done under the map lock so add and remove
					// wait until it ends.
					Iterator<byte[]> iterator = discardedAddresses.values().iterator();
					
					while (iterator.hasNext()) {
						byte[] address = iterator.next();
						if (isDiscarded = equals(address, message)) {
							break;
						} 
					}
				}
			}

			return isDiscarded;
		}
		
		private boolean equals(byte[] bytes, byte[] id) {
			boolean equal = false;
			
			// Equal when both are the same reference, or both are non-null with equal length and
			// equal bytes; null against non-null is false.
			if (bytes == id) {
				equal = true;
			}
			else if (bytes != null && id != null && bytes.length == id.length) {
				int i = 0;
				
				while (i < bytes.length && bytes[i] == id[i]) { 				// compare into end
					i++;
				}
			
				if (i == bytes.length) {								
					equal = true;									
				} 
			}
			return equal;
		}
	}
	
}
