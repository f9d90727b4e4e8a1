/*
 * Shows a modeless About dialog with a logo, a title, version, Java, operating system and
 * Bluetooth stack details, a clickable web link and a memory panel. The constructor first builds
 * the empty layout in initComponents. It then fills it in initMyComponents, binds Escape to close
 * and makes the dialog visible, so the caller gets an already-shown dialog from new. The text
 * block is one string, split on newlines into one centered label per line.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.connections.bluetooth.BluetoothDeviceDiscovery;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

public class AboutBoxForm extends JDialog {

	private static final String turningTecnologiesWebSite = "http://www.acme-classroom.example";


	/**
	 * initMyComponents reads and fills the fields that initComponents creates, so it would hit
	 * null fields if it ran first.
	 */
	public AboutBoxForm(Frame owner) {
		super(owner);

		initComponents();
		initMyComponents();

	}

	
	private void initMyComponents() {
		
		iconLabel.setIcon(IconFactory.getIcon("ttech_400x100.png"));
	
		Font titleFont = titleLabel.getFont();
		// deriveFont(float) keeps the style and deriveFont(int) keeps the size, so the chain gives
		// a 16-point bold title.
		titleFont = titleFont.deriveFont(16f).deriveFont(Font.BOLD);
		titleLabel.setText("Device Manager");
		titleLabel.setFont(titleFont);

		initGridPanel(new StringBuilder()
				.append(Utilities.buildApplicationVersionInfo())
				.append(" \n")
				.append("Java Version: ")
				.append(System.getProperty("java.version"))
				.append("\n")
				.append(OSdetection.getOSStats())
				.append("\n")
				.append(DmResourceBundle.getString("BLUETOOTH_STACK_LABEL"))
				.append(" ")
				.append(getBluetoothStackName())
				.append(" \n")
				.append(" \n")
				.append(DmResourceBundle.getString("COPYRIGHT")
						.replace("2011",
								"2015 Acme Classroom Systems, LLC. All rights reserved"))
				.append(" \n")
				.append(" \n")
				.append("Acme Classroom Systems\n")
				.append("100 Example Street\n")
				.append("Springfield, ST 00000\n")
				.append("555-010-0100\n")
				.append("555-010-0199\n")
				.append(" \n")
				.toString());

		webSiteLabel
		.setText("<html><p><font color=blue size=3><u>" + turningTecnologiesWebSite + "</u></font></p>");
		webSiteLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));

		memoryMonitorPanel.add(new MemoryMonitor());

		this.setTitle(DmResourceBundle.getString("ABOUT_MENU_ITEM"));

		addListeners();

		validate();
		pack();
		// Get the dialog to shrink back to its preferred size
		this.setSize(this.getPreferredSize().width, this
				.getPreferredSize().height + 26);
		this.setVisible(true);

	}
	
	private String getBluetoothStackName() {
		
		String stackName = DmResourceBundle.getString("UNKNOWN");
		// The stack is queried only when the BLUETOOTH_SCAN property is enabled; otherwise the
		// localized UNKNOWN text is shown.
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN)) {
			stackName = BluetoothDeviceDiscovery
					.getActiveBluetoothStackName();
		}
		return stackName;
	}
	
	private void addListeners() {
		CloseAction closeAction = new CloseAction();
		// The action map and input map are joined by the key string CloseAction, so both puts must
		// use the same key for Escape to reach dispose.
		this.getRootPane().getActionMap()
		.put("CloseAction", closeAction);
		this.getRootPane()
		.getInputMap()
		.put(KeyStroke.getKeyStroke("ESCAPE"),
				"CloseAction");

	}

	private class CloseAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
	
	private void initGridPanel(String infoText) {
		Font f = titleLabel.getFont();
		// The title font is already 16-point bold here, but both size and style are overridden,
		// giving 10-point plain.
		f = f.deriveFont(10f).deriveFont(Font.PLAIN);

		StringTokenizer st = new StringTokenizer(infoText, "\n");
		while (st.hasMoreElements()) {
			String line = st.nextToken();
			JLabel label = new JLabel(line, JLabel.CENTER);
			label.setFont(f);
			// GridLayout(0, 1) ignores this string constraint, so each label takes the next row of
			// the single column, with rows added as needed.
			gridPanel.add(label, "gridwidth=REM");
		}
	}

	private void webSiteLabelMouseClicked() {
		ApplicationLauncher.openBrowser(turningTecnologiesWebSite);
	}

	private void initComponents() {
		iconLabel = new JLabel();
		titleLabel = new JLabel();
		gridPanel = new JPanel();
		webSiteLabel = new JLabel();
		memoryMonitorPanel = new JPanel();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		Container contentPane = this.getContentPane();
		// Column 2 holds all content between 10dlu margins and grows with the width. The rows
		// expand to 10 entries: icon at 2, title at 4, text grid at 6, link at 8 and memory panel
		// at 10, with gaps in the odd rows.
		contentPane
		.setLayout(new FormLayout(
				"10dlu, default:grow, $lcgap, 10dlu",
				"10dlu, default, top:10dlu, 2*(default, $lgap), default, top:10dlu, default"));

		// ---- iconLabel ----
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(iconLabel, cc.xy(2, 2));

		// ---- titleLabel ----
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(titleLabel, cc.xy(2, 4));

		// ======== gridPanel ========
		{
			gridPanel.setLayout(new GridLayout(0, 1));
		}
		contentPane.add(gridPanel, cc.xy(2, 6));

		// ---- webSiteLabel ----
		webSiteLabel.setHorizontalAlignment(SwingConstants.CENTER);
		webSiteLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				webSiteLabelMouseClicked();
			}
		});
		contentPane.add(webSiteLabel, cc.xy(2, 8));

		// ======== memoryMonitorPanel ========
		{
			memoryMonitorPanel.setLayout(new BorderLayout());
		}
		contentPane.add(memoryMonitorPanel, cc.xy(2, 10));
		// This early pack gives the empty dialog a size so setLocationRelativeTo can place it over
		// the owner.
		pack();
		setLocationRelativeTo(getOwner());
	}

	private JLabel iconLabel;
	private JLabel titleLabel;
	private JPanel gridPanel;
	private JLabel webSiteLabel;
	private JPanel memoryMonitorPanel;

	class MemoryMonitor extends JPanel implements Runnable {

		private JProgressBar progressBar;
		private JLabel info;

		public MemoryMonitor() {
			super(new BorderLayout());

			FontUIResource font = DmResourceBundle.getLocaleBasedFontUIResource(10, Font.PLAIN);
			info = new JLabel("", SwingConstants.CENTER);

			info.setFont(font);
		}

		/**
		 * Loops forever, posting an update to the Swing event thread every three seconds.
		 * Exceptions from sleep, including interrupts, are swallowed, so the loop has no exit.
		 */
		public void run() {
			while (true) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// totalMemory is the heap currently reserved, not the maximum, so the
						// percentage is of that. For example, 150 MB used of 200 MB gives 150 /
						// (200 / 100.0) = 75, and the text shows both sizes divided by 1024.
						long maxMem = Runtime.getRuntime().totalMemory();
						long allocatedMem = maxMem
								- Runtime.getRuntime().freeMemory();
						progressBar
						.setValue((int) (allocatedMem / (maxMem / 100.0)));
						info.setText(allocatedMem / 1024 + " Kb "
								+  DmResourceBundle.getString("OF") + " "
								+ maxMem / 1024 + " Kb");
					}
				});
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
			}
		}

	}
}
