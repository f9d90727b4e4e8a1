/*
 * Builds an InputDevice that needs no hardware. The constructor supplies a pad command map and an
 * input processor, then connects through an in-memory connection so the device has a device IO
 * from the start. That IO answers every read with a new empty DeviceMessage, and its size and
 * identity values are fixed apart from the product name, which follows the device type.
 * processInput is overridden with an empty body.
 */
package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.PadCommandMap;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

public class MockInputDevice extends InputDevice{
	
	public MockInputDevice(final String id, final int recievingPort, final DeviceType type, 
			final String displayName, final boolean isPresenter, final boolean lock) {
		
		// setDefaultInputProcessor below then installs a MockDeviceInputProcessor as the default,
		// in place of the processor given here.
		super(id, recievingPort, new DeviceInputProcessor(new PadCommandMap())	, null);
		super.setDisplayName(displayName);
		super.setIsPresenter(isPresenter);
		super.setLock(lock);
		setDefaultInputProcessor(new MockDeviceInputProcessor(new PadCommandMap()));			

		// Has to be assigned before the connect call at the end of the constructor, which reads
		// it.
		deviceConnection = new IDeviceConnection() {

			boolean isConnected = false;
			
			// Each call marks the connection as connected and returns a new device IO, so lock
			// state and device type start over from the constructor's type on every reconnect.
			public IDeviceIO connect(String id) throws IOException {
				
				isConnected = true;
				
				return new IPointerDeviceIO() {
					
					private boolean locked = false;
					
					private DeviceType deviceType = type;
					
					private boolean performingFirmwareUpdate;
					
					public boolean isPerformingFirmwareUpdate() {
						return performingFirmwareUpdate;
					}

					public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
						this.performingFirmwareUpdate = performingFirmwareUpdate;
					}
					

					public DeviceType getDeviceType() {
						return deviceType;
					}

					// Never returns null; each poll yields a new empty message.
					public DeviceMessage getMessage() {
						return new DeviceMessage();
					}

					public void sendMessage(byte[] message) {}

					public void setDeviceType(final DeviceType newType) {
						deviceType = newType;						
					}

					public boolean hasInput() {
						return false;
					}

					public void beep() {}

					// Derived from the current device type, so a null type here ends in a
					// NullPointerException.
					public String getProductName() {
						return deviceType.getDisplayName();
					}

					public String getDeviceSizeDisplayString() {
						return "Some Display Name";
					}

					public String getManufacturer() {
						return "Manufacturer";
					}

					public int getBatteryLevel() {
						return -1;
					}

					public String getSerialNumber() {
						return "-2";
					}

					public String getFirmWareVersion() {
						return "V1.0";
					}

					// Reports a fixed 32000 by 24000 range whatever the device type.
					public int getMaxX() {
						return 32000;
					}

					public int getMaxY() {
						return 24000;
					}

					public void initializeDevice() throws IOException {}

					public boolean isLocked() {
						return this.locked;
					}

					public void setLock(final boolean lock) {
						this.locked = lock;						
					}

					public void setDeviceMessageParser(final IDeviceMessageParser parser) {}

					public void writeDisplayNameToDevice(final String name) {}

					public void setInactivityTime(int inactivityTime) {
					}
					
					public boolean activateAbsoluteMode() {
						return false;
					}

					public boolean activateMouseMode(boolean restore) {
						return false;
					}

					public boolean isMouseModeDevice() {
						return false;
					}
					
				};
			}

			public void disconnect() {
				isConnected = false;
			}

			public ConnectionType getConnectionType() {
				return ConnectionType.RF;
			}

			public boolean isConnected() {
				return isConnected;
			}

			public String getDeviceUrl() {return null;}

			public int getInterfaceTypeID() {
				return 0;
			}
			
			public boolean isPhysicalDevicePresent()
			{
				return false;
			}
			
		};
		
		// connect declares IOException, so the call is wrapped even though the connection above
		// never throws; a failure would only be printed.
		try {			
			super.setDeviceIO(deviceConnection.connect(id));			
		} catch (final IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Empty, so whatever InputDevice.processInput does is skipped for this device.
	 */
	@Override
	public void processInput(){}
}
