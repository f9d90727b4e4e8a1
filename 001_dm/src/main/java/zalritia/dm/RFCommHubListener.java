package zalritia.dm;

/**
 * Told when a device reports to an RF hub, so other hubs can give it up.
 */
public interface RFCommHubListener {

	/**
	 * sender is the hub the device now reports to; other hubs may drop that address.
	 */
	public void deviceConnectedToHub(RFCommHub sender, int deviceAddress);
}
