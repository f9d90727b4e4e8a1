package zalritia.dm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test client of the device manager server: sends message lines and keeps the last line received.
 */
public class FakeClientApp implements Runnable {
	private final Socket socket;
	/**
	 * Empty until the first line arrives; written by the reader thread.
	 */
	private volatile String receivedMessage = "";

	public FakeClientApp(int port) {
		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), port);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot connect to port " + port, e);
		}
		// Reading begins as soon as the connection opens.
		Thread reader = new Thread(this, "FakeClientApp");
		reader.setDaemon(true);
		reader.start();
	}

	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				// Only the last line is kept; earlier ones are overwritten.
				receivedMessage = line;
			}
		} catch (IOException e) {
			// the connection was closed
		}
	}

	/** Sends the message as one line on the connection opened to the port. */
	public void sendMessageToServer(byte[] message, int port) {
		// The port is only used in the error text; data goes on the socket opened by the
		// constructor. A newline inside the message would split it into two lines.
		try {
			OutputStream out = socket.getOutputStream();
			out.write(message);
			out.write('\n');
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot send to port " + port, e);
		}
	}

	public String getReceivedMessage() {
		return receivedMessage;
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
