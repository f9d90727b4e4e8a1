package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.RFCommHubDeviceIO;
import zalritia.dm.connections.RFRFCommDeviceIO;
import zalritia.dm.connections.usb.RFCommHubDeviceConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.InputProcessor;
import zalritia.dm.ui.DeviceManagerTray;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.StopWatch;

public class RFCommHubThread implements Runnable, IFriendlyNameChangedListener
{
  private final static Logger logger = Logger.getLogger(RFCommHubThread.class.getName());

	private static final long SLEEP_WHEN_PAUSED 	= 1000;	
	private static final long SLEEP_WHEN_RUNNING 	= 1;	
 
  private RFCommHub rfCommHub;
  private final HashMap<Integer, InputDevice> addressesToInputDevices;
  private HashMap<Integer, Date> addressesToTimeOfLastMessage;
  private List<Integer> deviceAddresses;
  
  private List<IPowerDownListener> listeners;
  private final InputDeviceListModel inputDevices;
  
  protected Thread rfCommHubThread;
  // Use this boolean to cause the thread to run or die
  private boolean continueRunning;
  
  private volatile boolean paused = false;

	public RFCommHubThread(RFCommHub rfCommHub, HashMap<Integer, InputDevice> addressesToInputDevices, List<Integer> deviceAddresses, InputDeviceListModel inputDevices)
  {
    this.rfCommHub = rfCommHub;
    this.addressesToInputDevices = addressesToInputDevices;
    this.deviceAddresses = deviceAddresses;
    this.inputDevices = inputDevices;
    rfCommHubThread = new Thread(this, "RF Comm Hub Thread " + rfCommHub.getDeviceId());
    rfCommHubThread.setDaemon(true);
    
    addressesToTimeOfLastMessage  = new HashMap<Integer, Date>();
    continueRunning = true;
    this.listeners = new ArrayList<IPowerDownListener>();
  }

	@Override
  public void run()
  {
  	StopWatch watch = new StopWatch();

  	// Cycles longer than 5 ms are only logged at config level and nothing else changes.
  	final int WARNING_CYCLE_TIME = 5; // ms	
		long previousTime = 0;
		long currentTime = 0;
		
    // Work on messages as long as continueRunning is set
    while(continueRunning)
    {
      // While paused no messages are read and the loop checks again once a second.
      if(!paused)
      {
      try
      { 
      	watch.reset();
  			watch.start();
        // Get the latest message from the master RFCommHub
        DeviceMessage m = rfCommHub.getDeviceIO().getMessage();
        long time = watch.getTime();
        // If there is a message process it
        if (m != null)
        {
        	// The address stays a long here but is cast to int for every map key, so only the low
        	// 32 bits pick the device.
        	long deviceAddress = m.getDeviceAddress();
        	// If the device sent a power down message then disconnect the device and remove it from the list of connected devices
        	if(m.isPowerDown())
          {
            firePowerDown(deviceAddress);
          }
        	// Else, use the device message to determine if the device needs to be added then use the device to process the message 
        	else
          {
            
        		// Determine if the device needs to be added
            if(validateMessage(m, deviceAddress))
            {
	            // Determine if this device has not been previously added
	            if (!doesFakeDeviceExist((int)deviceAddress))
	            {
	            	addDeviceToHash(m, deviceAddress);
	            }
	            else
	            {
	            	addPreviouslyRemovedRfDeviceWhenPoweredBackOn(m, deviceAddress);
	            }
	
              // Get the device connected to this message
	            InputDevice device = getFakeInputDevice((int)deviceAddress);
	            // Proximity, soft key and advanced data messages go to the device's own queue, and
	            // any other valid message is taken as a heartbeat that may connect the device.
	            if(isMouseMove(m)  || isSoftKey(m) || isAdvancedMessageDataObject(m))
	            {
		            // Give the device the message
		            if(device != null && device.getDeviceIO() != null && device.getDeviceIO() instanceof RFCommHubDeviceIO)
		              ((RFCommHubDeviceIO)device.getDeviceIO()).addMessage(m);
	            }
	            else
	            {
	            	connectRFDevice(device, (int)deviceAddress);	
	            	
	            	updateFriendlyName(m);
	            }
            }
	          // The last message time is refreshed for every message that is not a power down,
	          // even when validation fails.
	          updateTimeOfLastMessage((int)deviceAddress,  new Date());
          }
        	
        	long totalTime = watch.getTime();
        	if (totalTime > WARNING_CYCLE_TIME)
        	{
        		logger.config(String.format("The cycle time for this message is more than %dms. The time to get the message was %dms. The total time it was processed was %dms.\n%s", WARNING_CYCLE_TIME, time, totalTime, m.toString()));
        	}   
        }
      }
      catch(Exception t)
      {
  			// An exception only ends this cycle, so one bad message does not stop the hub thread.
  			logger.log(Level.SEVERE, "Exception encountered in RFCommHubThread: \n", t);
      }
      sleep(SLEEP_WHEN_RUNNING);
      
      }
      else
      {
      	sleep(SLEEP_WHEN_PAUSED);
      }
    }
    
    watch.stop();
    logger.info(String.format("%s has stopped. No message will be processed for this thread!", Thread.currentThread().getName()));
  }

  private boolean isFriendlyNameChanged(DeviceMessage m)
  {
  	return m.isFriendlyNameChanged();
  }
  
  private void updateFriendlyName(DeviceMessage m)
  {
  	if (isFriendlyNameChanged(m))
    {
    	IPointerDevice device = getFakeInputDevice((int)m.getDeviceAddress());
    	if (device != null)
    		RFCommDeviceIO.fireFriendlyNameChangedEvent(m.getDeviceAddress(), device.getDisplayName());
    	
    	// Save only if the list model exists
    	if (InputDeviceListModel.getInstance() != null)
    		InputDeviceListModel.getInstance().saveDevices();
    }
  }
  
  private void firePowerDown(long deviceAddress)
  {
  	// Have the rfdevice reset it's message but the only way to get access to it is via it's device
  	
  	clearMessage(deviceAddress);
  	
  	// The device's queued message is cleared before it is disconnected, and the listeners are told
  	// only after both steps.
  	powerDown(deviceAddress);
    
    // Call the listeners
    for(IPowerDownListener listener : listeners)
      listener.powerDown(deviceAddress);
  }
  
  public void powerDown(long addr)
  {
  	InputDevice device = getFakeInputDevice((int)addr);
  	disconnectRFDevice(device, (int)addr);
  }
  
	private void disconnectRFDevice(InputDevice device, int deviceAddress) 
	{
  	// A device that is already disconnected but still marked present is disconnected again, so its
  	// powered on flag is cleared either way.
  	if (device != null && (device.isConnected() || (((RFCommHubDeviceConnection)device.getConnection()).isPhysicalDevicePresent())))
    {
  		logger.info(String.format("powerDown(): Device (%s-%X) is about to power down. Disconnecting...", device.getDisplayName(), deviceAddress));
      device.disconnect();
      // A null time records that the device has gone quiet, so getTimeOfLastMessage returns null
      // for it.
      updateTimeOfLastMessage(deviceAddress, null);
      ((RFCommHubDeviceConnection)device.getConnection()).setPoweredOn(false);
    }
	}
	
	private void connectRFDevice(InputDevice device, int deviceAddress)
	{
		// Connection is tried only when the device is neither connected nor marked present, so
		// repeated heartbeats do not reconnect it.
		if (device != null && !device.isConnected() && !((RFCommHubDeviceConnection)device.getConnection()).isPhysicalDevicePresent())
    {
      ((RFCommHubDeviceConnection)device.getConnection()).setPoweredOn(true);
      // The powered on flag stays set even when connect fails.
      if (device.connect())
      {
      	logger.info(String.format("Device (%s-%X) exhibited a heartbeat. Connecting...", device.getDisplayName(), deviceAddress));
        device.startProcessInputThread();
        updateTimeOfLastMessage(deviceAddress,  new Date());
        inputDevices.assignPresenterIfNotSet();
      }
    }
	}

	private void clearMessage(long addr)
	{
		// Have the rfdevice reset it's message but the only way to get access to it is via it's device
  	InputDevice device = getFakeInputDevice((int)addr);
  	if (device != null && device.getDeviceIO() != null && device.getDeviceIO() instanceof RFCommHubDeviceIO)
  	{
  		((RFCommHubDeviceIO)device.getDeviceIO()).clearMessage();
  	}	
	}

  public boolean addListener(IPowerDownListener listener) { return listeners.add(listener); }
  public boolean removeListener(IPowerDownListener listener) { return listeners.remove(listener); }

	private void addPreviouslyRemovedRfDeviceWhenPoweredBackOn(DeviceMessage m, long deviceAddress)
	{
		// Get the RF device if it exists
		InputDevice device = getFakeInputDevice((int)deviceAddress);
		if (device != null)
		{
			// See if the rfdevice has been removed from the devicemanager
			if (inputDevices.getPointerDevice((int)deviceAddress + "") == null)
			{
				// Does this RF device not have a physical connection to device list model?
				if (device.getConnection().getConnectionType().isRF() && !device.getConnection().isPhysicalDevicePresent())
				{
					// Make sure the list mode/UI doesn't try to add the device that is about to be re-added
					device.stopProcessInputThread();
					// Put this device back in the registry as if nothing ever happened if it's in the range of this hub
					addDeviceToHash(m, deviceAddress);
				}
			}
		}
	}

	private void sleep(long millis)
	{
		try
    {
      Thread.sleep(millis);
    }
    catch(InterruptedException e)
    {
      logger.log(Level.SEVERE, "Interrupt encountered during RFCommHubThread sleep");
    }
	}

	public int getHubDeviceID()
	{
		int hubDeviceID = -1;
		if (rfCommHub != null)
		{
			hubDeviceID = rfCommHub.getDeviceId();
		}
			
		return hubDeviceID;
	}
	
  /**
   * A null time is stored, not removed, so the key stays in the map.
   */
  public void updateTimeOfLastMessage(int addr, Date time) {
  	synchronized(addressesToTimeOfLastMessage)
  	{
  		addressesToTimeOfLastMessage.put(addr, time);
  	}
  }
  
  public Date getTimeOfLastMessage(int addr) {
  	Date result = null;
  	synchronized(addressesToTimeOfLastMessage)
  	{
  		result = addressesToTimeOfLastMessage.get(addr);
  	}
  	return result;
  }
  
  public InputDevice getFakeInputDevice(int addr) 
  {
  	InputDevice result = null;
  	synchronized(addressesToInputDevices)
  	{
  		result = addressesToInputDevices.get(addr);
  	}
  	return result;
  }
  
  public void addFakeInputDevice(int addr, InputDevice fakeInputDevice) 
  { 
  	synchronized(addressesToInputDevices)
  	{
  		addressesToInputDevices.put(addr, fakeInputDevice); 
  	}
  }
  
  public boolean doesFakeDeviceExist(int addr)
  {
  	boolean result = false;
  	synchronized(addressesToInputDevices)
  	{
  		result = addressesToInputDevices.containsKey(addr);
  	}
  	return result;
  	
  }
  
  public void addDeviceAddress(int deviceAddr)
  {
  	synchronized(deviceAddresses)
  	{
  		deviceAddresses.add(deviceAddr);
  	}
  }
  
  public void removeDeviceAddress(int deviceAddr)
  {
  	synchronized(deviceAddresses)
  	{
  		// Boxing removes the element equal to the address, not the element at that index.
  		deviceAddresses.remove(new Integer(deviceAddr));
  	}
  }
  
  // This should be used when needing to loop through the list and waiting for a lock on this list might slow things down
  public List<Integer> getDeviceAddressListCopy()
  {
  	List<Integer> result = new ArrayList<Integer>();
  	synchronized(deviceAddresses)
  	{
  		for (Integer index : deviceAddresses)
  			result.add(index);
  	}
  	
  	return result;
  }
  
  /**
   * This returns the shared list itself, so callers must synchronize on it while iterating.
   */
  public List<Integer> getDeviceAddresses()
  {
  	return deviceAddresses;
  }
  
  private void addDeviceToHash(DeviceMessage m, long address_l)
  {
  	DeviceType deviceType = m.getDeviceType();
  	// A message with no device type or a max X of zero or less adds nothing.
  	if (deviceType == null  || m.getMaxX() <= 0)
  		return;
  	
  	// An existing list entry is reused and only its IO and connection are replaced; a new one is
  	// also added to the list model unless the tray is exiting.
  	IPointerDevice device = inputDevices.getPointerDevice(address_l + "");
	    boolean newDevice = false;
	  	if (device == null)
    	{
	    	// Determine which command map to use
		  	ICommandMap commandMap = CommandMapFactory.getCommandMap(m.getDeviceType());
		  	
		  	//  Create a new device input processor and hijack the commands if needed
		  	DeviceInputProcessor processor = new DeviceInputProcessor(commandMap);
		  	int deviceId = DeviceIDGenerator.getNextId();
		  	InputProcessor inputProcessor = HijackInputProcessorFactory.getHijackInputProcessor(deviceType, deviceId);
		  	device = new InputDevice(getDeviceURL(m), deviceId, processor, inputProcessor);
		  	((InputDevice)device).setCommandMap(commandMap);
		  	
	    	newDevice = true;
    	}
	  	
	  	if (device != null)
	    {
	  		fireDeviceConnectedToHub((int)address_l);
	  		// Create an RFComm interface for this device
		    ((InputDevice)device).setDeviceIO(new RFCommHubDeviceIO((int)address_l, deviceType, m.getMaxX(), m.getMaxY(), (RFRFCommDeviceIO)rfCommHub.getDeviceIO()));
		    // Create and set a connection for this device, it is not actually connected since no USB or BT connection exists
		    ((InputDevice)device).setConnection(new RFCommHubDeviceConnection(((InputDevice)device).getDeviceIO()));
		    addFakeInputDevice((int)address_l, (InputDevice)device);
		    updateTimeOfLastMessage((int)address_l,  new Date());
		    addDeviceAddress((int)address_l);
	    }
	  	
	  	if (newDevice && !DeviceManagerTray.IS_EXITING)
	      inputDevices.addElement((InputDevice)device);
  }
  
  private void fireDeviceConnectedToHub(int deviceAddressAsInt) {
  	logger.info(String.format("%s: [%X]", Thread.currentThread().getName(), deviceAddressAsInt));
  	RFCommHub hub = rfCommHub;
  	hub.deviceConnectedToHub(deviceAddressAsInt);
		
	}

  private String getDeviceURL(DeviceMessage m)
  {
    // The mask keeps only the low 32 bits, so a negative address gives at most eight hex digits,
    // for example -1 gives FFFFFFFF.
    return Long.toHexString((Long.valueOf(m.getDeviceAddress()) & 0x00000000FFFFFFFFL)).toUpperCase();
	}

	private boolean isSoftKey(DeviceMessage m)
  {
  	return m.getSoftkeys() != -1;
  }
  
	private boolean isAdvancedMessageDataObject(DeviceMessage m)
  {
    return m.getAdvancedMessageDataObject() != null;
  }
  
	private boolean isMouseMove(DeviceMessage m)
  {
    return m.getProximity();
  }
  
	private boolean validateMessage(DeviceMessage m, long address)
  {
		// Only accept messages with a non-zero address, a max X value and a known device type
    return address != 0 && m.getMaxX() != 0 && m.getDeviceType() != DeviceType.UNKNOWN;
  }
  
  protected void start()
  {
    rfCommHubThread.start();
  }

  // The calling thread waits briefly for the thread to die
  public void stop()
  {
    // The run loop sees this flag only on its next pass, so a message in progress still finishes.
    continueRunning = false;
    
    // Power off the devices one by one since this thread is going to be terminated
	    // Get all the devices that are using this RFCommHub
    	ArrayList<InputDevice> devicesOnHub = new ArrayList<InputDevice>();
    	// The devices are copied under the lock so they are disconnected without holding it.
    	synchronized(addressesToInputDevices)
      {
	      for(InputDevice device : addressesToInputDevices.values())
	      	devicesOnHub.add(device);
      }
    	
    	for(InputDevice device : devicesOnHub)
      {
    		device.disconnect();
        // Set the state of the fake device that this hub should manage as Power down
        IDeviceConnection connection = device.getConnection();
        if (connection instanceof RFCommHubDeviceConnection)
        	((RFCommHubDeviceConnection)connection).setPoweredOn(false);
      }
      
    try
    {
      // The wait is at most 100 ms, and the thread may still be running when stop returns.
      rfCommHubThread.join(100);
    }
    catch(InterruptedException e)
    {
      logger.warning("Interrupted while trying to end the rfcom hub thread");
    }
  }
  
  public void reconnectAllPreviouslyRemovedPoweredOnRFDevices()
  {
  	// For each device in the fake list that has a physical device present
  	// Get the real device and if it doesn't exist try to re-add the device to the original device list otherwise 
  	// connect the real device and start its input processing
  	if (inputDevices != null)
    {
	    // The list model is locked for the whole pass, so the model cannot change while devices
	    // are re-added.
	    synchronized(inputDevices)
	    {
	    	List<Integer> deviceAddressesCopy = getDeviceAddressListCopy();
	    	for (Integer index : deviceAddressesCopy)
	    	{
	    		int intIndex = index.intValue();
	    		InputDevice deviceInFakeList = getFakeInputDevice(intIndex);
	    		if (deviceInFakeList != null && deviceInFakeList.getConnection().isPhysicalDevicePresent())
	    		{
	    			IDevice realDevice = null;
	    			InputDeviceListModel inputDeviceListModelInstance = InputDeviceListModel.getInstance();
	    			if (inputDeviceListModelInstance != null)
	    				realDevice = inputDeviceListModelInstance.getInputDevice(deviceInFakeList.getDeviceUrl());
	    			if (realDevice == null)
	    			{
	    				// Makes sure that this fake device doesn't try to actually communicate with it's device
	    				deviceInFakeList.stopProcessInputThread();
	    				addPreviouslyRemovedPoweredOnRFDevice(deviceInFakeList, intIndex);
	    			}
	    			else
	    			{
	    				if (!realDevice.isConnected())
	    				{
		    				realDevice.connect();
		    				realDevice.startProcessInputThread();
	    				}
	    			}
	    		}
	    	}
	    }
    }
  }
  
  private void addPreviouslyRemovedPoweredOnRFDevice(IPointerDevice realRFDevice, int deviceAddress)
  {
  	IPointerDevice device = null;
  	
  	if (realRFDevice != null)
  	{
	
	  	// Determine which command map to use
		  ICommandMap commandMap = CommandMapFactory.getCommandMap(realRFDevice.getDeviceType());
	  	
		  // Create a new device input processor and hijack the commands if needed
		  DeviceInputProcessor processor = new DeviceInputProcessor(commandMap);
		  int deviceId = DeviceIDGenerator.getNextId();
		  InputProcessor inputProcessor = HijackInputProcessorFactory.getHijackInputProcessor(realRFDevice.getDeviceType(), deviceId);
		  device = new InputDevice(realRFDevice.getDeviceUrl(), deviceId, processor, inputProcessor);
		  ((InputDevice)device).setCommandMap(commandMap);
  	}
  
	  	if (device != null)
	    {
	  		fireDeviceConnectedToHub(deviceAddress);
	  		// Create an RFComm interface for this device
		    ((InputDevice)device).setDeviceIO(new RFCommHubDeviceIO(deviceAddress, realRFDevice.getDeviceType(), realRFDevice.getMaxX(), realRFDevice.getMaxY(), (RFRFCommDeviceIO)rfCommHub.getDeviceIO()));
		    // Create and set a connection for this device, it is not actually connected since no USB or BT connection exists
		    ((InputDevice)device).setConnection(new RFCommHubDeviceConnection(((InputDevice)device).getDeviceIO()));
		    addFakeInputDevice((int)deviceAddress, (InputDevice)device);
		    updateTimeOfLastMessage((int)deviceAddress,  new Date());
		    addDeviceAddress((int)deviceAddress);
	    }
  	// This addElement call is outside the null check on device, so a null realRFDevice passes null
  	// here.
  	if (!DeviceManagerTray.IS_EXITING)
        inputDevices.addElement((InputDevice)device);
  }
  
  public void resetAllTimeOfLastMessages()
  {
  	List<Integer> deviceAddressesCopy = getDeviceAddressListCopy();
  	for (Integer index : deviceAddressesCopy)
  	{
  		updateTimeOfLastMessage(index,  null);
  	}
  }
  
  public void setPaused(boolean newPausedState)
  {
  	paused = newPausedState;
  }
  
	public void removeAllInstanceOfDeviceAddress(int deviceAddress) 
	{
		// The address is removed from the address list, the device map and the time map, each
		// under its own lock.
		logger.info(String.format("Removing device address: [%X] for %s", deviceAddress, rfCommHubThread.getName()));
		// Remove the device from all the locations where it is registered
  	removeDeviceAddress(deviceAddress);
  	synchronized(addressesToInputDevices)
  	{
  		addressesToInputDevices.remove(new Integer(deviceAddress));
  	}
  	synchronized(addressesToTimeOfLastMessage)
  	{
  		addressesToTimeOfLastMessage.remove(new Integer(deviceAddress));
  	}
	}

	@Override
	public void friendlyNameChanged(long address, String newName)
	{
		// Change the name on the fake input device for this address
		IPointerDevice device = getFakeInputDevice((int)address);
    if (device != null)
    	device.setDisplayName(newName);
	}
}
