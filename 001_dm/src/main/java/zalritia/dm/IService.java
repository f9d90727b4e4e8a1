package zalritia.dm;

/**
 * A service of the device manager that client programs can subscribe to and send data to.
 */
public interface IService {
	String getDisplayName();

	/** The id clients address the service by, as text. */
	String getServiceID();

	String getType();

	boolean isActive();

	void sendMessageToService(byte[] message);

	void subscribe(IServiceClient client);

	default int getID() {
		// Throws NumberFormatException when the service id is not a decimal integer.
		return Integer.parseInt(getServiceID());
	}

	/** Puts the service's properties back to their defaults; a service without any has none to reset. */
	default void resetProperties() {
	}
}
