package zalritia.dm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs GenericEvents one after another on a single background thread, in the order queued.
 */
public class GenericEventManager {

	private static final Logger logger = Logger.getLogger(GenericEventManager.class.getName());
	private static final GenericEventManager INSTANCE = new GenericEventManager();

	/**
	 * A single thread keeps events in queue order; daemon, so it does not hold the JVM open.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Generic Event Thread");
			t.setDaemon(true);
			return t;
		}
	});

	private GenericEventManager() {
	}

	public static GenericEventManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Queues the event; it runs after the events queued before it.
	 */
	public void invokeAndBeginEvent(final GenericEvent event) {
		// Returns at once; the event runs later on the worker thread.
		executor.execute(new Runnable() {
			public void run() {
				try {
					event.invoke();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Generic event failed", e);
				}
			}
		});
	}
}
