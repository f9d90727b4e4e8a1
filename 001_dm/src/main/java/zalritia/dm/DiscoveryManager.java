/*
 * Keeps a static set of DiscoveryListeners and a discovering flag. Each fire method sets the flag
 * before notifying, so a listener that calls isDiscovering sees the new state. Listeners run on
 * the firing thread, over a snapshot of the list.
 */
package zalritia.dm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the DiscoveryListeners when device discovery starts and finishes.
 */
public class DiscoveryManager {

	private static final Logger logger = Logger.getLogger(DiscoveryManager.class.getName());
	private static final List<DiscoveryListener> listeners = new ArrayList<DiscoveryListener>();
	/**
	 * Volatile so that isDiscovering called on any thread sees the state last fired.
	 */
	private static volatile boolean discovering = false;

	private DiscoveryManager() {
	}

	public static void addDiscoveryListener(DiscoveryListener listener) {
		synchronized (listeners) {
			// Adding the same listener twice is ignored, so each listener is told at most once per
			// event.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeDiscoveryListener(DiscoveryListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public static boolean isDiscovering() {
		return discovering;
	}

	public static void fireDiscoveryStarted() {
		discovering = true;
		for (DiscoveryListener listener : copyListeners()) {
			try {
				listener.discoveryStarted();
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Discovery listener failed on discoveryStarted", e);
			}
		}
	}

	public static void fireDiscoveryFinished() {
		discovering = false;
		for (DiscoveryListener listener : copyListeners()) {
			try {
				listener.discoveryFinished();
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Discovery listener failed on discoveryFinished", e);
			}
		}
	}

	// listeners may remove themselves while being told
	private static List<DiscoveryListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<DiscoveryListener>(listeners);
		}
	}
}
