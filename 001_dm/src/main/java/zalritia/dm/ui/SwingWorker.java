package zalritia.dm.ui;

import javax.swing.SwingUtilities;

/**
 * Classic worker: construct() runs on a new thread after start(); finished() then runs on the
 * event dispatch thread. get() waits for and returns construct()'s value.
 */
public abstract class SwingWorker {
	private Object value;
	private Thread thread;

	public abstract Object construct();

	/** Called on the event dispatch thread after construct() has returned. */
	public void finished() {
	}

	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object x) {
		value = x;
	}

	public SwingWorker() {
		// Made here but started only by start(); once construct() has returned the field is null
		// and start() does nothing.
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					// Cleared even when construct() throws, so get() stops waiting; value then
					// stays null and finished() is never called.
					synchronized (SwingWorker.this) {
						thread = null;
					}
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		});
	}

	public void start() {
		Thread t = thread;
		if (t != null) {
			t.start();
		}
	}

	/** Waits for construct() to finish and returns its value (null if interrupted). */
	public Object get() {
		while (true) {
			Thread t;
			synchronized (this) {
				t = thread;
			}
			if (t == null) {
				return getValue();
			}
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
