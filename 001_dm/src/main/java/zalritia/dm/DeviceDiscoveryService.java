package zalritia.dm;

import com.turningtech.responsecardsdk.License;
import com.turningtech.responsecardsdk.receiver.Receiver;
import com.turningtech.responsecardsdk.receiver.ReceiverListener;
import com.turningtech.responsecardsdk.receiver.ReceiverManager;

import zalritia.dm.connections.TurningConnection;
import zalritia.dm.connections.cornerstone.CornerstoneConnection;
import zalritia.dm.connections.serial.SerialDeviceDiscovery;
import zalritia.dm.connections.simulator.DiscoveredSimulatorDevice;
import zalritia.dm.connections.simulator.SimulatorDeviceDiscovery;
import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.connections.usb.USBConnection;
import zalritia.dm.connections.usb.USBDeviceDiscovery;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TurningDevice;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class is used to discover devices and to connect to the devices.
 * Please see the javadocs for setInstance for additional information.
 *
 */
public class DeviceDiscoveryService implements RFCommHubListener, ReceiverListener 
{
	private InputDeviceListModel listModel;
	private static final Logger logger = Logger.getLogger(DeviceDiscoveryService.class.getName());
	
	private static final List<RFCommHub> rfCommHubs = new ArrayList<RFCommHub>();
	
	private static DeviceDiscoveryService INSTANCE;
	private final static Object lock = new Object();
	public final static Object discoverMutex = new Object();
	
	private static volatile boolean pauseDiscovery = false;
	
	private static volatile ProcessMethodTimer processMethodTimer;
	
	private static ReceiverManager receiverManager;

	public DeviceDiscoveryService(InputDeviceListModel listModel)
	{
		this.listModel = listModel;
	}
	
	public static void setPauseDiscovery(boolean pauseDiscovery)
	{
		DeviceDiscoveryService.pauseDiscovery = pauseDiscovery;
	}
	
	public static boolean isPauseDiscovery()
	{
		return pauseDiscovery;
	}
	
	/**
	 * ***NOTE***This MUST be set prior to ANY DeviceDiscoveryService calls, including simulated listener/push/etc.
	 * Setting the instance will allow the hotplug to take action in certain conditions and allow
	 * shutting down of devices for various fail safes and other reasons.
	 * 
	 * Also note that we must check to see if we have set the INSTANCE prior to trying to access it.
	 * 
	 */
	public static void setInstance(DeviceDiscoveryService deviceDiscoveryService)
	{
		synchronized(lock){
			INSTANCE = deviceDiscoveryService;
		}
	}
	
	/**
	 * Gets the instance of DeviceDiscoveryService that we are currently using.
	 * 
	 * @return The instance.
	 */
	public static DeviceDiscoveryService getInstance()
	{
		synchronized(lock){
			return INSTANCE;
		}
	}
	
	public static void handleDisplayChangedEvent(){
		logger.config("Received a display changed event!!!!!!!");
		ProcessMethodTimer currentMethodTimer = getMethodTimer();
		// throttle handling so that a burst of display changes is not
		// processed every time.
		if(currentMethodTimer.canProcessMethod()){
			currentMethodTimer.startProcess();
			if(INSTANCE == null){
				logger.warning("Received a display changed event but we are ignoring it "
						+ "because no INSTANCE has been set. See javadocs for DeviceDiscoveryService.setInstance for information.");
				return;
			}
			
			// Open question, do we really need to pause discovery on display changed event?
			if(pauseDiscovery){
				logger.warning("Received a display changed event but we are ignoring it because pause discovery has been set. We must be in the middle of a firmware update.");
				return;
			}
			// The work is handed to the generic event queue and not run on this thread;
			// getInstance() is read again when the event runs, not when it was queued.
			GenericEventManager.getInstance().invokeAndBeginEvent(new GenericEvent(){
				public void invoke() {
					logger.info("Received a display changed event and we are now handling it.");
					DeviceDiscoveryService.getInstance().displayChanged();
				}
			});
		}
	}

	/**
	 * On Linux the cursor bounds are not updated here; the user is only told to restart, and the
	 * dialog goes through invokeLater because Swing components must be built on the event dispatch
	 * thread.
	 */
	public synchronized void displayChanged(){
		if(OSdetection.isLinuxOS()){
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run() {
					String topBar = DmResourceBundle.getString("WARNING");
					JOptionPane.showMessageDialog(null,
							DmResourceBundle.getString("RESTART"),
							topBar, JOptionPane.WARNING_MESSAGE);
				}
			});
		}else {
			// update the cursor's location bounds
			List<IPointerDevice> pointerDeviceList = InputDeviceListModel.getInstance().getPointerDeviceList();

			for (IPointerDevice ipointerdevice : pointerDeviceList)
			{
				ipointerdevice.getCursorController().updateScreenBounds();
			}
		}
	}
	
	public static void handleUSBHotPlugEvent(){
		logger.config("Received a USB hot plug event!!!!!!!");
		ProcessMethodTimer currentMethodTimer = getMethodTimer();
		// only handle hotplug every x number of seconds otherwise it keeps discovering
		// the same x device getting x amount of connect success.
		if(currentMethodTimer.canProcessMethod()){
			currentMethodTimer.startProcess();
			if(INSTANCE == null){
				logger.warning("Received a USB hot plug event but we are ignoring it "
						+ "because no INSTANCE has been set. See javadocs for DeviceDiscoveryService.setInstance for information.");
				return;
			}
			
			if(pauseDiscovery){
				logger.warning("Received a USB hot plug event but we are ignoring it because pause discovery has been set. We must be in the middle of a firmware update.");
				return;
			}
			GenericEventManager.getInstance().invokeAndBeginEvent(new GenericEvent(){
				public void invoke() {
					// The delay runs inside the queued event, ahead of discovery, so the device
					// has time to finish enumerating before the USB list is read.
					delayDiscoveryOnHotplugEvent();
					logger.info("Received a USB hot plug event and we are now handling it.");
					DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
				}
			});
		}

	}
	
	/**
	 * Handles a hot plug event reported through the TouchPanelAPI.
	 * Only the hotplug delay is applied; no discovery is run.
	 */
	public static void handleAPIHotPlugEvent(){
		logger.config("Received a TouchPanelAPI hot plug event!!!!!!!");
		ProcessMethodTimer currentMethodTimer = getMethodTimer();
		// only handle hotplug every x number of seconds otherwise it keeps discovering
		// the same x device getting x amount of connect success.
		if(currentMethodTimer.canProcessMethod()){
			currentMethodTimer.startProcess();
			if(INSTANCE == null){
				logger.warning("Received a TouchPanelAPI hot plug event but we are ignoring it "
						+ "because no INSTANCE has been set. See javadocs for DeviceDiscoveryService.setInstance for information.");
				return;
			}
			
			if(pauseDiscovery){
				logger.warning("Received a TouchPanelAPI hot plug event but we are ignoring it because pause discovery has been set. We must be in the middle of a firmware update.");
				return;
			}
			GenericEventManager.getInstance().invokeAndBeginEvent(new GenericEvent(){
				public void invoke() {
					delayDiscoveryOnHotplugEvent();
				}
			});
		}

	}
	
	private static void delayDiscoveryOnHotplugEvent(){
		double delaySecondsDouble = 0, maxDelaySeconds = 120;
		delaySecondsDouble = DMProperties.getInstance().getProperty(BaseProperties.PropertiesEnum.DM_HOTPLUG_DELAY, delaySecondsDouble);
		// A configured value of 0.5 seconds or less, including the 0 left when the property is
		// absent, falls back to 750 ms; NaN also fails the "> 0.5" test and takes the default.
		if(delaySecondsDouble == 0 || !(delaySecondsDouble > 0.5)){
			// default delay
			sleep(750);
		} else {
			// Larger values are capped at 120 seconds, so 300 becomes 120 and the sleep lasts
			// 120000 ms.
			if(delaySecondsDouble > maxDelaySeconds){
				delaySecondsDouble = maxDelaySeconds;
			}
			// Fractional seconds survive the conversion before truncation, e.g. 1.25 becomes 1250
			// ms.
			long milliSeconds = (long)(delaySecondsDouble * 1000);
			logger.config("DMProperties has value " + delaySecondsDouble + " in seconds to delay after hotplug before discovery");
			sleep(milliSeconds);
		}
	}
	
	private static void sleep(long milliseconds){
		// An interrupt ends the sleep early and is only printed; the caller goes on to run
		// discovery at once and the thread's interrupt flag is left cleared.
		try { Thread.sleep(milliseconds); } catch (InterruptedException e) { e.printStackTrace(); } 
	}

	/**
	 * Same flow as the no-argument overload; the URL and status are only logged and do not limit
	 * which devices are rediscovered.
	 */
	public static void handleUSBHotPlugEvent(String deviceUrl, int status) {
		ProcessMethodTimer currentMethodTimer = getMethodTimer();
		// only handle hotplug every x millisecond otherwise it keeps discovering
		// the same x device getting x amount of connect success.
		if(currentMethodTimer.canProcessMethod()){
			currentMethodTimer.startProcess();
			logger.info("handleUSBHotPlugEvent(String url, int status): Device URL: " + deviceUrl + " Status: " + status);
			if(INSTANCE == null){
				logger.warning("Received a USB hot plug event but we are ignoring it "
						+ "because no INSTANCE has been set. See javadocs for DeviceDiscoveryService.setInstance for information.");
				return;
			}
			
			if(pauseDiscovery){
				logger.warning("Received a USB hot plug event but we are ignoring it because pause discovery has been set. We must be in the middle of a firmware update.");
				return;
			}
			GenericEventManager.getInstance().invokeAndBeginEvent(new GenericEvent(){
				public void invoke() {
					delayDiscoveryOnHotplugEvent();
					logger.info("Received a USB hot plug event and we are now handling it.");
					DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
				}
			});
		}
	}
	
	
	/*
	 * Handles system sleep (2) and wake (3) events.
	 */
	public static void handleSystemPowerEvent(final int eventType){
		logger.info("handleSystemPowerEvent(int eventType): EventType: " + eventType);
		// Unlike the other handlers this one has no throttle, null INSTANCE check or pause check;
		// any eventType other than 2 or 3 is ignored.
		GenericEventManager.getInstance().invokeAndBeginEvent(new GenericEvent(){
			public void invoke() {
				if(eventType == 2){
					// for now, just disconnect all devices
					INSTANCE.shutDownAllDevices();
				}
				else if(eventType == 3){
					delayDiscoveryOnHotplugEvent();
					// USB, serial and simulator discovery run before the Turning receivers are
					// listed, so hubs and list entries exist before those receivers are added.
					INSTANCE.discoverAndConnectAllDevices();
					INSTANCE.discoverTurningDevices();
				}
			}
		});
	}
	
	/**
	 * The lock covers only the return; callers get the live list and must synchronize on it
	 * themselves when iterating or editing.
	 */
	public static List<RFCommHub> getRFCommHubList()
	{
		synchronized(rfCommHubs){
			return rfCommHubs;
		}
	}
	
	// compare the USB URL to the rfCommHub's deviceUrl when there is an hotplug event.
	public static RFCommHub findRfCommHub(String deviceUrl)
	{
		RFCommHub match = null;
		synchronized(rfCommHubs) {
			for (RFCommHub hub : rfCommHubs)
			{
				String url = hub.getDeviceUrl();
				// The match is by substring, so the given URL only has to appear somewhere inside
				// the hub URL; the first hub in list order wins, and hubs with a null or empty URL
				// never match.
				if (url != null && !url.equals("") && url.contains(deviceUrl))
				{
					match = hub;
					break;
				}
			}
		}

		return match;
	}
	
	/*
	 * Find the RF "Comm" Hub that is connected to the
	 * RF Touch device
	 */
	public static RFCommHub findRfCommHub(IDevice inputDevice) {

		RFCommHub match = null;
		// Iterates a snapshot, so hubs added or removed while the search runs do not throw
		// ConcurrentModificationException.
		for(RFCommHub hub : getRFCommHubsListViewOnly())
		{
			if (hub.getInputDevice().equals(inputDevice))
			{
				match = hub;
				break;
			}
		}
		return match;
	
	}
	
	/**
	 * Check if rfcommhub already exists
	 * @param url
	 * @return
	 */
	private boolean doesRFCommHubAlreadyExist(String url)
	{
		if (findRfCommHub(url) == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

    private void reconnectAllPreviouslyRemovedPoweredOnRFDevices()
    {
        for(RFCommHub hub : getRFCommHubsListViewOnly())
        {
            hub.reconnectAllPreviouslyRemovedPoweredOnRFDevices();
        }
    }

	/**
	 * Discovers and configures all supported devices that are currently
	 * connected to the computer.
	 * 
	 * Also checks to see if we already have a device in the list model that is no longer discovered.
	 * In that case, it disconnects this device.
	 */
	public synchronized void discoverAndConnectAllDevices() 
	{
		// if a session is running, ignore discovery.
		if(ReceiverServiceManager.getInstance().isClassRunning()){
			logger.warning("We are ignoring discovery, must be in the middle of an active session.");
			return;
		}
		// Input threads stay stopped for the whole scan and are restarted in the finally block
		// even when discovery throws.
		listModel.stopAllProcessInputThread();
		logger.info("Discovering devices...");
		
		try
		{
			logger.info("Inside discovery...");
			
			// discover usb devices
			DiscoveryManager.fireDiscoveryStarted();
			discoverUsbDevices();

			// When express scan is enabled, serial discovery is skipped, and with it the
			// disconnect of serial devices no longer present.
			if (!DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.EXPRESS_SCAN))
			{
				// initialize serial discovery
				initializeSerialDiscovery();
			}
			
			if(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SIMULATOR_SCAN)){
				// run discovery using device simulator
				discoverSimulatorDevices();
			}
			
			// turning devices
			setupTurningReceiverManager();
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Cannot connect to device.", e);
		}
		finally 
		{
			// The nested finally makes sure listeners receive discoveryFinished even if restarting
			// the threads or assigning the presenter throws.
			try
			{
				logger.info("Leaving discovery...");
				listModel.startAllProcessInputThread();
				InputDeviceListModel.getInstance().assignPresenterIfNotSet();
			} finally
			{
				DiscoveryManager.fireDiscoveryFinished();
			}
		}
	}
	
	public void setupTurningReceiverManager(){
		if(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.TURNING_SCAN)){
			// Re-posts itself to the event dispatch thread, so when called from elsewhere the
			// Turning setup runs later and not before this method returns.
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						setupTurningReceiverManager();
					}
				});
			} else {
				synchronized(DeviceDiscoveryService.discoverMutex){
					try {
						// ReceiverManager.getInstance(license) can throw Exception & Error
						if (receiverManager == null) {
							ClassLoader classLoader = this.getClass().getClassLoader();
							InputStream licenseStream = classLoader.getResourceAsStream("zalritia/dm/ui/resources/license.properties");
							License licenseObj = new License();
							Properties properties = new Properties();
							properties.load(licenseStream);
							licenseObj.setLicense(properties.getProperty("license"));
							licenseObj.setChecksum(properties.getProperty("checksum"));
							licenseObj.setSalt(properties.getProperty("salt"));
							licenseObj.setFeatureSet(properties.getProperty("licensetype"));
							receiverManager = ReceiverManager.getInstance(licenseObj);
							receiverManager.setReceiverListener(this);
							discoverTurningDevices();
						}
					} catch(Error e){
						e.printStackTrace();
						logger.severe("Could not create Turning ReceiverManager");
					} catch(Exception e){
						e.printStackTrace();
						logger.severe("Could not create Turning ReceiverManager");
					}
				}
			}
		}
	}

	public void removeTurningReceiverManager(){
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					removeTurningReceiverManager();
				}
			});
		} else {
			// TODO: test more how we turn off turning devices
			ReceiverManager.closeInstance();
			synchronized(DeviceDiscoveryService.discoverMutex){
				receiverManager = null;
			}
			List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
			if(infoBoxListTemp != null){
				for(IDevice currentInfoBox : infoBoxListTemp){
					// Only Turning RF entries are disconnected; they stay in the list model and
					// are shown as disconnected.
					if(currentInfoBox.getDeviceType().isTurningRF()){
						if(currentInfoBox.isConnected()){
							// TODO: test for if this is needed
							currentInfoBox.disconnect();
							currentInfoBox.fireDeviceChanged(DeviceStateChange.DISCONNECTED);
						}
					}
				}
			}
		}
	}
	
	private void discoverTurningDevices(){
		synchronized(DeviceDiscoveryService.discoverMutex){
			if(receiverManager != null){
				List<Receiver> allReceivers = receiverManager.getAllReceivers();
				// add the receivers to UI
				for(Receiver currentReceiver : allReceivers){
					createTurningReceiver(currentReceiver);
				}
			}
		}
	}

	/**
	 * Discovers the devices and add them into InputDeviceListModel.
	 * DO NOT DELETE THIS METHOD, it has been used to do testing of devices and GUI creation which can't be done
	 * without real devices.
	 */	
	private void discoverSimulatorDevices()
	{
		// remove the device list on demand in case of updating the device list in case of 
		// any new devices connected at runtime
		logger.info("Entering discoverSimulatorDevices");
		SimulatorDeviceDiscovery deviceDiscovery = new SimulatorDeviceDiscovery();
		
		List<DiscoveredSimulatorDevice> deviceList = deviceDiscovery.discoverDevices();
		
		// Extract the port names list from the deviceList
		List<String> portList = extractPortList(deviceList);
		
		// This list is to keep track of all the devices to be removed from the list model.
		List<IDevice> removalList = new ArrayList<IDevice>();
		
		List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
		
		// First mark all SIMULATED and SERIAL simulated input devices for removal.
		if (infoBoxListTemp != null)
		{
			// Disconnects happen while the list lock is held, but removal is done later from a
			// separate list, because removing inside the for-each would throw
			// ConcurrentModificationException.
			synchronized(infoBoxListTemp){
				for (IDevice currentInfoBox : infoBoxListTemp)
				{
					// If the current device in the list is a cornerstone connection, don't add it to
					// the removal list because that would trigger deleting the device.
					if (currentInfoBox instanceof CornerstoneConnection)
					{
						continue;
					}
					
					// If the current device is a simulated device, or if it's a serial device 
					// that happens to use the same port as a simulated device and if its port
					// is not in the current deviceList of the simulator, then remove it.
					if ((currentInfoBox.getConnectionType() == ConnectionType.SIMULATED ||
							isSerialSimulatedDevice(currentInfoBox)) && !portList.contains(currentInfoBox.getDeviceUrl()))
					{
						if(currentInfoBox.isConnected())
						{
							currentInfoBox.disconnect();
						}
						
						removalList.add(currentInfoBox);
					}
				}
			}
			
			// Remove the SIMULATED devices from the InputDeviceListModel
			for (IDevice currentInfoBox : removalList)
			{
				listModel.removeElement(currentInfoBox);
			}
		}
		
		DeviceBuilder deviceBuilder = new DeviceBuilder();

		logger.info("Found "+deviceList.size()+" simulated device.");
		// Then create the devices using info in deviceList
		IDevice currentDevice;
		for (DiscoveredSimulatorDevice discoveredDevice : deviceList)
		{
			logger.info("Creating device " +discoveredDevice);
			currentDevice = null;
			ConnectionType connType = null;

			if(discoveredDevice.getDeviceType().isGen2Receiver() ||
					discoveredDevice.getDeviceType().isCPSIR())
			{
				connType = ConnectionType.SERIAL;
			}
			else
			if (discoveredDevice.getDeviceType().isGtcoRF())
			{
				connType = ConnectionType.RESPONSE_IO;
			}
			else
			{
				connType = discoveredDevice.getConnType();
			}
			
			// A device is rebuilt only when its port is unknown or its existing entry is
			// disconnected; connected entries are kept as they are.
			if(!InputDeviceListModel.getInstance().hasDevice(discoveredDevice.getConnPort()) ||
					!InputDeviceListModel.getInstance().getInputDevice(discoveredDevice.getConnPort()).isConnected())
			{
				if(deviceBuilder.createDevice(connType, discoveredDevice.getDeviceType(), discoveredDevice.getConnPort()))
				{
					logger.info("Created device");
				}
	            // getDevice is read even when createDevice returns false, so a device left in the
	            // builder may still be added.
	            currentDevice = deviceBuilder.getDevice();
				if(currentDevice != null)
				{
					addToListModelWithoutDuplication(currentDevice);
				}
			}
		}
	}
	
	/**
	 * Extract the comm port names of each of the devices in the SimulatedDeviceList.
	 * 
	 * @param deviceList A list of discovered devices where each device's comm port will be extracted.
	 * @return A list of port names.
	 */
	private List<String> extractPortList(List<DiscoveredSimulatorDevice> deviceList)
	{
		List<String> retVal = new ArrayList<String>();
		
		if(deviceList == null)
		{
			throw new IllegalArgumentException("The argument for deviceList cannot be Null."); 
		}
		
		for(DiscoveredSimulatorDevice discoveredDevice: deviceList)
		{
			retVal.add(discoveredDevice.getConnPort());
		}
		
		return retVal;
	}
	
	/**
	 * Checks if the given input argument is a serial simulated device.
	 * 
	 * @param device
	 * @return The Return Value The return value is a boolean flag, where true indicates the device is a 
	 *         serial simulated device and false otherwise.
	 */
	private boolean isSerialSimulatedDevice(IDevice device)
	{
		// True only for a SERIAL or RESPONSE_IO device whose URL parses as an integer, e.g. "3" is
		// simulated but "COM3" is not; a null URL also throws NumberFormatException and yields
		// false.
		boolean retValue = true;
		
		// A SERIAL or RESPONSE_IO device whose url is a plain number
		// is a simulated device.
		
		final String devUrl = "";
		Integer connPort = null;
		
		if(device == null)
		{
			throw new IllegalArgumentException("Argument for device cannot be null.");
		}
		
		ConnectionType connType = device.getConnectionType();
		
		String serialDeviceUrl = device.getDeviceUrl();
		
		if((connType == ConnectionType.SERIAL) || (connType == ConnectionType.RESPONSE_IO))
		{
			try
			{
				connPort = Integer.valueOf(serialDeviceUrl);
			
			} catch (NumberFormatException e)
			{
				retValue = false;
			}
		}
		else
		{
			retValue = false;
		}
		
		return retValue;
	}
	
	/**
	 * Gets the method timer instance.
	 * @return The method timer instance.
	 */
	private static ProcessMethodTimer getMethodTimer()
	{
		// new up the instance of time the first time this is invoked.
		if(processMethodTimer == null){
			processMethodTimer = new ProcessMethodTimer(1);
		}
		return processMethodTimer;
	}
	
	/**
	 * Returns the list of RF comm hubs that are currently active.
	 * 
	 * @return A copy of the list of active RF comm hubs.
	 */
	public static List<RFCommHub> getRFCommHubsListViewOnly()
	{
		List<RFCommHub> copyOfRFCommHubList = new ArrayList<RFCommHub>();
		
		synchronized(rfCommHubs){
			for(RFCommHub hub : rfCommHubs)
			{
				copyOfRFCommHubList.add(hub);
			}
		}
		
		// The list is a copy wrapped read-only, so callers may iterate it while hubs are added or
		// removed; the RFCommHub objects themselves are shared.
		return Collections.unmodifiableList(copyOfRFCommHubList);
	}


	/**
	 * Discovers all the USB devices that are supported by the DeviceManager.
	 */
	private void discoverUsbDevices()
	{
		logger.info("inside usb discovery");
		USBDeviceDiscovery usbDiscovery = new USBDeviceDiscovery();
		//This method returns only devices that are supported by the DeviceManager
		List<String> deviceList = usbDiscovery.discoverDevices();
		
        DeviceBuilder deviceBuilder = new DeviceBuilder();
		
		// List of devices to be removed from the list model.
		List<IDevice> removalList = new ArrayList<IDevice>();
		
		List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
		
		// First mark all USB connected devices for disconnection if they
		// are not currently in the deviceList.
		if (infoBoxListTemp != null)
		{
			synchronized(infoBoxListTemp){
				for (IDevice currentInfoBox : infoBoxListTemp)
				{
					// If the current device is of type USB
					if (currentInfoBox.getConnectionType() == ConnectionType.USB)
					{
						// If the device is not in the deviceList or its underlying
						// USBConnection instance cannot find it, disconnect it.
						if ((!deviceList.contains(currentInfoBox.getDeviceUrl())
								|| !currentInfoBox.getConnection().isPhysicalDevicePresent())
								&& currentInfoBox.isConnected())
						{
							currentInfoBox.disconnect();

							try 
							{
								//NOTE: this really needs to be a safety condition such that issues are so infrequent
								//        the user does not notice the system waiting for this
								Thread.sleep(1000);
							} catch (InterruptedException e) 
							{
								logger.warning("Interrupt occurred while trying to sleep after disconnecting a USB device."); 
							}
						}

						// Add the disconnected wireless devices to removalList
						if (currentInfoBox.getDeviceType().isWirelessTouch() && !currentInfoBox.isConnected())
						{
							removalList.add(currentInfoBox);
						}
					}
				}
			}
			
			// Remove the USB connected, wireless touch devices that are not currently discovered.
			for(IDevice device : removalList)
			{
				InputDeviceListModel.getInstance().removeElement(device);
			}
		}

		List<RFCommHub> hubListViewforRemoval = getRFCommHubsListViewOnly();
		
		// Get the list of RFComm hubs and mark the disconnected rf hubs for removal
		for(RFCommHub currentHub : hubListViewforRemoval)
		{
			// A hub is dropped only when it is still connected and either missing from the scan or
			// no longer physically present; a hub that is already disconnected stays in the list.
			if(!(deviceList.contains(currentHub.getDeviceUrl()) &&
					currentHub.getConnection().isPhysicalDevicePresent()) && currentHub.getConnection().isConnected())
			{
				
				currentHub.stopPolling();
				currentHub.getConnection().disconnect();
				removeHub(currentHub);
				logger.info(String.format("Removing rfComhub - %d", currentHub.getInputDevice().getDeviceId()));
			}
		}
		
		int sensitivity = -1;
		int operation = -1;
		boolean checkDevice = true;	// Linux only check
		USBConnection usbDevice = null;
		for(Iterator<String> iter = deviceList.iterator(); iter.hasNext();)
		{
			String deviceUrl = iter.next();
			sensitivity = -1;
			operation = -1;
			checkDevice = true;
			if(OSdetection.isLinuxOS()){
				usbDevice = new USBConnection();
				try{
					int nativeVid = NativeUSB.getNativeUsbVidDirect(deviceUrl);
					int nativePid = NativeUSB.getNativeUsbPidDirect(deviceUrl);
					// On Linux, USB entries that validate as UNKNOWN are skipped; when validation
					// throws, checkDevice stays true and the device is still built.
					short nativeConfig = 1024;
					DeviceType typeAvail = usbDevice.validateDevice((short)nativeVid, (short)nativePid, nativeConfig);
					if(typeAvail == DeviceType.UNKNOWN){
						checkDevice = false;
						continue;
					}
				} catch(Exception e){
					logger.log(Level.SEVERE, "Failed to connect to device " + deviceUrl, e);
				}
			}

			// If device already exists in listModel, just update the Connection and DeviceIO instead of
			// recreating the device, so settings received from server are not lost.
			if (checkDevice && (!InputDeviceListModel.getInstance().hasDevice(deviceUrl) ||
				!InputDeviceListModel.getInstance().getInputDevice(deviceUrl).isConnected())){
				// Check to see if the current device is not an rfcommhub.
				if (findRfCommHub(deviceUrl) != null
						&& findRfCommHub(deviceUrl).getInputDevice().isConnected()){
					// hub already connected, nothing to do
				} else {
					if (deviceBuilder.createDevice(ConnectionType.USB, deviceUrl))
					{
						//Create InputDevices from the connections that were just discovered
						IDevice currentDevice = deviceBuilder.getDevice();
						if(currentDevice != null){
							// stop the process input thread
							currentDevice.stopProcessInputThread();
							
							// Hubs are tracked in rfCommHubs instead of the list model, and they
							// poll for the RF devices attached to them.
							if (currentDevice.getDeviceType().isRFCommHub()){
								addRFHubs(currentDevice);
							} else {
								addToListModelWithoutDuplication(currentDevice);
							}
						}
					}
				}
			}
		}
		
		// previously removed, but powered on rf devices, reconnect them
		reconnectAllPreviouslyRemovedPoweredOnRFDevices();
		
	}
	
	/**
	 * Removes the given rfcomm hub from the rf hub list and removes the event.
	 * @param rfhub The rfhub to be removed.
	 */
	public static void removeHub(RFCommHub rfhub)
	{
		synchronized(rfCommHubs){
			// Must be called after setInstance; otherwise the listener removed is null and the hub
			// keeps the old listener.
			rfhub.removeHubListener(getInstance());
			rfCommHubs.remove(rfhub);
		}
	}
	
	public void addToListModelWithoutDuplication(IDevice currentDevice){
		boolean deviceIsInList = false;
		IDevice loopDevice;
		
		List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
		if(infoBoxListTemp != null){
			synchronized(infoBoxListTemp){
				for (Iterator<IDevice> localiter = infoBoxListTemp.iterator(); localiter.hasNext();){
					loopDevice = localiter.next();
					// A match keeps the existing entry and its settings and only swaps in the new
					// connection and IO, which avoids a duplicate row.
					if (loopDevice.equals(currentDevice))
					{
						logger.config("Device " + currentDevice + " already in list.");
						deviceIsInList = true;
						loopDevice.setConnection(currentDevice.getConnection());
						loopDevice.setDeviceIO(currentDevice.getDeviceIO());
						if (loopDevice.isConnected()){
							loopDevice.fireDeviceChanged(DeviceStateChange.CONNECT_SUCCEEDED);
						}
						break;
					}
				}
			}
		}
		// Devices with an empty URL are never added; the add is posted to the event dispatch
		// thread, so a second call made before it runs can still add a duplicate.
		if(!deviceIsInList && !currentDevice.getDeviceUrl().equals("")){
			logger.config("Device " + currentDevice + " will be added soon.");
			try{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() {
						listModel.addElement(currentDevice);
					}
				});
			} catch(Exception e){
				logger.info("Interrupted while updating list model GUI");
			}
		}
	}
	
	private void addRFHubs(IDevice device){
		if (device != null){
			if (findRfCommHub(device.getDeviceUrl()) == null){
				
				RFCommHub hub = new RFCommHub(device, listModel);
				
				// Polling starts before the hub listener is registered, so events raised in that
				// gap do not reach this service.
				hub.startPolling();
				synchronized(rfCommHubs){
					hub.addHubListener(this);
					rfCommHubs.add(hub);
				}
				// rfCommHubs.size() is read outside the lock.
				logger.info(String.format("Adding rfCommHub - %d. The rfCommHubs size (%d).", hub.getInputDevice().getDeviceId(), rfCommHubs.size()));
			}
		} else {
			logger.log(Level.SEVERE, "Cannot create rfComm device.");

		}
	}
	
	/**
	 * Initializes serial discovery.
	 */
	 private void initializeSerialDiscovery()
	{
		discoverSerialDevices();	
	}
	
	/**
	 * Discover the current list of each type of serial device (IRPointer, serialRF, gtcoRF) that can
	 * be connected to with serialConnection and announce their presence as implemented by SerialDeviceDiscovery.
	 */
	private void discoverSerialDevices()
	{
		logger.info("Entering discoverSerialDevices");
		
		SerialDeviceDiscovery.getInstance().setInputDeviceListModel(listModel);
		
		DeviceType[] discoveryList = null;
		// On macOS the whiteboard serial type is left out of the scan.
		if(OSdetection.isMacOS()){
			discoveryList = new DeviceType[]{
					DeviceType.SRS_GEN2_RF,
					DeviceType.CPS_IR
			};
		} else {
			discoveryList = new DeviceType[]{
					DeviceType.SRS_GEN2_RF,
					DeviceType.WHITEBOARD_SCHOOLBOARD,
					DeviceType.CPS_IR
			};
		}

		// disconnect serial devices that are no longer physically present
		List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
		if (infoBoxListTemp != null)
		{
			synchronized(infoBoxListTemp){
				for (IDevice currentInfoBox : infoBoxListTemp)
				{
					if ((currentInfoBox.getConnectionType() == ConnectionType.SERIAL) ||
							(currentInfoBox.getConnectionType() == ConnectionType.RESPONSE_IO))
					{	
						
						// We want to exclude the simulated devices from this check because they can 
						// have the same conn port and the same connection type, but will not indicate 
						// a real serial device in the context of serialDeviceDiscovery.
						if(isSerialSimulatedDevice(currentInfoBox))
						{
							continue;

						}
						
						if (!currentInfoBox.getConnection().isPhysicalDevicePresent() && currentInfoBox.isConnected())
						{
							currentInfoBox.disconnect();
						}
					}
				}
			}
		}

		// TODO - why are we calling discoverSerialDevices and not SerialDeviceDiscovery.getInstance().discoverSerialDevices directly?
		SerialDeviceDiscovery.getInstance().discoverSerialDevices(discoveryList);
		
		// Also find legacy serial devices like serial cornerstone and other crazy serial devices
		SerialDeviceDiscovery.getInstance().discoverLegacySerialDevices();
	}
	 

	/**
	 * Gets the list of serial ports for this system.
	 * @return The list of serial ports.
	 */
	private ArrayList<String> getRuntimeSerialPortList() {
		ArrayList<String> portList = null;
		portList = SerialDeviceDiscovery.getInstance().getPortList();
		logger.info("PortList: " + portList.toString());
		return portList;
	}
	
	///------------------------- SHOULD BE IN DEVICE CLASS--------------------------------------------

	
	/**
	 * Checks if a port is already being used to connect this device to a RF device.
	 * 
	 * @param port The port that a device will try to connect to.
	 * @return The Return Value. True if the port is already used, false otherwise.
	 */
	public boolean isPortUsed(String port)
	{
		boolean returnValue = false;

		IDevice tempInputDevice = null;
		
		tempInputDevice = InputDeviceListModel.getInstance().getInputDevice(port);
			
		if(tempInputDevice != null)
		{		
			if(tempInputDevice.isConnected())
			{
				returnValue = true;
			}
		}
		tempInputDevice = null;
		return returnValue;
	}

	///--------------------------------------------------------------------
	
	/**
	 * Disconnect all serial devices in the list model.
	 */
	public void shutDownAllSerialDevices()
	{
		if (listModel != null){
			List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
			if(infoBoxListTemp != null){
				synchronized(infoBoxListTemp){
					for (IDevice currentInfoBox : infoBoxListTemp)
					{
		 	 			// Only SERIAL devices are shut down; RESPONSE_IO devices stay connected.
		 	 			if (currentInfoBox.getConnectionType() == ConnectionType.SERIAL)
		 	 			{
		 	 				currentInfoBox.disconnect();
		 	 			}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Disconnects all devices in the list model and shuts down all hubs.
	 */
	public void shutDownAllDevices()
	{
		if (listModel != null)
		{
 			
 			// Disconnect all devices that are currently in the list model.
 			listModel.disconnectAllDevicesInCurrentState();
 			
 			// Shut down any remaining non-functioning HUBs 
 			for(RFCommHub currentHub : getRFCommHubsListViewOnly())
 			{
				currentHub.stopPolling();
				currentHub.getConnection().disconnect();
				removeHub(currentHub);
 			}
 		}
	}
	
	public void deviceConnectedToHub(RFCommHub sender, int deviceAddress)
	{
		
		// remove the device address from every other rf hub so that only
		// the sending hub keeps it.
		synchronized(rfCommHubs){
			for(RFCommHub hubBox : rfCommHubs)
			{
				if (hubBox != sender)
				{
					hubBox.removeAllInstanceOfDeviceAddress(deviceAddress);
					
				}
			}
		}

	}
	
	/**
	 * Finds the RF Comm Hub which connects to the given IDevice.
	 * 
	 * @param currentDevice The IDevice to find the associate RF Comm Hub.
	 * @return The Return Value. The RF Comm Hub to which the given IDevice is connected, or null 
	 *         if the given IDevice is not connected to any RF Comm Hub.
	 */
	public RFCommHub findRfHubFromConnectedDevice(IDevice currentDevice)
	{	
		RFCommHub ret = null;
		
		if(currentDevice instanceof IPointerDevice)
		{
			IPointerDevice pointerDevice = (IPointerDevice) currentDevice;
			synchronized(rfCommHubs){
				for(RFCommHub hubBox : rfCommHubs){
					if (hubBox.isDeviceConnectedToHub(pointerDevice))
						{
							ret = hubBox;
							break;
						}
					}
			}
		}
		return ret;
	}
	
	private void createTurningReceiver(Receiver receiver){
		// creating a TurningDevice which is basically just a wrapper for the Turning receiver object
		TurningDevice turningDevice = new TurningDevice(receiver);
		TurningConnection turningConnection = new TurningConnection(turningDevice.getDeviceIO());
		turningDevice.setConnection(turningConnection);
		addToListModelWithoutDuplication(turningDevice);
	}
	
	@Override
	public void receiverRemoved(Receiver receiver) {
		logger.info("receiver remove event from ReceiverListener");
		// A temporary wrapper is built only to find the matching entry by equals; its disconnected
		// connection replaces the one on the list entry.
		TurningDevice removeThisTurningDevice = new TurningDevice(receiver);
		TurningConnection turningConnection = new TurningConnection(removeThisTurningDevice.getDeviceIO());
		removeThisTurningDevice.setConnection(turningConnection);
		removeThisTurningDevice.getConnection().disconnect();
		List<IDevice> infoBoxListTemp = listModel.getInputDeviceList();
		// Unlike the other list scans there is no null check here, so a null device list throws
		// NullPointerException.
		synchronized(infoBoxListTemp){
			for(IDevice currentInfoBox : infoBoxListTemp){
				if(currentInfoBox.equals(removeThisTurningDevice)){
					currentInfoBox.setConnection(removeThisTurningDevice.getConnection());
					currentInfoBox.fireDeviceChanged(DeviceStateChange.DISCONNECTED);
				}
			}
		}
	}
	
	@Override
	public void receiverAdded(Receiver receiver) {
		logger.info("receiver add event from ReceiverListener");
		createTurningReceiver(receiver);
	}

}
