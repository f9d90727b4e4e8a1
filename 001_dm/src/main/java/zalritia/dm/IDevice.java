/*
 * The contract every managed device meets. It covers listener registration with event firing,
 * connecting and disconnecting along with startup connection, access to the connection and IO
 * objects, the identity and description fields, the lock and presenter flags, sending raw bytes,
 * and starting and stopping the input-processing thread.
 */
package zalritia.dm;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;

/**
 * A device the DM knows about, reached through its IDeviceConnection and IDeviceIO.
 */
public interface IDevice {

	public void addDeviceListener(IDeviceListener listener);
	public void removeDeviceListener(IDeviceListener listener);
	/**
	 * Their argument types match the two IDeviceListener callbacks, handleDeviceStateChanged and
	 * activeDevice, which receive the registered listeners' notifications.
	 */
	public void fireDeviceChanged(DeviceStateChange change);
	public void fireActiveDevice(TabletTransducer transducer);

	public boolean connect();
	public void disconnect();
	public boolean isConnected();
	public void setConnectOnStartup(boolean connectOnStartup);
	public boolean connectOnStartup();

	public IDeviceConnection getConnection();
	public void setConnection(IDeviceConnection deviceConnection);
	public ConnectionType getConnectionType();
	public IDeviceIO getDeviceIO();
	/**
	 * The test devices set their IO through this setter and later cast getDeviceIO() back to that
	 * IO type, so the getter must return what was set.
	 */
	public void setDeviceIO(IDeviceIO deviceIO);

	public int getDeviceId();
	public String getID();
	public DeviceType getDeviceType();
	public String getDeviceUrl();
	public String getDisplayName();
	public void setDisplayName(String displayName);
	public String getFirmware();
	public int getInterfaceTypeID();
	public String getManufacturer();
	public String getProductName();
	public String getSerialNumber();

	public boolean isLocked();
	public void setLock(boolean lock);
	public boolean isPresenter();
	public void setIsPresenter(boolean on);

	public void sendMessageToDevice(byte[] data);
	public void startProcessInputThread();
	public void stopProcessInputThread();
}
