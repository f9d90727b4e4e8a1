/*
 * A test server on a loopback port chosen by the OS. Its accept thread builds a Handler for each
 * connection, and each Handler gets its own reader thread. Only the newest Handler is kept. A
 * Handler reads newline-ended lines, turns each into a client message and runs it through
 * ClientMessageHandlerFactory.execute against a service list holding only service 0. Replies go
 * back as single lines.
 */
package zalritia.dm;

import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Test server offering only the clicker session service (id 0); it keeps the last message each
 * client sent and carries it out as the real server does.
 */
public class FakeDeviceManagerServer implements Runnable {
	private final ServerSocket serverSocket;
	/**
	 * Volatile because it is set on the accept thread and read by the test thread. Each new client
	 * replaces it, so stop() closes only the newest connection.
	 */
	private volatile Handler currentHandler;

	private final IServiceList serviceList = new IServiceList() {
		public IService getService(int id) {
			// Any id other than 0 gives null, so a message sent to another service runs with a
			// null service.
			return id == 0 ? SrsServiceManager.getInstance() : null;
		}

		public String getXML() {
			return new ServiceListSerializer(Collections.singletonList(SrsServiceManager.getInstance())).getXML();
		}
	};

	public FakeDeviceManagerServer() throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this, "FakeDeviceManagerServer");
		accept.setDaemon(true);
		accept.start();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				// An earlier Handler's reader thread keeps running after it is replaced here.
				currentHandler = new Handler(serverSocket.accept());
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	public int getServerPort() {
		return serverSocket.getLocalPort();
	}

	public Handler getCurrentHandler() {
		return currentHandler;
	}

	public void stop() {
		try {
			serverSocket.close();
			if (currentHandler != null) {
				currentHandler.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	public class Handler implements IServiceClient, Runnable {
		private final Socket socket;
		private volatile IClientMessage currentMessage;

		Handler(Socket socket) {
			this.socket = socket;
			Thread reader = new Thread(this, "FakeDeviceManagerServer.Handler");
			reader.setDaemon(true);
			reader.start();
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					// A line that is not a client message gives null. execute then fails on it,
					// the exception is printed below, and reading carries on with the next line.
					currentMessage = ClientMessageFactory.createMessage(line);
					try {
						// The handler runs on this reader thread, so the next line is not read
						// until it returns.
						ClientMessageHandlerFactory.execute(currentMessage, serviceList, this);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// the connection was closed
			}
		}

		public IClientMessage getCurrentMessage() {
			return currentMessage;
		}

		public void sendMessageToClient(IClientMessage message) {
			sendMessageToClient(message, true);
		}

		/**
		 * Synchronized so that replies written from different threads do not interleave their
		 * bytes on the stream.
		 */
		public synchronized void sendMessageToClient(IClientMessage message, boolean logError) {
			try {
				// Newlines are removed so each message is exactly one line, matching the readLine
				// loop in FakeClientApp. A failed write is dropped without notice.
				socket.getOutputStream().write((message.getXML().replaceAll("\n", "") + '\n').getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// the client went away
			}
		}

		public int getClientPort() {
			return socket.getPort();
		}

		public boolean isConnected() {
			return !socket.isClosed();
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
