// Stand-in for the memory-monitor tool (not served by any registry): a small window that shows
// the JVM's memory use, refreshed every second.
package performance;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MemoryMonitor {

	public static void runMemoryMonitor() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JLabel label = new JLabel();
				final JFrame frame = new JFrame("Memory");
				frame.add(label);
				final Timer timer = new Timer(1000, e -> label.setText(usage()));
				timer.setInitialDelay(0);
				timer.start();
				frame.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosed(java.awt.event.WindowEvent e) {
						timer.stop();
					}
				});
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				label.setText(usage());
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	static String usage() {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024 * 1024;
		return String.format("  Used %d MB of %d MB (max %d MB)  ", (rt.totalMemory() - rt.freeMemory()) / mb,
				rt.totalMemory() / mb, rt.maxMemory() / mb);
	}
}
