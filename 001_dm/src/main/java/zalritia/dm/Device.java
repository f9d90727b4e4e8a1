package zalritia.dm;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.SP400DeviceIO;
import zalritia.dm.connections.Whiteboard8DeviceIO;
import zalritia.dm.connections.WhiteboardDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.receivers.cpsir.CpsIrDeviceIO;
import zalritia.dm.receivers.gen2.Gen2RfSrsDeviceIO;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.Utilities;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.simpleframework.xml.Element;

/**
 * A device is a stand alone product that can connect to the DM. Communication with the device
 * goes through its IDeviceConnection and IDeviceIO.
 * 
 * The @Element markup tells the Simple Framework marshaller to store that field:
 * IDeviceConnection, IDeviceIO, deviceId, displayName, deviceUrl, connectOnStartup, isPresenter
 */
public abstract class Device implements IDevice {

	/**
	 * The list of listeners specific to this device
	 */
	private final List<IDeviceListener> deviceListeners = new ArrayList<IDeviceListener>();
	
	@Element(required = false)
	protected IDeviceConnection deviceConnection;

	@Element(required = false)
	protected IDeviceIO deviceIO;
	
	@Element(required = false)
	protected int deviceId;
	
	@Element(required = false)
	protected String displayName = "";

	@Element(required = false)
	protected String deviceUrl;

	@Element(required = false)
	private boolean connectOnStartup = true;
    
	@Element(required = false)
    protected boolean isPresenter;


	private ProcessInputRunnable processInputRunnable = new ProcessInputRunnable(this);
	private Thread processInputThread;

	protected int processSleepTime = 1;

	/**
	 * Serializes calls to connect() and disconnect().
	 */
	private final Object connectDisconnectLock = new Object();

	
	private static final Logger logger = Logger.getLogger(Device.class.getName());

	private volatile boolean inputThreadRunning = false;

	/**
	 * Default Construction that should be used for Simple Framework XML serialization
	 */
	protected Device() {
		// Default construction for Simple Framework serialization.
	}

	/**
	 * Constructor for device.
	 * 
	 * @param deviceId
	 *            - the device id as created by the DM
	 * @param deviceUrl
	 *            - device specific string to uniquely identify the device
	 */
	public Device(int deviceId, String deviceUrl) {
		this.deviceId = deviceId;
		this.deviceUrl = deviceUrl;
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#addDeviceListener(zalritia.dm.IDeviceListener)
	 */
	public void addDeviceListener(IDeviceListener listener) {
		synchronized (deviceListeners) {
			// A listener that is already registered is not added again, so each one is notified
			// once per event.
			if (!deviceListeners.contains(listener)) {
				deviceListeners.add(listener);
			}
		}
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#removeDeviceListener(zalritia.dm.IDeviceListener)
	 */
	public void removeDeviceListener(IDeviceListener listener) {
		synchronized (deviceListeners) {
			deviceListeners.remove(listener);
		}
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#fireDeviceChanged(zalritia.dm.types.DeviceStateChange)
	 */
	public void fireDeviceChanged(DeviceStateChange change) {
		// Listeners are called while deviceListeners is locked, so a listener that adds or removes
		// listeners from this callback throws ConcurrentModificationException.
		synchronized (deviceListeners) {
			for (final IDeviceListener listener : deviceListeners) {				
				listener.handleDeviceStateChanged(this, change);
			 }
		}
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#fireActiveDevice(zalritia.dm.types.TabletTransducer)
	 */
	public void fireActiveDevice(TabletTransducer transducer) {
		synchronized (deviceListeners) {
			// Failing listeners are collected first and removed after the loop, since removing
			// from deviceListeners inside the for-each would throw
			// ConcurrentModificationException.
			List<IDeviceListener> listenersToRemove=null;
			for (final IDeviceListener listener : deviceListeners) {				
				try{
					listener.activeDevice(this, transducer);
				}
				catch (IOException ex) {
					logger.log(Level.WARNING, "Error from device listener from activeDevice - removing bad listener", ex);
					if (listenersToRemove==null) {
						listenersToRemove = new ArrayList<IDeviceListener>();
					}
					listenersToRemove.add(listener);
				}
			}
			
			//cleanup - remove bad listeners
			if (listenersToRemove!=null) {
				for (IDeviceListener listenerToRemove : listenersToRemove) {
					deviceListeners.remove(listenerToRemove);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#connect()
	 */
	public boolean connect() {
		boolean connected = false;
		synchronized (connectDisconnectLock) {
			try {
				fireDeviceChanged(DeviceStateChange.CONNECTING);
				// RF connections and old CPS IR receivers are reconnected even while reported as
				// connected; any other type is only reconnected when it is down.
				if (deviceConnection != null && (deviceConnection.getConnectionType().isRF() || !deviceConnection.isConnected() || getDeviceType().isOldCPSIR())) {
					logger.info("Device.connect(): Actually connecting Device: " + deviceUrl);
					
					try {
						String urlForConnection = deviceUrl;
						final ConnectionType connectionType = deviceConnection.getConnectionType();
						
						if (connectionType != null) {
							if (connectionType.isBluetooth()) {
								// Bluetooth reconnects by friendly name, not by the stored URL.
								urlForConnection = getBluetoothFriendlyName();
							}
						}
						
						final IDeviceIO tempIO = deviceConnection.connect(urlForConnection);
						
						// The new connection is accepted only if it reports the same serial number
						// as the stored deviceIO; any other device at this URL is disconnected at
						// once. This dereferences deviceIO before the null checks below, so a
						// Device with no stored deviceIO ends in the outer catch and returns
						// false.
						if( this.deviceIO.getSerialNumber().equals((tempIO.getSerialNumber())) ){ // verifies that device is the same device
							 if (deviceConnection.isConnected()) {
						         if( this.deviceIO != null && tempIO != null && this.deviceIO.getDeviceType().equals( tempIO.getDeviceType() ) ){
					        		if( tempIO instanceof RFCommDeviceIO && ( ! ((RFCommDeviceIO)tempIO).isConfigured() ) ){
										// The freshly connected IO does not carry the lock state,
										// so it is copied over before the old IO is replaced.
										tempIO.setLock( this.deviceIO.isLocked() ); // maintains lock setting
										this.setDeviceIO(tempIO);
			                            fireDeviceChanged(DeviceStateChange.CONNECT_SUCCEEDED);
			                            connected = true;
							    	 }else{
										tempIO.setLock( this.deviceIO.isLocked() ); // maintains lock setting
										this.setDeviceIO(tempIO);
			        					fireDeviceChanged(DeviceStateChange.CONNECT_SUCCEEDED);
			        					connected = true;
					    	         }
						         }else{
						        	if( this.deviceIO != null && tempIO != null )
						        		logger.info(String.format("The expected device is [%s] but the connected device is [%s] for this URL[%s]. Invalid connection, disconnecting this device!", 
						        				                  this.deviceIO.getDeviceType().toString(), tempIO.getDeviceType().toString(), urlForConnection));
						     	    else
						     	    	logger.info("The expected device and the connected device are different. Invalid connection, disconnecting this device!");
					        		deviceConnection.disconnect();
					         	 }
			 				}else{
						 		fireDeviceChanged(DeviceStateChange.CONNECT_FAILED);
							 } 
						}else{
							deviceConnection.disconnect();
						}
						 
					} catch (IOException ioe) {
						logger.log(Level.INFO, "Unable to connect to device in InputDevice.connect: " + deviceUrl + " -- " + ioe.toString());
					}
					
				} else if (deviceConnection != null) {
					// Already connected and needs no reconnect.
					fireDeviceChanged(DeviceStateChange.CONNECT_SUCCEEDED);
					connected = true;
				} else {
					fireDeviceChanged(DeviceStateChange.CONNECT_FAILED);
					logger.log(Level.SEVERE, "InputDevice has null IDeviceConnection: " + deviceUrl);
					// The exception is caught below, so callers only see false, after
					// CONNECT_FAILED was fired.
					throw new NullPointerException("This InputDevice has no IDeviceConnection to connect to.");
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Unable to connect to device in InputDevice.connect: " + deviceUrl + " -- " + e.toString());
			}
		}
		
		return connected;
	}


	/**
	 * Builds the Bluetooth friendly name used to reconnect, based on the IO type.
	 * @return {string} 'IW SP 400 ( address )' or 'IW WB ( address )'
	 */
	private String getBluetoothFriendlyName(){
		String name = "";
		if( this.deviceIO instanceof SP400DeviceIO ){
			name = "IW SP 400";
		}else if( this.deviceIO instanceof Whiteboard8DeviceIO || this.deviceIO instanceof WhiteboardDeviceIO){
			name = "IW WB";
		}
		return name + " ( " + this.getDeviceUrl().replaceAll("btspp://", "") + " )";
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#disconnect()
	 */
	public void disconnect() {
		synchronized (connectDisconnectLock) {
			// RF connections run the shutdown even when not reported as connected.
			if(deviceConnection != null && (deviceConnection.getConnectionType().isRF() || deviceConnection.isConnected()) ){
				fireDeviceChanged(DeviceStateChange.DISCONNECTING);
				logger.info("Device.disconnect(): Actually Disconnecting Device: " + deviceUrl);
				
				// The input thread is stopped before the connection closes, so processInput is not
				// left reading a closed connection.
				if (processInputThread != null) {
					stopProcessInputThread();				
				}
				
				deviceConnection.disconnect();
				
				fireDeviceChanged(DeviceStateChange.DISCONNECTED);
				logger.log(Level.INFO, "Disconnected from device: " + deviceUrl);
			}
			
			try{
				// Runs whether or not a disconnect took place; a failure here is only logged.
				if( this. deviceIO instanceof CpsIrDeviceIO){
					// reinitialize the CPS IR driver
					this.deviceIO.initializeDevice();
				}
			}catch( Exception e ){ // log and continue
				logger.info( e.getMessage() ); 
			}
		}
	}
	
	public boolean isConnected(){
		return ( deviceConnection != null && deviceConnection.isConnected() );
	}
	
	public void setConnectOnStartup(boolean connectOnStartup) {
		this.connectOnStartup = connectOnStartup;
	}

	public boolean connectOnStartup() {
		return connectOnStartup;
	}
	
	public IDeviceConnection getConnection() {
		return deviceConnection;
	}

	public void setConnection(IDeviceConnection deviceConnection) {
		this.deviceConnection = deviceConnection;
	}

	public ConnectionType getConnectionType() {
		if(deviceConnection == null)
			return ConnectionType.UNKNOWN;
		
		return deviceConnection.getConnectionType();
	}

	public IDeviceIO getDeviceIO() {
		return deviceIO;
	}

	public void setDeviceIO(IDeviceIO deviceIO) {
		if (deviceIO != null) {
			this.deviceIO = deviceIO;
			if(OSdetection.isMacOS() && deviceIO instanceof Gen2RfSrsDeviceIO) {
				((Gen2RfSrsDeviceIO)deviceIO).setConnection(getConnection());
			} else if (deviceIO instanceof RFCommDeviceIO) {
				((RFCommDeviceIO)deviceIO).fireFriendlyNameChangedEventWhenEnabled();
			}
		}
	}

	public int getDeviceId() {
		return deviceId;
	}

	public DeviceType getDeviceType() {
		DeviceType deviceType = DeviceType.UNKNOWN;
		if ((deviceIO != null) && (deviceIO.getDeviceType() != null)) {
			deviceType = deviceIO.getDeviceType();
		}
		return deviceType;
	}

	public String getDeviceUrl() {
		return deviceUrl;
	}

	/**
	 * Returns the Application's Device Display Name.
	 */
	public String getDisplayName() {
		
		String finalDisplayName = "";
		try{
			if(deviceConnection != null && deviceConnection.getConnectionType() != null && deviceConnection.getConnectionType().isBluetooth()) {
				finalDisplayName = this.displayName;
				// A blank stored name on Bluetooth falls back to a name built from the device type
				// and URL.
				if( finalDisplayName.trim().equalsIgnoreCase("") ){
					finalDisplayName = this.getBluetoothDisplayName();
				}	
			} else if(deviceIO != null) {
				String defaultDeviceName = "";
				DeviceType dvcType = deviceIO.getDeviceType();
				if(dvcType != null) {
					defaultDeviceName = dvcType.getDisplayName();
					finalDisplayName = defaultDeviceName;
				}
	
				/*
				 * 		  A)   if user has set the device to have a custom name (a displayName other than default Type name of the device)
				 * 					dvcName =  displayName
				 * 		  B) 	if the user has not set a custom name for device (device displayName is the defaultdeviceName)
				 * 					dvcName =  prodName
				 */
	            if (!displayName.equals(defaultDeviceName) && !displayName.equals(""))  // device has a custom name
	            	finalDisplayName = displayName; // showing the custom name
	            
				String prodName = deviceIO.getProductName();
				// A product name that is blank, localized "UNKNOWN", or the same as the type name
				// or stored name does not count; any other product name overrides even a custom
				// display name.
				if(prodName != null
						&& ! (prodName.trim().equalsIgnoreCase("")
								|| prodName.trim().equalsIgnoreCase(DmResourceBundle.getString("UNKNOWN"))
								|| prodName.equals(defaultDeviceName)
								|| prodName.equals(displayName))) {
					finalDisplayName = prodName; 
				}
			}
			else {
				finalDisplayName = this.displayName;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return finalDisplayName;
	}
	
	
	/**
	 * the bluetooth devices have a friendly name which shouldn't be displayed back to the user,
	 * so they have a display name shown.
	 * 
	 * @return Board XXXX OR DualBoard XXXX OR Pad XXXX
	 */
	private String getBluetoothDisplayName(){
		String name = "";
		if( this.deviceIO != null ){
			// Takes the last 4 characters of the URL; a URL shorter than 4 characters throws
			// StringIndexOutOfBoundsException.
			final String consecutive_digits = this.deviceUrl.substring( this.deviceUrl.length() - 4 );
			if( this.deviceIO.getDeviceType().isDualWhiteboard() ){
				name = "DualBoard " + consecutive_digits;
			}else if( this.deviceIO.getDeviceType().isSingleWhiteboard() ){
				name = "Board " + consecutive_digits;
			}else if( this.deviceIO.getDeviceType().isPad() ){
				final String productName = this.deviceIO.getProductName();
				if( productName == null || productName.equals("") || productName.equals("Unknown") ){
					name = "Pad " + consecutive_digits;
				}else{
					return this.getPadDisplayName( productName );
				}
			}else{
				name = this.deviceIO.getProductName();
			}
		}
		return name;
	}
	
	/**
	 * @param productName
	 *            the pad's product name, containing "400" followed by its serial number
	 * @return 'Pad ' followed by the last 4 serial characters, or the unchanged remainder
	 */
	private String getPadDisplayName( String productName ){
		String name = "";
		int idx = productName.indexOf( "400" );
		
		if( idx >= 0 ){

			// chop off the model part of the name
			name = productName.substring( idx + 4 );
			if( this.isValidHexString( name ) ){

				// restrict incoming Pad serial number to 4 chars 
				String the_last_4_digits = name.length() <= 4 ? name : name.substring( name.length() - 4);
				
				name =  "Pad " + the_last_4_digits;
			}
		}else{
			name = productName;
		}
		return name;
	}

	/**
	 * @param test
	 * @return true if the test String is a valid hexadecimal number
	 */
	private boolean isValidHexString(String test){
		try{
			// Accepts up to 16 hex digits when the value fits in a signed long; an empty string or
			// a longer value returns false.
			Long.parseLong(test, 16);
			return true;
		}catch(NumberFormatException nfe){
			return false;
		}
	}

	/**
	 * Delegate method to instance of IDeviceIO.getFirmWareVersion()
	 */
	public String getFirmware() {
		String ver = "";	
		if(deviceIO != null)
			ver = deviceIO.getFirmWareVersion();
		return ver;
	}

	public int getInterfaceTypeID() {
        if (deviceConnection != null)
            return deviceConnection.getInterfaceTypeID();
        else
            return InterfaceType.UNKNOWN.getTypeID();
	}

	public String getManufacturer() {
    	return deviceIO.getManufacturer();
	}

	public String getProductName() {
		return getDeviceType().getDisplayName();
	}

	public boolean isLocked() {
		return ((deviceIO != null) &&  (deviceIO.isLocked()));
	}

	public void setLock(boolean lock) {
    	if(deviceIO != null) {
    		deviceIO.setLock(lock);
    	}
	}

	public abstract boolean isPresenter();
    public abstract void setIsPresenter( boolean on );


    /**
     * Processes any input from this device.  Specific behaviour per device type should go in the implementing class.
     * @throws IOException
     */
    public abstract void processInput() throws IOException;


    /**
     * Sends a message to the device; when called on the Swing EDT the send is moved to a worker thread.
	 * @param data
	 */
	public void sendMessageToDevice(final byte[] data) {
		// Off the EDT the send runs directly. On the EDT a worker thread calls this method again
		// from off the EDT, so a blocking send does not freeze the UI.
		if (!SwingUtilities.isEventDispatchThread()) {
			if (deviceIO != null && isConnected()) {
				deviceIO.sendMessage(data);
			} else
				logger.log(Level.SEVERE,
						"IDeviceIO was null while trying to send message: "
								+ Utilities.byteArrayToHexString(data));

		} else {
			final SwingWorker worker = new SwingWorker() {
				@Override
				public Object construct() {
					sendMessageToDevice(data);
					return null;
				}

			};

			worker.start();
		}

	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#setDisplayName(java.lang.String)
	 */
	public void setDisplayName(String displayName) {
		// An unchanged name is neither written to the device nor reported to listeners. A null
		// argument is stored, and the next call to this method then throws NullPointerException.
		if(!this.displayName.equals(displayName)) {
			this.displayName = displayName;

			if (deviceIO != null && isConnected()) {
				if (!getDeviceType().isDualWhiteboard()) { // cannot be changed on dual whiteboard
					deviceIO.writeDisplayNameToDevice(this.displayName);
				}
			}

			// notify listeners of the change
			this.fireDeviceChanged(DeviceStateChange.NO_CONNECTION_CHANGE);
		}
	}

	/* (non-Javadoc)
	 * @see zalritia.dm.IDevice#getID()
	 */
	public String getID() {
		return String.valueOf(getDeviceId());
	}

	public String getType() {
		return deviceIO.getDeviceType().toString();
	}

	public void startProcessInputThread() {
		try{
			if (processInputThread != null) {
				stopProcessInputThread();
			}
			
			// Throws NullPointerException when no connection is set; if the connection is down,
			// any old thread is stopped and no new one is started.
			if(getConnection().isConnected()) {
				logger.config("starting new ProcessInputThread ");
				processInputThread = new Thread(processInputRunnable,"Device Process Input (" + getDeviceUrl() + ")");
				// A daemon thread, so a running input loop does not keep the JVM alive.
				processInputThread.setDaemon(true);
				processInputRunnable.setThread(processInputThread);	
			}
		} catch(IllegalThreadStateException e) {
			System.out.println(e);
		}
	}

	public void stopProcessInputThread() {
		if (processInputRunnable != null){
			processInputRunnable.stopThread();			
		}

	}

	 public void prepareForInput() {
		}


	private class ProcessInputRunnable implements Runnable {

		private volatile boolean _continue = true;
		private volatile Thread runner;

		private long temp1 = 0;
		private long temp2 = 0;

		private final IDevice device;


		private ProcessInputRunnable(IDevice device) {
			this.device = device;
		}

		/**
		 * Stops the input thread, waiting up to 5 seconds for it to finish.
		 */
		public void stopThread() {
			if (runner!=null) {
				logger.config("Shutting down ProcessInputThread");
				final Thread temph = runner;
				try{
					this._continue = false;
					temph.interrupt();
					temph.join(5000);
				}
				catch (InterruptedException ex) {
					logger.info("Interrupted while attempting to shut down ProcessInputThread");
				}

				// Cleared even if the join timed out, so a thread still finishing its last pass
				// may run after this reports stopped.
				inputThreadRunning = false;
				runner=null;

			}
		}

		public void setThread(Thread processInputThread) {
			this.runner = processInputThread;
			this._continue = true;
			if (runner != null){
				runner.start();
			}
		}

		public void run() {
			logger.log(Level.INFO, "Starting input thread for " + getDisplayName() + " id: " + getID());
			if (device instanceof Device) {
				((Device) device).prepareForInput();
			}
			inputThreadRunning = true;
			final Thread holder = Thread.currentThread();

			// Exits when stopThread clears _continue or when startProcessInputThread has swapped
			// in a new runner, so an old thread that outlives its 5 second join still ends instead
			// of running beside the new one.
			while (this._continue && holder == runner) {
				// Holds the device's monitor for each pass of processInput, so other code
				// synchronizing on this Device is kept out of a read in progress; the sleep is
				// outside the lock so those callers get a turn.
				synchronized (device) {
					if (isConnected()) {
						try {
							temp2 = new Date().getTime();

							if (temp2 > temp1){
								temp1 = temp2;
							}
							processInput();
						}
						catch (IOException e) {
							logger.log(Level.INFO, "IOException thrown when getting input from device. Disconnecting device: " + getDeviceUrl(), e);
							// An IOException ends the connection through disconnect(), which stops
							// this thread from inside itself; the join then waits on the current
							// thread for up to 5 seconds before returning.
							disconnect();
						}
						catch (Exception e) {
							logger.log(Level.INFO, "Exception thrown when getting input from device. Device: " + getDeviceUrl(), e);
						}
					}
				}
				try{
					Thread.sleep(processSleepTime);
				}
				catch (InterruptedException e) {
					logger.log(Level.INFO, "Input thread for " + getDisplayName() + " interrupted - quitting", e);
					this._continue = false;
				}
			}
			inputThreadRunning = false;
			logger.info("Input thread finished for " + getDisplayName() + " id: " + getID());
		}
	}

	@Override
	public String toString(){
		return this.getClass().getSimpleName() + " [" + this.getDisplayName() + ";" + this.deviceUrl + "]";
	}
	
	@Override
	public boolean equals(Object obj) {

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
        	
        	if (this == obj){
        		return true;
        	}
        	Device comObj=(Device)obj;
        	
        	// Device types are compared by reference, which relies on DeviceType values being
        	// shared constants.
        	if (this.getDeviceType()!=comObj.getDeviceType()){
        		return false;
        	}
        	
        	boolean result = false;
        	if (this.getDeviceIO()!=null){
        		
        		boolean isGen2Driver = false;
        		if (OSdetection.isMacOS() && this.getDeviceIO() instanceof Gen2RfSrsDeviceIO){
        			isGen2Driver = true;
        		}
        		
        		//Gen2 drivers on macOS and devices with serial number -2 are compared by URL, all others by serial number
        		if(isGen2Driver || this.deviceIO.getSerialNumber().equalsIgnoreCase("-2")){
        			// Compared by URL in these cases, since the serial number does not tell
        			// devices apart here.
        			return this.deviceUrl.equals(comObj.deviceUrl);
        		}
        		else {
        			result = this.getDeviceIO().getSerialNumber().equalsIgnoreCase(comObj.getSerialNumber());
        		}
        	}
        	
        	// equals has a side effect: a match copies the other device's URL into this one and
        	// saves the device list.
        	if(result) {
        		//take over the other device's URL and save the device list
        		this.deviceUrl=comObj.getDeviceUrl();
        		if (InputDeviceListModel.getInstance()!=null){
        			InputDeviceListModel.getInstance().saveDevices();
        		}
        	}
        	return result;
            
        }
	}
	
	@Override
	public int hashCode(){
		//constant hash code, since equals compares serial numbers or URLs
		return 42;
	}

	public String getSerialNumber() {
		String serialNumber = null;
		if(this.getDeviceIO()!=null) {
			serialNumber  = this.getDeviceIO().getSerialNumber();
		}
		return serialNumber;
	}

	protected boolean isInputProcessThreadRunning() {
		return inputThreadRunning;
	}

	/**
	 * Returns the lock that guarantees thread-safe access to deviceIO.  Use this if you need to lock the device briefly
	 * to perform multiple operations (like sending a msg and reading a reply). The base implementation returns null.
	 * @return
	 */
	public Object getDeviceIOLock() {
		// Returns null here, so callers must handle a null lock on devices that keep this default.
		return null;
	}
}
