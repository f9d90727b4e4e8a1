package zalritia.dm.ui.properties;

import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Configuring the clickers of an RF receiver: tells which channel to set them to and lists each
 * clicker heard from while the tab is open.
 */
public class ConfigureClickersManager implements IIncomingDataListener<Object> {

	private final ISrsDevice device;
	private final DefaultListModel clickers = new DefaultListModel();
	private final JPanel panel = new JPanel(new BorderLayout(0, 8));

	public ConfigureClickersManager(ISrsDevice device) {
		this.device = device;
		// Channel 1 is shown when the device has no configuration.
		int channel = device.getConfiguration() == null ? 1 : device.getConfiguration().getBaseChannel();
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		// The help string is a format string taking the channel as its one argument.
		panel.add(new JLabel("<html>" + String.format(DmResourceBundle.getString("CONFIGURE_CLICKERS_HELP"), channel) + "</html>"), BorderLayout.NORTH);
		panel.add(new JScrollPane(new JList(clickers)), BorderLayout.CENTER);
	}

	/** Lists the clickers heard while the tab shows. */
	public void start() {
		device.addKeypadDataListener(this);
	}

	public JPanel getConfigureClickersPanel() {
		return panel;
	}

	public void release() {
		device.removeKeypadDataListener(this);
	}

	public void onIncomingData(Object data) {
		addClickerIds(data, clickers, null);
	}

	/** Lists each clicker the keypad data (one or a collection) comes from, once; padIds, if given, gets its pad id. */
	static void addClickerIds(Object data, final DefaultListModel clickers, Map<String, Integer> padIds) {
		// Collections may nest; items of any other type are skipped.
		if (data instanceof Collection<?>) {
			for (Object item : (Collection<?>) data) {
				addClickerIds(item, clickers, padIds);
			}
		} else if (data instanceof IKeypadData) {
			final String id = ((IKeypadData) data).getClickerId();
			if (padIds != null) {
				// Written at once on the calling thread; a later pad id for the same clicker
				// replaces the earlier one.
				padIds.put(id, ((IKeypadData) data).getPadID());
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Checked on the event dispatch thread when the update runs, so a clicker
					// twice in one batch is still listed once.
					if (!clickers.contains(id)) {
						clickers.addElement(id);
					}
				}
			});
		}
	}
}
