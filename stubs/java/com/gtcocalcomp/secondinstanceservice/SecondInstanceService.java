// Stand-in for the maker's second-instance library (not served by any registry): a small working
// replacement. begin(port) listens on loopback; an instance that cannot bind the port connects to
// it instead and exits, and the first instance's listeners get a SecondInstanceEvent.
package com.gtcocalcomp.secondinstanceservice;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class SecondInstanceService {
	private static final Logger logger = Logger.getLogger(SecondInstanceService.class.getName());
	private static final SecondInstanceService INSTANCE = new SecondInstanceService();
	private final List<SecondInstanceListener> listeners = new CopyOnWriteArrayList<SecondInstanceListener>();
	private ServerSocket serverSocket;

	public static SecondInstanceService getInstance() {
		return INSTANCE;
	}

	public void addSecondInstanceListener(SecondInstanceListener listener) {
		listeners.add(listener);
	}

	public synchronized void begin(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try {
			serverSocket = new ServerSocket(port, 5, loopback);
		} catch (BindException e) {
			logger.info("Another instance holds port " + port + ", telling it");
			new Socket(loopback, port).close();
			System.exit(0);
		}
		final ServerSocket server = serverSocket;
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					SecondInstanceEvent event = new SecondInstanceEvent(this);
					for (SecondInstanceListener listener : listeners) {
						listener.secondInstanceAction(event);
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "SecondInstanceService");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void close() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				logger.warning("close: " + e);
			}
			serverSocket = null;
		}
	}
}
