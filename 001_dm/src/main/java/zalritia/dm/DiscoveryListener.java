package zalritia.dm;

/**
 * Told when a device discovery pass starts and when it has finished.
 */
public interface DiscoveryListener {

	/**
	 * Called on the thread that fires discovery, after isDiscovering() has become true.
	 */
	public void discoveryStarted();

	public void discoveryFinished();
}
