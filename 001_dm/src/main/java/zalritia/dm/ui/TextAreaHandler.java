package zalritia.dm.ui;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Log handler that appends formatted records to the LogForm's text area. */
public class TextAreaHandler extends Handler {

	/**
	 * Static, so every instance writes to the one area last set.
	 */
	private static JTextArea textArea;

	public TextAreaHandler() {
		setFormatter(new SimpleFormatter());
	}

	/** Makes area the target of every TextAreaHandler, adding one to the root logger if none is there. */
	public static synchronized void setTextArea(JTextArea area) {
		textArea = area;
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			if (handler instanceof TextAreaHandler) {
				return;
			}
		}
		root.addHandler(new TextAreaHandler());
	}

	@Override
	public void publish(LogRecord record) {
		// Read once, so close() between the check and the append cannot null it; the append runs
		// on the event dispatch thread.
		final JTextArea area = textArea;
		if (area == null || !isLoggable(record)) {
			return;
		}
		final String text = getFormatter().format(record);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				area.append(text);
			}
		});
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
		// Stops output for every instance, not only this one.
		textArea = null;
	}
}
