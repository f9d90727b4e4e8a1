package zalritia.dm;

/**
 * Informed when an RF device's friendly name changes.
 */
public interface IFriendlyNameChangedListener {

	/**
	 * The address uses the same long form as IPowerDownListener.
	 */
	public void friendlyNameChanged(long deviceAddress, String friendlyName);
}
