package zalritia.dm.connections.http;

import zalritia.dm.IServiceClient;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.io.IOException;
import java.net.Socket;

/**
 * The client behind the HTTP server. An HTTP client cannot be written to at any time, so what
 * the services send it is kept until the next request takes it as its answer.
 */
public class HttpClient implements IServiceClient {
	private static final HttpClient INSTANCE = new HttpClient();
	/**
	 * Static and volatile: the server thread sets it for each request, and getClientPort may read
	 * it from another thread.
	 */
	private static volatile Socket client;

	private final StringBuilder pending = new StringBuilder();

	private HttpClient() {
	}

	public static HttpClient getInstance() {
		return INSTANCE;
	}

	/** Records the socket of the request being served. */
	public static void setClient(Socket socket) {
		client = socket;
	}

	public void sendMessageToClient(IClientMessage message) {
		sendMessageToClient(message, true);
	}

	public synchronized void sendMessageToClient(IClientMessage message, boolean logError) {
		// The message is stored with its line breaks removed and appended to what is already
		// pending. logError plays no part, because appending cannot fail.
		pending.append(message.getXML().replaceAll("\n", ""));
	}

	/** @return everything sent to the client since the last call */
	public synchronized String takeMessages() {
		// Synchronized with the append, so a message sent between reading and clearing is never
		// lost.
		String messages = pending.toString();
		pending.setLength(0);
		return messages;
	}

	public int getClientPort() {
		Socket socket = client;
		// Gives 0 until the first request has been seen.
		return socket == null ? 0 : socket.getPort();
	}

	/** HTTP clients come and go with each request; the client is always reachable through the next one. */
	public boolean isConnected() {
		return true;
	}

	/** Drops what was kept for the client. */
	public void close() throws IOException {
		takeMessages();
	}
}
