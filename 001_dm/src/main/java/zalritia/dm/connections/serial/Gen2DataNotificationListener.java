/*
 * A daemon thread polls available() and reads only what is already waiting, so read does not block
 * and abort() takes effect within one poll. Each chunk goes to the listener as its own copy.
 */
package zalritia.dm.connections.serial;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Reads a receiver's stream on its own thread and hands each chunk that arrives to the listener,
 * until aborted or the stream fails.
 */
public class Gen2DataNotificationListener extends Thread {
	private static final Logger logger = Logger.getLogger(Gen2DataNotificationListener.class.getName());
	private static final int POLL_MILLIS = 10;

	private final InputStream input;
	private final IIncomingDataListener<byte[]> listener;
	/**
	 * Volatile, so abort() on another thread is seen by the loop.
	 */
	private volatile boolean running = true;

	public Gen2DataNotificationListener(InputStream input, IIncomingDataListener<byte[]> listener) {
		super("Gen2 Data Notification");
		setDaemon(true);
		this.input = input;
		this.listener = listener;
	}

	public void abort() {
		running = false;
		// The interrupt cuts short a pending sleep, which ends run() through InterruptedException.
		interrupt();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		try {
			while (running) {
				int available = input.available();
				if (available > 0) {
					// Reads at most the 1024-byte buffer. copyOf hands over a separate array
					// because the buffer is reused on the next read.
					int read = input.read(buffer, 0, Math.min(available, buffer.length));
					if (read > 0) {
						listener.onIncomingData(Arrays.copyOf(buffer, read));
					}
				} else {
					// With nothing waiting, the thread sleeps 10 ms before polling again.
					Thread.sleep(POLL_MILLIS);
				}
			}
		} catch (IOException e) {
			logger.warning("Receiver stream failed: " + e.getMessage());
		} catch (InterruptedException e) {
			// aborted
		}
	}
}
