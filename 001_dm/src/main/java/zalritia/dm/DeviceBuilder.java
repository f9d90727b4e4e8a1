/*
 * Opens a connection for a device URL and wraps it in a device object, either a new one
 * (createDevice) or an existing one being reconnected (restoreDevice). Both paths go through
 * processURL, which picks an IDeviceConnection by connection type, connects or reuses the device's
 * IO, draws a new ID and prepares the command map and input processors. processURL leaves its
 * results in instance fields, and the caller reads them from there. An IO whose type is not a
 * receiver yields an InputDevice, and receiver types yield one of the SRS device classes. The last
 * device handled is kept for getDevice, so the fields describe only the most recent build.
 */
package zalritia.dm;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceConnectionListener;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.TouchPanelDeviceIO;
import zalritia.dm.connections.TurningConnection;
import zalritia.dm.connections.WorkspaceTabletConnection;
import zalritia.dm.connections.bluetooth.BluetoothConnection;
import zalritia.dm.connections.responseIO.ResponseIOConnection;
import zalritia.dm.connections.serial.SerialConnection;
import zalritia.dm.connections.simulator.VirtualConnection;
import zalritia.dm.connections.touchpanel.TouchPanelConnection;
import zalritia.dm.connections.usb.RFCommHubDeviceConnection;
import zalritia.dm.connections.usb.USBConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.InputProcessor;
import zalritia.dm.receivers.Gen2SrsHidDevice;
import zalritia.dm.receivers.Gen3SrsDevice;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.receivers.VirtualGen3SrsDevice;
import zalritia.dm.receivers.responseIO.GtcoHSIRDeviceIO;
import zalritia.dm.receivers.responseIO.GtcoRfDeviceIO;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.io.StreamConnection;

public class DeviceBuilder implements IDeviceConnectionListener {
	/**
	 * Last device built by createDevice or restored by restoreDevice. Each success overwrites it,
	 * and getDevice returns it.
	 */
	private IDevice createdDevice;
    
    /**
     * Connection chosen in processURL. It is replaced by the device's own connection after a
     * device connects itself, and by connectionChanged when a serial connection is swapped.
     */
    private IDeviceConnection connection;
	private DeviceInputProcessor defaultInputProcessor;
	/**
	 * IO produced by the connect step. Its device type decides which device class createDevice
	 * builds.
	 */
	private IDeviceIO deviceIO;
	private InputProcessor hijackInputProcessor;
	/**
	 * Command map for the current build. createDevice clears it afterwards so a later build cannot
	 * pick up this one.
	 */
	private ICommandMap commandMap;
	/**
	 * Taken from DeviceIDGenerator on every attempt that connects without throwing, before the IO
	 * is checked for null.
	 */
	private int deviceID;
	
	/**
	 * URL substring that, like the Gen3 receiver device type, makes createDevice and restoreDevice
	 * require the PULSE_SCAN property.
	 */
	private final String GEN3_URL = "hid#vid_078c&pid_0700";
    /**
     * URL substrings for which createDevice refuses to build a device.
     */
    private final String[] NON_WRITABLE_DEVICE_URLS = { "hid#vid_078c&pid_040a&col02", "hid#vid_078c&pid_040a&col03", "hid#vid_078c&pid_040a&col04",
            											 "hid#vid_078c&pid_040f&col02", "hid#vid_078c&pid_040f&col03",  "hid#vid_078c&pid_040f&col04",
            											 "hid#vid_078c&pid_040d&col02", "hid#vid_078c&pid_040d&col03", "hid#vid_078c&pid_040d&col04", 
            											 "hid#vid_078c&pid_060e&col02", "hid#vid_078c&pid_060e&col03", "hid#vid_078c&pid_060e&col04",
            											 "hid#vid_078c&pid_060f&col02", "hid#vid_078c&pid_060f&col03", "hid#vid_078c&pid_060f&col04" };
    
    /**
     * True when the URL contains any of the fifteen entries. Each test is a case-sensitive
     * substring match anywhere in the URL.
     */
    private boolean containsNonWritableDevice(String url) {
        return ((url.contains(NON_WRITABLE_DEVICE_URLS[0])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[1])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[2])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[3])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[4])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[5])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[6])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[7])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[8])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[9])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[10])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[11])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[12])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[13])) 
                || (url.contains(NON_WRITABLE_DEVICE_URLS[14])));
    }
	private static final Logger logger = Logger.getLogger(DeviceBuilder.class.getName());
	
	/**
	 * These overloads fill in a null stream connection and DeviceType.UNKNOWN, then call the
	 * four-argument form.
	 */
	public boolean createDevice(ConnectionType connectionType, String URL) {
		return createDevice(connectionType, URL, null);
	}
	
	public boolean createDevice(ConnectionType connectionType, String URL, StreamConnection streamConnection) {
	    return createDevice(connectionType, DeviceType.UNKNOWN, URL, streamConnection);
	}
	
	public boolean createDevice(ConnectionType connectionType, DeviceType deviceType, String URL) {
        return createDevice(connectionType, deviceType, URL, null);
    }

    /**
     * Returns true only after a device has been built and stored in createdDevice. Every rejection
     * or failure is logged and returns false, and createdDevice keeps its earlier value.
     */
    public boolean createDevice(ConnectionType connectionType, DeviceType deviceType, String URL, StreamConnection streamConnection) {
        
	    // Checked before the non-writable test, which would otherwise call contains on a null URL.
	    if (URL == null || URL.length() == 0) {
            logger.severe("DeviceBuilder: Empty deviceURL passed to connectDevice");
            return false;
        }
	    // Fail in Non-Writable devices
	    if (containsNonWritableDevice(URL)) {
            logger.info("Non writable device returning false.");
            return false;
        }
        // A Gen3 receiver is recognised either by the requested type or by the URL, so a call made
        // with DeviceType.UNKNOWN is still gated by PULSE_SCAN.
        if (deviceType.isReceiverGen3() || URL.contains(GEN3_URL) ) {
            if (!DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.PULSE_SCAN)) {
                logger.info("Scan pulse receiver disabled returning false ");
                return false;   
            }
        }
        logger.info("Trying to connect to " + deviceType + " on port " + URL + "...");
        
        try {
            // With a null device, processURL creates a fresh connection and connects by URL. Its
            // results land in connection, deviceIO and the two processors.
            if (processURL(null, connectionType, deviceType, URL, streamConnection)) {
                // Receiver IO types go through the chain below: Gen3 first, then Gen2 HID, then
                // plain SrsDevice as the fallback.
                if (!deviceIO.getDeviceType().isReceiver()) {
                    logger.log(Level.INFO, "DeviceBuilder: Creating input device from URL: " + connection.getDeviceUrl());
                    InputDevice inputDevice = new InputDevice(connection.getDeviceUrl(), deviceID, defaultInputProcessor, null);
                    
                    inputDevice.setCommandMap(commandMap);
                    inputDevice.setHijackInputProcessor(hijackInputProcessor);
                    buildProcessSleepTimer(inputDevice);
                    // The input thread is started only when the new device reports itself
                    // connected.
                    if (inputDevice.isConnected()) {
                        inputDevice.startProcessInputThread();
                    }
                    createdDevice = inputDevice;
                    
                } else if (deviceIO.getDeviceType().isReceiverGen3()) {
                	logger.info("createDevice(): Creating Device: Gen3SrsDevice");
                	// A simulated connection type gets the virtual Gen3 class even though the IO
                	// reports a Gen3 receiver.
                	if (connectionType.isSimulated()) {
                		createdDevice = new VirtualGen3SrsDevice(deviceID, connection.getDeviceUrl());
                	} else {
                		createdDevice = new Gen3SrsDevice(deviceID, connection.getDeviceUrl());
                	}
                } else if (deviceIO.getDeviceType().isGen2HID()) {
                	logger.info("createDevice(): Creating Device: Gen2SrsHidDevice");
                    createdDevice = new Gen2SrsHidDevice(deviceID, connection.getDeviceUrl());
                } else {
                	logger.info("createDevice(): Creating Device: SrsDevice");
                    createdDevice = new SrsDevice(deviceID, connection.getDeviceUrl());
                }
                
                // Every device kind gets its connection and IO here, after construction, because
                // the constructors take only the ID and the URL.
                createdDevice.setConnection(connection);
                createdDevice.setDeviceIO(deviceIO);      
                commandMap = null; // Make sure a cached command map won't get used if creating multiple devices
                
            } else {
                return false;
            }

        } catch (IOException e) {
            logger.severe("DeviceBuilder: IOException thrown when attempting to connect to " + URL + "\r\n" + e.getMessage());
            return false;
        }

        return true;
	}
	
	/**
	 * Holds the list's monitor for the whole loop, so other code synchronizing on the same list
	 * cannot change it during the restore. restoreDevice catches each device's exceptions on its
	 * own.
	 */
	public void restoreDevices(List<IDevice> deviceList) {
        synchronized (deviceList) {
            for (IDevice device : deviceList) {
                restoreDevice(device);
            }
        }
    }
	
    /**
     * Reconnects an existing device in place, reusing its URL, its connection type and its IO's
     * device type. Returns true only if processURL succeeds and nothing throws afterwards.
     */
    public boolean restoreDevice(IDevice device) {
        boolean deviceRestored = false;
        
        if (device.getDeviceType().isReceiverGen3() || device.getDeviceUrl().contains(GEN3_URL)){
            if (!DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.PULSE_SCAN)) {
                logger.info("Scan pulse receiver disabled returning false ");
                return false;   
            }
        }
        ConnectionType connectionType = device.getConnectionType();
        // Devices with a workspace connection are never restored through this path.
        if (connectionType.isWorkspace()) {
            return false;
        }
        try {
            String url = device.getDeviceUrl();
            logger.info("restoreDevice(): Restoring Device: " + url);
            
            // Because the device is passed in, processURL either keeps its IO (when
            // connectOnStartup is false) or lets the device connect itself.
            if (processURL(device, connectionType, device.getDeviceIO().getDeviceType(), url)) {
                device.setConnection(connection);
                device.setDeviceIO(deviceIO);
                buildProcessSleepTimer(device);
                if (device instanceof IPointerDevice) {
                    //if not configured then disconnect
                    if(device.getDeviceIO() instanceof RFCommDeviceIO) {
                       if(!((RFCommDeviceIO)device.getDeviceIO()).isConfigured()) {
                          device.getConnection().disconnect();
                       }
                    }
                    logger.info("restoreDevice(): device type: IPointerDevice");
                    IPointerDevice restoredDevice = (IPointerDevice) device;
                    restoredDevice.setCurrentInputProcessor(defaultInputProcessor);
                    restoredDevice.setDefaultInputProcessor(defaultInputProcessor);
                    // Re-applies the device's current double-click radius and timeout through
                    // their setters.
                    restoredDevice.setDoubleClickRadius(restoredDevice.getDoubleClickRadius());
                    restoredDevice.setDoubleClickTimeout(restoredDevice.getDoubleClickTimeout());
                    restoredDevice.restoreCalibration();
                    restoredDevice.setHijackInputProcessor(hijackInputProcessor);

                    // Screen bounds are refreshed before the input thread starts.
                    restoredDevice.getCursorController().updateScreenBounds();
                    if (restoredDevice.isConnected()) {
                        restoredDevice.startProcessInputThread();
                    }
                } else {
                    // For Gtco RF and HSIR IOs, the instructor-clicker flag and ID stored on the
                    // device are copied into the new IO. To read them, the device is cast to
                    // ISrsDevice.
                    if (deviceIO instanceof GtcoRfDeviceIO) {
                        logger.info("restoreDevice(): deviceIO: GtcoRfDeviceIO");
                        ((GtcoRfDeviceIO) deviceIO).enableInstructorClicker(((ISrsDevice)device).isEnableInstructorClicker());
                        ((GtcoRfDeviceIO) deviceIO).setInstructorClickerId(((ISrsDevice)device).getInstructorClickerId());
                    } else if (deviceIO instanceof GtcoHSIRDeviceIO) {
                        logger.info("restoreDevice(): deviceIO: GtcoHSIRDeviceIO");
                        ((GtcoHSIRDeviceIO) deviceIO).enableInstructorClicker(((ISrsDevice)device).isEnableInstructorClicker());
                        ((GtcoHSIRDeviceIO) deviceIO).setInstructorClickerId(((ISrsDevice)device).getInstructorClickerId());
                    }
                }
                this.createdDevice = device;
                deviceRestored = true;
            }
        } catch (Exception e) {
            // Any exception, a failed cast included, is logged and the method reports false.
            logger.severe("DeviceBuilder: unable to restore device: " + e.toString());
        }
        return deviceRestored;
    }
    
	private void buildProcessSleepTimer(IDevice device) {
	}

	/**
	 * Only a Bluetooth connection takes the stream. For other connection types this call changes
	 * nothing.
	 */
	public void rebuildConnection(IDevice device, StreamConnection streamConnection) {
        IDeviceConnection oldConnection = device.getConnection();
		setStreamConnection(oldConnection, streamConnection);
	}
	
	private boolean processURL(IDevice device, ConnectionType connectionType, DeviceType deviceType, String url) throws IOException {
		return processURL(device, connectionType, deviceType, url, null);
	}
	
    /**
     * Takes one of three paths. A null device opens a new connection by URL. A device with
     * connectOnStartup false keeps its current IO without connecting. Any other device connects
     * itself, and the builder adopts the IO and connection that result. Errors, including
     * UnsatisfiedLinkError from a missing native library, are logged and return false.
     */
    private boolean processURL(IDevice device, ConnectionType connectionType, DeviceType deviceType, String url, StreamConnection streamConnection) throws IOException {

        try {
			connection = getConnection(device, connectionType, deviceType);
			logger.log(Level.INFO, "Connection type is: " + connection.toString());
		    // Gives the stream to a Bluetooth connection before any connect call uses it.
		    setStreamConnection(connection, streamConnection);
		
		    if ((device != null) && (!device.connectOnStartup())) {
			deviceIO = device.getDeviceIO();
		    }
		    else if (device != null) {
	    		// Saved so it can be restored if connect leaves the device without an IO.
	    		IDeviceIO oldDeviceIO = device.getDeviceIO();
	    	    device.setConnection(connection);
                logger.info("processURL(): Connecting Device: " + device.getDeviceUrl());
			    device.connect();
			    deviceIO = device.getDeviceIO();
			    
			    /*
			     * in case a device IO is not returned use the one from the device
			     */
			    if (deviceIO == null) {
			        device.setDeviceIO(oldDeviceIO);
			        deviceIO = oldDeviceIO;
			    }
                // Re-read because connect may have replaced the connection the builder set on the
                // device.
                connection = device.getConnection();
			    
			    // A touch-panel connection must be given the IO back; the cast assumes it is a
			    // TouchPanelDeviceIO.
			    if (connection.getConnectionType().isTouchpanelAPI()) {
			    	 ((TouchPanelConnection)connection).setDeviceIO((TouchPanelDeviceIO)deviceIO);
			    }
	    		
	    	}
			else {
			    deviceIO = connection.connect(url);
			}

			// Drawn even when the IO turns out null, so a failed build still uses up an ID.
			deviceID = DeviceIDGenerator.getNextId();
	    }
	    catch(UnsatisfiedLinkError le) {
	    	logger.info("UnsatisfiedLinkError thrown when attempting to connect to a device");
	    	return false;
	    }
	    catch(Exception e) {
	    	logger.info("Exception thrown when attempting to connect to a device");
	    	e.printStackTrace();
	    	return false;
	    }
	    
	    if (deviceIO != null) {

                logger.log(Level.INFO, "DeviceIO type is: " + deviceIO.toString());
                DeviceType ioDeviceType = deviceIO.getDeviceType();
                
                // A pointer device being restored keeps its own command map. In every other case
                // the map comes from CommandMapFactory by IO device type.
                if (device != null && device instanceof IPointerDevice) {
                  commandMap = ((IPointerDevice)device).getCommandMap();
                } else {
                  commandMap = null;
                }
                
                if (commandMap == null) {
                    commandMap = CommandMapFactory.getCommandMap(ioDeviceType);
                }
                // Both processors are rebuilt only when an IO exists. When deviceIO is null they
                // keep their earlier values, but the check below still fails on deviceIO.
                defaultInputProcessor = new DeviceInputProcessor(commandMap);
                hijackInputProcessor = HijackInputProcessorFactory.getHijackInputProcessor(ioDeviceType, deviceID);
            }
	    
	    boolean deviceBuilt = false;
        // True only when connection, deviceIO and defaultInputProcessor are all set. A failed
        // connect returns false before this check is reached.
        if (connection != null && deviceIO != null && defaultInputProcessor != null ) {
			deviceBuilt = true;
			logger.log(Level.INFO, "DeviceBuilder: Successfully built new InputDevice for " + connection.getDeviceUrl());
		}
		else {

			logger.log(Level.WARNING, "DeviceBuilder: Was unable to build InputDevice for " + url);
		}

	return deviceBuilt;
    }

    /**
     * Casts to BluetoothConnection whenever the type reports Bluetooth. A null stream is passed on
     * as it is.
     */
    private void setStreamConnection(IDeviceConnection connection, StreamConnection streamConnection) {
        if (connection.getConnectionType().isBluetooth()) {
            BluetoothConnection btConnection = (BluetoothConnection)connection;
            btConnection.setStreamConnection(streamConnection);
        }
    }
	
	protected IDeviceConnection getConnection(IDevice device, ConnectionType connectionType) {
		return getConnection(device, connectionType, DeviceType.UNKNOWN);
	}
	
	/**
	 * Tests the type flags in a fixed order and returns the first match, so a type that reports
	 * several flags gets the earliest one (Bluetooth before USB, and so on). A type that matches
	 * none throws IllegalArgumentException, which processURL turns into false.
	 */
	protected IDeviceConnection getConnection(IDevice device, ConnectionType connectionType, DeviceType deviceType) {
		if(connectionType.isBluetooth())
		{
			logger.log(Level.INFO, "DeviceBuilder: Connection type is bluetooth");

			return new BluetoothConnection();
		}

		if (connectionType.isUSB()) {
			logger.log(Level.INFO, "DeviceBuilder: Connection type is USB");
			return new USBConnection();
		}
		
		if (connectionType.isSerial()) {
			SerialConnection serial = new SerialConnection(deviceType);
			logger.log(Level.INFO, "DeviceBuilder: Connection type is Serial");
			// Only serial connections register this builder as a listener, so connectionChanged
			// follows only a serial connection that gets replaced.
			serial.addConnectionListeners(this);
			return serial;
		}
		
		if (connectionType.isRF()) {
			logger.log(Level.INFO, "DeviceBuilder: Connection type is RF");
			// RF and TurningSDK connections are built from the device's current IO, so they depend
			// on a device being passed in.
			return new RFCommHubDeviceConnection(device.getDeviceIO());
		}
		
		if (connectionType.isTurningSDK()) {
			logger.log(Level.INFO, "DeviceBuilder: Connection type is TurningSDK");
			return new TurningConnection(device.getDeviceIO());
		}
        
        if (connectionType.isResponseIO()) {
            logger.log(Level.INFO, "DeviceBuilder: Connection type is ResponseIO");
            return new ResponseIOConnection();
        }
		
		
		if (connectionType.isSimulated()) {
			logger.log(Level.INFO, "DeviceBuilder: Connection type is Simulator");
			return new VirtualConnection(deviceType);
		}
		
		if (connectionType.isWorkspace()) {
			logger.log(Level.INFO, "DeviceBuilder: Connection type is WorkspaceTable Connection");
			return new WorkspaceTabletConnection("");
		}

		if (connectionType.isTouchpanelAPI()) {
			logger.log(Level.INFO, "DeviceBuilder: Connection type is TouchPanelAPI Connection");
			return new TouchPanelConnection();
		}

		throw new IllegalArgumentException("Invalid connection type: "+connectionType);
	}
	
	public IDevice getDevice() {
	    return this.createdDevice;
	}

	@Override
	public void connectionChanged(IDeviceConnection oldConnection, IDeviceConnection newConnection) {
		// Compared by identity, so only the exact connection the builder holds is swapped and
		// notices about other connections are ignored.
		if (this.connection == oldConnection) {
			this.connection = newConnection;
		}
	}

}
