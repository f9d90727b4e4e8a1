package zalritia.dm;

/**
 * Informed when a device on an RF hub powers down.
 */
public interface IPowerDownListener {

	/**
	 * The address uses the same long form as IFriendlyNameChangedListener.
	 */
	public void powerDown(long deviceAddress);
}
