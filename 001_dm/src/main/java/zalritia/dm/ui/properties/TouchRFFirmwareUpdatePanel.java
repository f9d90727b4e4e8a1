/*
 * Provides a Swing panel where the user picks a hex firmware file for a Touch RF device, checks it
 * against the device's firmware prefix, and starts an update thread. The browse button runs the
 * chooser, builds a TouchRFFirmwareFileConfiguration and validates the name. Only then does it
 * enable the update button. The update button fires TASK_STARTED to registered listeners and
 * starts TouchRFFirmwareUpdateThread, which reports back through taskPerformed, and completed
 * events are relayed to the same listeners. The shared fields device, firmwareConfg and deviceName
 * are all handed to the thread, and deviceName can be rewritten by validation.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DiscoveryListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.RFCommHub;
import zalritia.dm.connections.USBRFCommDeviceIO;
import zalritia.dm.devices.TouchRFFirmwareFileConfiguration;
import zalritia.dm.firmware.TouchRFFirmwareUpdateThread;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TouchRFFirmwareUpdatePanel extends JPanel implements ITaskListener, DiscoveryListener  {
	private final JFileChooser firmwareFileChooser = new JFileChooser();
	private IPointerDevice   device;
	/**
	 * Self-reference used as the parent component of the invalid-file message dialog.
	 */
	private TouchRFFirmwareUpdatePanel panel = this;
	/**
	 * Stays null until a chosen file parses, and goes back to null when parsing throws.
	 */
	private TouchRFFirmwareFileConfiguration firmwareConfg;
	/**
	 * Empty until setText matches a device type; isValidFile may overwrite it with "TOUCH RF"
	 * before it reaches the update thread.
	 */
	private String deviceName = "";
	private static final Logger logger = Logger.getLogger(PointerDeviceFirmwareUpdatePanel.class.getName());

	/**
	 * Assigned after component setup and passed to the update thread as its owner dialog.
	 */
	private JDialog owner;
	/**
	 * An ArrayList, so the same listener can be added twice and is then notified twice; remove
	 * drops only the first occurrence.
	 */
	private List<ITaskListener> listeners = new ArrayList<ITaskListener>();
	public TouchRFFirmwareUpdatePanel(JDialog owner,IPointerDevice device) {
		this.device = device;
		// For an RF-connected device the panel works on the hub's input device instead; if no hub
		// reports this serial, the given device is kept.
		if(this.device.getConnectionType().isRF()){
			IPointerDevice hubDevice = findRfComHub(this.device);
			if(hubDevice != null){
				this.device = hubDevice;
			}
		}
		// initComponents creates every widget, so it must run before enableComponents, setText and
		// initFileFilter, which would otherwise dereference null fields.
		initComponents();
		enableComponents();
		setText();
		initFileFilter();
		this.owner = owner;
	}

	private void enableComponents() {
		// A call made off the event dispatch thread reposts itself through invokeLater, so the
		// button state always changes on the EDT.
		if(SwingUtilities.isEventDispatchThread()){
			browseRfComFirmwareFileButton.setEnabled(device.isConnected());
		}else{
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					enableComponents();
				}
			});
		}
	}
	
	/**
	 * Firmware starting with "4000875" qualifies, and firmware starting with "4000809" qualifies
	 * only when the next character is 'C' or later. For example, "4000809D" passes and "4000809B"
	 * fails. A qualifying device also needs a non-empty dual-board version from this panel's own
	 * device IO.
	 */
	private boolean dualboardCanUpdateRfCom(IPointerDevice device){
		boolean canUpdate = device.getFirmware().startsWith("4000875");
		if(device.getFirmware().startsWith("4000809")){
			canUpdate = device.getFirmware().charAt("4000809".length()) >= 'C';
		}
		if(canUpdate){
			String dbRfComVersion = ((USBRFCommDeviceIO)this.device.getDeviceIO()).getDbRfComVersion();
			if(dbRfComVersion == null || !(dbRfComVersion.length() > 0)) canUpdate = false;
		}
		return canUpdate;
	}
	
	/**
	 * Returns the input device of the first hub that reports this serial as connected, or null. A
	 * serial that is not an integer logs a warning once per hub and matches none.
	 */
	private IPointerDevice findRfComHub(IPointerDevice device){
		IPointerDevice rfDevice = null;
		for(RFCommHub hub:DeviceDiscoveryService.getRFCommHubList()){
			try{
				if(hub.isDeviceConnectedToHub(Integer.parseInt(device.getSerialNumber()))){
					rfDevice = (IPointerDevice) hub.getInputDevice();
					break;
				}
			}catch (NumberFormatException e) {
				logger.warning("Unable to parse RF device unique id");
			}
		}
		return rfDevice;
	}


	private void setText() {
		labelText.setText(DmResourceBundle.getString("FIRMWARE_UPDATE_PROGRESS"));
		rfcomLabel.setText(String.format("TOUCH RF %s:", DmResourceBundle.getString("FILE")));
		browseRfComFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");
		updateButton.setText(DmResourceBundle.getString("UPDATE"));
		// Branches are tested in order and the first match wins; a type matching none leaves
		// deviceName unchanged.
		if(device.getDeviceType().isRFCommHub()) {
			deviceName = DmResourceBundle.getString("MOBI_HUB");
		}else if(device.getDeviceType().isMobiStudent()){
			deviceName = DmResourceBundle.getString("MOBI_LEARNER");
		}else if(device.getDeviceType().isMobiTeacher()){
			deviceName = DmResourceBundle.getString("MOBI");
		}else if(device.getDeviceType().isDualWhiteboard()){
			deviceName = DmResourceBundle.getString("DUAL_BOARD");
		}else if(device.getDeviceType().isMobiTouch()) {
			deviceName = DmResourceBundle.getString("MOBI_TOUCH");
		}
		helpTextPane.setText(DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_1") + 
				deviceName + DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_2"));
	}
	/**
	 * Restrict the file chooser to .hex firmware files
	 */
	private void initFileFilter() {
		ExtensionFileFilter filter = new ExtensionFileFilter("Hex Encoded File (.hex)",
				new String[] { "hex"  });
		firmwareFileChooser.setFileFilter(filter);

	}
	
	private boolean isValidFile(String fileName,Object source) {
		// Hyphens are stripped, so "4000-951-x.hex" is compared as "4000951x.hex".
		String tempName = fileName.replace("-", "");
		boolean result = false;
		String devicefirm = device.getFirmware();
		if(device.getDeviceType().isWirelessTouch()) {
			// For a file chosen with the browse button whose name starts with "4000951", the
			// comparison uses the version reported by the device IO instead of the device
			// firmware.
			if(source.equals(browseRfComFirmwareFileButton) && tempName.startsWith("4000951")){
				devicefirm = device.getDeviceIO().getFirmWareVersion();
				deviceName = "TOUCH RF";
			}
			helpTextPane.setText(DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_1") + 
					deviceName + DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_2"));
		}
		// The firmware string must be at least 8 characters, but only its first 7 are matched. For
		// example, firmware "4000951A12" accepts any name starting with "4000951".
		if(devicefirm != null  && devicefirm.length() >= 8 && tempName.startsWith(devicefirm.substring(0, 7))){
			result = true;
		}
		return result;
	}
	 /**
     * handle events
     * @param event - TaskEvent
     */
	public void taskPerformed(TaskEvent event) {
		// Only completed events are relayed; the start event reaches listeners directly from
		// updateFirmware.
		if (event.getState().isTaskCompleted()) {
			this.fireTaskEvent(event);
		}
	}
	/**
	 * Notify all listeners that a task has been performed
	 * @param event - TaskEvent
	 */
	private void fireTaskEvent(TaskEvent event) {
		for (ITaskListener listener : this.listeners) {
			listener.taskPerformed(event);
		}
	}	
    /**
     * Show/Hide progress bar
     * @param b - if true, setVisible(true); otherwise false
     */
    public void setProgressBarVisible(boolean b) {
    	// Hiding the progress bar enables both buttons whatever the file's validity or the
    	// connection state.
    	labelText.setVisible(b);
    	progressBar.setVisible(b);
    	updateButton.setEnabled(!b);
    	browseRfComFirmwareFileButton.setEnabled(!b);
    	repaint();
    }
	 /**
     * Add an ITaskListener to this panel
     * @param eventListener - ITaskListener
     * @return boolean
     */
    public boolean addTaskListener(ITaskListener eventListener) {
    	return this.listeners.add(eventListener);
    }
    /**
     * Remove a current ITaskListener
     * @param eventListener - ITaskListener
     * @return boolean
     */
    public boolean removeTaskListener(ITaskListener eventListener) {
    	return this.listeners.remove(eventListener);
    }

	private void browseFirmwareActionPerformed(ActionEvent e) {
		if(firmwareFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = firmwareFileChooser.getSelectedFile();
			// The path is shown even when the file later proves invalid.
			rfcomFileTextField.setText(file.getPath());
			try{
				// The hyphen-stripped name is what the configuration receives, matching the form
				// isValidFile compares.
				String fmName = file.getName().replace("-", "");
				this.firmwareConfg = new TouchRFFirmwareFileConfiguration(file.getPath(),fmName);
			}catch (Exception ex) {
				logger.warning(ex.getMessage());
				this.firmwareConfg = null;
			}

			if(this.firmwareConfg != null && isValidFile(file.getName(),e.getSource())){
				updateButton.setEnabled(true);
			}else {
				logger.info("INFO: Invalid firware file.");
				JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
						DmResourceBundle.getString("INVALID_FILE"), JOptionPane.ERROR_MESSAGE);
				updateButton.setEnabled(false);
				
			}
		}
	}
	private void updateFirmware(ActionEvent e) {
		// Listeners hear TASK_STARTED before the thread starts; registering this panel on the
		// thread is what lets its completion event reach them.
		this.fireTaskEvent(new TaskEvent(TaskEventState.TASK_STARTED));
		// update the firmware to the currently selected firmware version
		TouchRFFirmwareUpdateThread updateThread = new TouchRFFirmwareUpdateThread(owner,device,firmwareConfg,deviceName,this);
		updateThread.addTaskListener(this);
		updateThread.start();
	}
	/* (non-Javadoc)
	 * @see zalritia.dm.DiscoveryListener#discoveryFinished()
	 */
	public void discoveryFinished() {
		// re-enable all components
		this.enableComponents();	
	}
	/* (non-Javadoc)
	 * @see zalritia.dm.DiscoveryListener#discoveryStarted()
	 */
	public void discoveryStarted() {

	}
	/**
	 * Initialize all componens
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		scrollPane = new JScrollPane();
		helpTextPane = new JTextPane();
		rfcomLabel = new JLabel();
		rfcomFileTextField = new JTextField();
		browseRfComFirmwareFileButton = new JButton();
		panel2 = new JPanel();
		updateButton = new JButton();
		labelText = new JLabel();
		progressBar = new JProgressBar();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"10dlu, 2*($lcgap, right:default), $lcgap, default:grow, 2*($lcgap, default)",
			"top:10dlu, $lgap, default, 10dlu, 5*($lgap, default)"));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
				"left:default:grow",
				"default"));

			//---- helpTextPane ----
			helpTextPane.setBackground(UIManager.getColor("Label.background"));
			helpTextPane.setForeground(Color.blue);
			helpTextPane.setEditable(false);
			// The pane is disabled, so its disabled text color is also set to blue to keep the
			// help text colored.
			helpTextPane.setEnabled(false);
			helpTextPane.setDisabledTextColor(Color.blue);
			scrollPane.setViewportView(helpTextPane);
			panel1.add(scrollPane, cc.xy(1, 1));
		}
		add(panel1, cc.xy(7, 3));

		//---- rfcomLabel ----
		rfcomLabel.setVisible(false);
		// The label starts hidden even though setText gives it text.
		add(rfcomLabel, cc.xy(5, 6));

		//---- rfcomFileTextField ----
		rfcomFileTextField.setEditable(false);
		add(rfcomFileTextField, cc.xy(7, 6));

		//---- browseRfComFirmwareFileButton ----
		browseRfComFirmwareFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseFirmwareActionPerformed(e);
			}
		});
		add(browseRfComFirmwareFileButton, cc.xy(9, 6));

		//======== panel2 ========
		{
			panel2.setLayout(new FormLayout(
				"center:default:grow",
				"2*(default, $lgap), default"));

			//---- updateButton ----
			updateButton.setEnabled(false);
			updateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateFirmware(e);
				}
			});
			panel2.add(updateButton, cc.xy(1, 1));
		}
		// Spans all eleven columns so the button centers across the whole panel.
		add(panel2, cc.xywh(1, 8, 11, 1));

		//---- labelText ----
		labelText.setVisible(false);
		add(labelText, cc.xy(7, 10));

		//---- progressBar ----
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		add(progressBar, cc.xy(7, 12));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JScrollPane scrollPane;
	private JTextPane helpTextPane;
	private JLabel rfcomLabel;
	private JTextField rfcomFileTextField;
	private JButton browseRfComFirmwareFileButton;
	private JPanel panel2;
	private JButton updateButton;
	private JLabel labelText;
	private JProgressBar progressBar;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

}
