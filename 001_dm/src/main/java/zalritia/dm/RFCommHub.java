package zalritia.dm;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.RFCommHubDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An RF hub (attached by USB) and the RF devices reporting through it. Polling runs an
 * RFCommHubThread that reads the hub and creates, connects and feeds the hub's devices.
 */
public class RFCommHub {

	private final IDevice inputDevice;
	private final InputDeviceListModel listModel;
	private final HashMap<Integer, InputDevice> addressesToInputDevices = new HashMap<Integer, InputDevice>();
	private final List<Integer> deviceAddresses = new ArrayList<Integer>();
	private final List<RFCommHubListener> hubListeners = new ArrayList<RFCommHubListener>();
	private RFCommHubThread hubThread;

	public RFCommHub(IDevice inputDevice, InputDeviceListModel listModel) {
		this.inputDevice = inputDevice;
		this.listModel = listModel;
	}

	/**
	 * Starting twice does nothing. The thread is registered for friendly name changes before it
	 * starts.
	 */
	public synchronized void startPolling() {
		if (hubThread == null) {
			hubThread = new RFCommHubThread(this, addressesToInputDevices, deviceAddresses, listModel);
			RFCommDeviceIO.addFriendlyNameListener(hubThread);
			hubThread.start();
		}
	}

	/**
	 * Unregisters the thread before stopping it, so the stopped thread gets no more name events.
	 * Polling can later start again with a new thread.
	 */
	public synchronized void stopPolling() {
		if (hubThread != null) {
			RFCommDeviceIO.removeFriendlyNameListener(hubThread);
			hubThread.stop();
			hubThread = null;
		}
	}

	public synchronized void setPaused(boolean paused) {
		if (hubThread != null) {
			hubThread.setPaused(paused);
		}
	}

	public synchronized void reconnectAllPreviouslyRemovedPoweredOnRFDevices() {
		if (hubThread != null) {
			hubThread.reconnectAllPreviouslyRemovedPoweredOnRFDevices();
		}
	}

	/**
	 * Drops the device at this address from the hub (it now reports through another hub).
	 */
	public void removeAllInstanceOfDeviceAddress(int deviceAddress) {
		// The field is read once, so a concurrent stopPolling cannot null it between the check and
		// the call.
		RFCommHubThread thread = hubThread;
		if (thread != null) {
			thread.removeAllInstanceOfDeviceAddress(deviceAddress);
		} else {
			synchronized (deviceAddresses) {
				// Boxing is required here: remove(int) would remove by index instead of by address
				// value.
				deviceAddresses.remove(Integer.valueOf(deviceAddress));
			}
			synchronized (addressesToInputDevices) {
				addressesToInputDevices.remove(deviceAddress);
			}
		}
	}

	/**
	 * @param deviceAddress the RF device's address (its serial number)
	 */
	public boolean isDeviceConnectedToHub(int deviceAddress) {
		synchronized (deviceAddresses) {
			return deviceAddresses.contains(deviceAddress);
		}
	}

	/**
	 * True when the device talks through an RF hub IO whose address reports to this hub.
	 */
	public boolean isDeviceConnectedToHub(IPointerDevice device) {
		// The IO's serial number is parsed as the address; a serial that is not a number throws
		// NumberFormatException.
		return device != null && device.getDeviceIO() instanceof RFCommHubDeviceIO
				&& isDeviceConnectedToHub(Integer.parseInt(device.getDeviceIO().getSerialNumber()));
	}

	public void deviceConnectedToHub(int deviceAddress) {
		// Listeners are called on a copy, outside the lock, so a listener may add or remove
		// listeners without a ConcurrentModificationException.
		List<RFCommHubListener> copy;
		synchronized (hubListeners) {
			copy = new ArrayList<RFCommHubListener>(hubListeners);
		}
		for (RFCommHubListener listener : copy) {
			listener.deviceConnectedToHub(this, deviceAddress);
		}
	}

	public void addHubListener(RFCommHubListener listener) {
		synchronized (hubListeners) {
			// Null and duplicate listeners are ignored, so each one is told once.
			if (listener != null && !hubListeners.contains(listener)) {
				hubListeners.add(listener);
			}
		}
	}

	public void removeHubListener(RFCommHubListener listener) {
		synchronized (hubListeners) {
			hubListeners.remove(listener);
		}
	}

	public IDevice getInputDevice() {
		return inputDevice;
	}

	/**
	 * The hub's own IO, which reads the messages of all its devices.
	 */
	public IPointerDeviceIO getDeviceIO() {
		// The cast requires the hub's device to use a pointer IO; any other IO throws
		// ClassCastException.
		return (IPointerDeviceIO) inputDevice.getDeviceIO();
	}

	public IDeviceConnection getConnection() {
		return inputDevice.getConnection();
	}

	public String getDeviceUrl() {
		return inputDevice.getDeviceUrl();
	}

	public int getDeviceId() {
		return inputDevice.getDeviceId();
	}

	public DeviceType getDeviceType() {
		return inputDevice.getDeviceType();
	}
}
