/*
 * A single-instance TCP server that accepts only loopback connections. init must come before
 * start: it stops any running server, binds a free port and saves that port in DeviceManagerState.
 * start launches a daemon thread running run(), which wraps each accepted socket in a
 * ConnectionHandler. stop closes the port, waits briefly for that thread and stops every handler.
 * serverPort survives stop, so a later start listens again on the same number.
 */
package zalritia.dm;

import zalritia.dm.deviceapi.DeviceManagerState;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scripting server: client programs connect on a local TCP port, recorded in
 * DeviceManagerState, and each gets a ConnectionHandler.
 */
public class DeviceManagerServer implements Runnable {
	private static final Logger logger = Logger.getLogger(DeviceManagerServer.class.getName());
	private static final DeviceManagerServer INSTANCE = new DeviceManagerServer();

	private IServiceList serviceList;
	private ServerSocket serverSocket;
	/**
	 * -1 means no port is bound. That value is also saved to DeviceManagerState when binding
	 * fails.
	 */
	private int serverPort = -1;
	private Thread acceptThread;
	/**
	 * Guarded by its own lock, because the accept thread adds to it while stop() may be iterating
	 * over it.
	 */
	private final List<ConnectionHandler> handlers = new ArrayList<ConnectionHandler>();

	private DeviceManagerServer() {
	}

	public static DeviceManagerServer getInstance() {
		return INSTANCE;
	}

	/**
	 * Stops a running server, then binds a free local port for the given services and records it
	 * in DeviceManagerState.
	 */
	public synchronized void init(IServiceList list) {
		// Closes the earlier socket and its clients before a new port is bound, so re-initializing
		// never leaves two listeners running.
		stop();
		serviceList = list;
		try {
			// Port 0 lets the OS pick a free port. Binding to loopback means only programs on this
			// machine can connect. 50 is the backlog.
			serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			serverPort = serverSocket.getLocalPort();
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Device Manager Server could not open a port", e);
			serverSocket = null;
			serverPort = -1;
		}
		// Saved even when it is -1, so the stored state shows that binding failed.
		DeviceManagerState.getInstance().setServerPort(serverPort);
		DeviceManagerState.getInstance().save();
	}

	/** Starts taking clients; after stop() it listens again on the same port. */
	public synchronized void start() {
		if (serviceList == null) {
			throw new IllegalStateException("DeviceManagerServer.init must be called before start");
		}
		// An accept thread that is already running means start has nothing to do, so calling start
		// twice makes only one thread.
		if (acceptThread != null) {
			return;
		}
		try {
			if (serverSocket == null || serverSocket.isClosed()) {
				serverSocket = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress());
			}
			acceptThread = new Thread(this, "DeviceManagerServer");
			acceptThread.setDaemon(true);
			acceptThread.start();
			logger.info("Device Manager Server listening on port " + serverPort);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Device Manager Server could not listen on port " + serverPort, e);
		}
	}

	public void run() {
		// Copied to a local so the loop watches the socket it started with, even if init later
		// replaces the field.
		ServerSocket socket = serverSocket;
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				synchronized (handlers) {
					// Disconnected handlers are dropped on each new accept, which keeps the list
					// from growing with dead clients.
					handlers.removeIf(handler -> !handler.isConnected());
					handlers.add(new ConnectionHandler(client, serviceList));
				}
			} catch (IOException e) {
				// stop() closing the socket makes accept throw. Only failures while the socket is
				// still open are logged.
				if (!socket.isClosed()) {
					logger.log(Level.WARNING, "Device Manager Server failed to accept a client", e);
				}
			}
		}
	}

	/** Closes the port and every client connection. */
	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Error closing the Device Manager Server port", e);
		}
		if (acceptThread != null) {
			try {
				// Waits at most 500 ms. The thread is a daemon, so if it is still alive it does
				// not keep the JVM running.
				acceptThread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Cleared so that a later start() creates a new accept thread instead of returning
			// early.
			acceptThread = null;
		}
		synchronized (handlers) {
			for (ConnectionHandler handler : handlers) {
				try {
					handler.stop();
				} catch (IOException e) {
					logger.log(Level.WARNING, "Error closing a client connection", e);
				}
			}
			handlers.clear();
		}
	}

	public int getServerPort() {
		return serverPort;
	}
}
