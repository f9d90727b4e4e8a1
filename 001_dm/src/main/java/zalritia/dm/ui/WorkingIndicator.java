package zalritia.dm.ui;

import java.awt.Cursor;

import javax.swing.JFrame;

/** Shows that a frame is busy with the wait cursor, between startWait and stopWait. */
public class WorkingIndicator {

	private final JFrame frame;

	private WorkingIndicator(JFrame frame) {
		this.frame = frame;
	}

	public static WorkingIndicator newDefaultInstance(JFrame frame) {
		return new WorkingIndicator(frame);
	}

	public void startWait() {
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Sets the default cursor, not the one the frame had before; calls do not nest.
	 */
	public void stopWait() {
		frame.setCursor(Cursor.getDefaultCursor());
	}
}
