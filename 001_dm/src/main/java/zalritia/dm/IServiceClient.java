package zalritia.dm;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.io.IOException;

/**
 * A connected client program that services send messages to.
 */
public interface IServiceClient {
	void sendMessageToClient(IClientMessage message);

	void sendMessageToClient(IClientMessage message, boolean logError);

	int getClientPort();

	boolean isConnected();

	void close() throws IOException;

	/** Guaranteed delivery is not offered unless a client says otherwise. */
	default void setGuaranteed(boolean guaranteed) {
		// Turning guaranteed delivery off is always accepted; asking for it throws unless an
		// implementation overrides this.
		if (guaranteed) {
			throw new UnsupportedOperationException();
		}
	}

	default boolean isRunning() {
		return isConnected();
	}

	default void stop() throws IOException {
		close();
	}
}
