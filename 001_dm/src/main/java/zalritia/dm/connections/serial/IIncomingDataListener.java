package zalritia.dm.connections.serial;

/**
 * Receives data as it arrives from a device.
 */
public interface IIncomingDataListener<T> {
	/**
	 * Called on the reading thread. Gen2DataNotificationListener passes each call an array of its
	 * own.
	 */
	public void onIncomingData(T data);
}
