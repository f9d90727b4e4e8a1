package zalritia.dm;

/**
 * A unit of work run in order on the GenericEventManager's thread.
 */
public interface GenericEvent {

	/**
	 * An exception thrown here is logged by the manager, and later events still run.
	 */
	public void invoke();
}
