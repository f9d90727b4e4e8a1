package zalritia.dm.connections;

/**
 * Turns a raw report of a device into device messages; both return null for a report
 * they do not take.
 */
public interface IDeviceMessageParser {
	public DeviceMessage parseMessage(byte[] message);
	/**
	 * Returns all the messages one report holds, or null rather than an empty array when there are
	 * none.
	 */
	public DeviceMessage[] parseMessages(byte[] message);
}
