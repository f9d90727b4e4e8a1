/*
 * Lets the user pick a .dfu firmware file for a touchboard pointer device, check it by parsing it
 * into a TouchboardFirmwareFileConfiguration, and run the update on a background thread. The
 * update button is enabled only after a file parses as valid. Clicking it fires TASK_STARTED,
 * builds a TouchboardFirmwareUpdater and starts a FirmwareThread. That thread shows the progress
 * bar, blocks on the update, shows the result dialog and fires TASK_COMPLETED to the registered
 * listeners. Separately, three exclusive radio buttons mirror the device's X tube count, and
 * saveProperties writes the chosen value back to the device IO.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.TouchboardDeviceIO;
import zalritia.dm.devices.TouchboardFirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareUpdater;
import zalritia.dm.firmware.IFirmwareUpdateListener;
import zalritia.dm.firmware.TouchboardFirmwareUpdater;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Also an ITaskListener, so it can be chained to another task source: completed events it receives
 * are passed on to its own listeners.
 */
public class TouchboardFirmwareUpdatePanel extends JPanel implements ITaskListener {

    /**
     * One chooser is shared by both browse buttons, so the last directory carries over between
     * them; its filter is installed once by initFileFilter.
     */
    private final JFileChooser firmwareFileChooser = new JFileChooser();
    private IPointerDevice device;
    /**
     * Alias of this, handed to the updater and used as the parent of the invalid-file dialog.
     */
    private TouchboardFirmwareUpdatePanel panel = this;
    /**
     * Last file parsed by the browse handler; null when parsing threw. updateFirmware passes
     * whatever is stored here to the updater.
     */
    private TouchboardFirmwareFileConfiguration firmwareConfg;
    /**
     * Filled by setText from the device's display name and reused in the help text and in every
     * update dialog.
     */
    private String deviceName = "";

    private static final Logger logger = Logger.getLogger(TouchboardFirmwareUpdatePanel.class.getName());

    /**
     * Parent for the dialogs raised during an update and passed to the updater; it is first needed
     * when an update starts.
     */
    private JDialog owner;

    /**
     * Receives TASK_STARTED from updateFirmware on the event thread, and TASK_COMPLETED from the
     * update thread; duplicates are allowed, so a listener added twice is called twice.
     */
    private List<ITaskListener> listeners = new ArrayList<ITaskListener>();

    /**
     * Creates new Firmware update panel.
     * 
     * @param owner
     *            - parent window
     * @param device
     *            - the pointer device to update
     */
    public TouchboardFirmwareUpdatePanel(JDialog owner, IPointerDevice device) {
        // Must be set before the calls below; setText calls device.getDisplayName() without a null
        // check, so device must not be null here.
        this.device = device;
        // Creates the widgets that enableComponents and setText touch, so it has to run first.
        initComponents();
        enableComponents();
        setText();
        initFileFilter();
        this.owner = owner;
    }

    /**
     * Runs only on the event thread and otherwise re-posts itself. The browse button is enabled
     * only when the device is connected. A TouchboardDeviceIO then preselects the radio button
     * that matches its current tube count.
     */
    private void enableComponents() {
        if (SwingUtilities.isEventDispatchThread()) {
            if ((device != null) && (device.getDeviceIO() != null)) {
                browseFirmwareFileButton.setEnabled(device.isConnected());

                if (device.getDeviceIO() instanceof TouchboardDeviceIO) {
                    int bytesPerXRow = ((TouchboardDeviceIO) device.getDeviceIO()).getNumberOfTubesForX();
                    // The mapping is 375 to the 88 button, 319 to the 78 button and 191 to the 46
                    // button; saveProperties uses the same table in reverse, so both must change
                    // together. Any other count leaves no button selected.
                    if (bytesPerXRow == 375) {
                        touchBoard88RadioButton.setSelected(true);
                    } else if (bytesPerXRow == 319) {
                        touchBoard78RadioButton.setSelected(true);
                    } else if (bytesPerXRow == 191) {
                        touchBoard46RadioButton.setSelected(true);
                    }
                }
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    enableComponents();
                }
            });
        }
    }
    
    /**
     * Acts only on touchboard device types and relies on their IO being a TouchboardDeviceIO,
     * since the cast would otherwise throw. The input thread is stopped around the change, and the
     * finally block restarts it even if the cast or setter throws.
     */
    public void saveProperties() {
    	if (device != null && device.getDeviceType().isTouchboard()) {
            try {
                device.stopProcessInputThread();

                TouchboardDeviceIO touchboardDeviceIO = (TouchboardDeviceIO) device.getDeviceIO();
                if (touchboardDeviceIO != null) {
                    // The buttons share a ButtonGroup, so at most one branch matches; with none
                    // selected, the tube count is left unchanged.
                    if (isLargeBoard()) {
                        touchboardDeviceIO.setNumberOfTubesForX(375);
                    } else if (isSmallBoard()) {
                        touchboardDeviceIO.setNumberOfTubesForX(319);
                    } else if (isDemoBoard()) {
                        touchboardDeviceIO.setNumberOfTubesForX(191);
                    }
                }
            } finally {
                device.startProcessInputThread();
            }
        }
    }
    
    /**
     * Each of the three checks reads one button of the exclusive group, so at most one of them
     * returns true.
     */
    public boolean isLargeBoard() {
        return touchBoard88RadioButton.isSelected();
    }

    public boolean isSmallBoard() {
        return touchBoard78RadioButton.isSelected();
    }

    public boolean isDemoBoard() {
        return touchBoard46RadioButton.isSelected();
    }

    private void setText() {
        labelText.setText(DmResourceBundle.getString("FIRMWARE_UPDATE_PROGRESS"));

        sourceLabel.setText(String.format("%s:", DmResourceBundle.getString("FIRMWARE_FILE")));

        // This DFU row stays hidden because initComponents makes it invisible, but its text is
        // still localized here.
        rfcomLabel.setText(String.format("DFU %s:", DmResourceBundle.getString("FILE")));

        browseFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");

        browseRfComFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");

        updateButton.setText(DmResourceBundle.getString("UPDATE"));

        deviceName = device.getDisplayName();
        // The "(.hex)" hint in the first help fragment is swapped for "(.dfu)" to match the
        // chooser's filter; the device name is then placed between the two fragments.
        String helpText = DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_1").replace("(.hex)", "(.dfu)");

        helpTextPane.setText(helpText + deviceName + DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_2"));

    }

    /**
     * Filters the file on the import dialog.
     */
    private void initFileFilter() {
        // Restricts the chooser to files with the dfu extension.
        ExtensionFileFilter filter = new ExtensionFileFilter("DFU File (.dfu)", new String[] { "dfu" });

        firmwareFileChooser.setFileFilter(filter);
    }

    /**
     * returns if the firmware file is valid or not
     * 
     * @param firmwareFileConfigurationReader
     *            - Firmware file configuration object
     * @return <code>true</code> if the firmware file is valid else <code>false</code>
     */
    private boolean isValidFile(TouchboardFirmwareFileConfiguration firmwareFileConfigurationReader) {
        // A null configuration means the constructor threw in the browse handler; it is treated
        // the same as a file that parsed but is invalid.
        return firmwareFileConfigurationReader != null && firmwareFileConfigurationReader.isValid();
    }

    @Override
    public void taskPerformed(TaskEvent event) {
        // Only completed events are forwarded; started and any other states are dropped.
        if (event.getState().isTaskCompleted()) {
            fireTaskEvent(event);
        }
    }

    /**
     * Calls each listener synchronously, in registration order, on whichever thread fires the
     * event.
     */
    private void fireTaskEvent(TaskEvent event) {
        for (ITaskListener listener : listeners) {
            listener.taskPerformed(event);
        }
    }

    /**
     * Shows/Hides the progress bar for firmware update.
     * 
     * @param visible
     *            - <code>true</code> for making componet visible else <code>false</code>
     */
    public void setProgressBarVisible(final boolean visible) {
        // Re-posts itself when called off the event thread. Showing the bar resets it to 0 and
        // disables the update button and both browse buttons, so no second update or file change
        // can start mid-run; hiding it enables them again.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setProgressBarVisible(visible);
                }
            });
        } else {
            labelText.setVisible(visible);
            // Needed because initComponents creates the bar in indeterminate mode.
            progressBar.setIndeterminate(false);
            progressBar.setVisible(visible);
            if (visible) {
                progressBar.setValue(0);
            }
            updateButton.setEnabled(!visible);
            browseFirmwareFileButton.setEnabled(!visible);
            browseRfComFirmwareFileButton.setEnabled(!visible);
            repaint();
        }
    }

    /**
     * sets the progress bar value
     * 
     * @param percent
     *            - value to set progress bar
     */
    public void setProgressBarValue(int percent) {
        // Runs on the calling thread without re-posting. Values that arrive while the bar is
        // hidden are discarded, including any sent before the queued setProgressBarVisible(true)
        // has run on the event thread.
        if ( !progressBar.isVisible() )
        {
        	System.out.println("progress bar is not visible");
        	return;
        }
        
    	System.out.println("progressBar.setValue(" + percent + ")");
        progressBar.setValue(percent);
    }

    public boolean addTaskListener(ITaskListener listener) {
        // ArrayList.add always returns true, so this result is always true.
        return listeners.add(listener);
    }

    public boolean removeTaskListener(ITaskListener listener) {
        // Removes only the first matching entry and returns false when the listener was not
        // registered.
        return listeners.remove(listener);
    }

    /**
     * Browses a Touchboard firmware file to update device. If the file is valid then it enables update button else it is disabled.
     * 
     * @param evt
     *            - the action event of the browse button that was pressed
     */
    private void browseFirmwareActionPerformed(ActionEvent evt) {
        // Serves both browse buttons: the event source decides which text field gets the path, and
        // the other field is cleared so only one path is shown. Cancelling the chooser leaves the
        // fields, the configuration and the update button unchanged.
        if (firmwareFileChooser.showOpenDialog(TouchboardFirmwareUpdatePanel.this) == JFileChooser.APPROVE_OPTION) {
            File file = firmwareFileChooser.getSelectedFile();
            if (evt.getSource().equals(browseFirmwareFileButton)) {
                fileTextField.setText(file.getPath());
                rfcomFileTextField.setText("");
            } else {
                rfcomFileTextField.setText(file.getPath());
                fileTextField.setText("");
            }
            try {
                // Any exception while parsing leaves firmwareConfg null and logs a warning, which
                // takes the invalid-file branch below.
                firmwareConfg = new TouchboardFirmwareFileConfiguration(file.getPath());
            } catch (Exception ex) {
                firmwareConfg = null;
                logger.warning(ex.getMessage());
            }

            if (isValidFile(firmwareConfg)) {
                updateButton.setEnabled(true);
            } else {
                logger.info("INFO: Invalid firware file.");
                JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"),
                        DmResourceBundle.getString("INVALID_FILE"), JOptionPane.ERROR_MESSAGE);

                updateButton.setEnabled(false);
            }
        }
    }

    /**
     * Runs on the event thread from the update button. TASK_STARTED goes out before the worker
     * starts, and the update itself runs on FirmwareThread so the event thread is not blocked.
     */
    private void updateFirmware() {
        fireTaskEvent(new TaskEvent(TaskEventState.TASK_STARTED));
        TouchboardFirmwareUpdater updater = new TouchboardFirmwareUpdater(owner, panel, device, firmwareConfg);
        FirmwareThread updateThread = new FirmwareThread(updater);
        updateThread.start();
    }

    /**
     * intializes the gui components of firmware update panel.
     */
    private void initComponents() {
        JPanel updatePanel = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        helpTextPane = new JTextPane();
        sourceLabel = new JLabel();
        fileTextField = new JTextField();
        browseFirmwareFileButton = new JButton();
        rfcomLabel = new JLabel();
        rfcomFileTextField = new JTextField();
        browseRfComFirmwareFileButton = new JButton();
        JPanel buttonBarPanel = new JPanel();
        updateButton = new JButton();
        labelText = new JLabel();
        progressBar = new JProgressBar();
        JPanel touchboardTypePanel = new JPanel();
        touchBoard78RadioButton = new JRadioButton();
        touchBoard88RadioButton = new JRadioButton();
        touchBoard46RadioButton = new JRadioButton();
        CellConstraints cc = new CellConstraints();

        // ======== this ========
        setLayout(new FormLayout("10dlu, 2*($lcgap, right:default), $lcgap, default:grow, 2*($lcgap, default)",
                "top:10dlu, $lgap, default, 10dlu, 6*($lgap, default)"));

        // ======== updatePanel ========
        {
            updatePanel.setLayout(new FormLayout("left:default:grow", "default"));

            // ---- helpTextPane ----
            helpTextPane.setBackground(UIManager.getColor("Label.background"));
            helpTextPane.setForeground(Color.blue);
            helpTextPane.setEditable(false);
            // Disabled so the help text cannot be edited or take focus; the disabled text color
            // set next keeps it blue in that state.
            helpTextPane.setEnabled(false);
            helpTextPane.setDisabledTextColor(Color.blue);

            scrollPane1.setViewportView(helpTextPane);
            updatePanel.add(scrollPane1, cc.xy(1, 1));
        }
        // The outer grid has 11 columns: labels go in column 5, text fields in column 7 (the
        // growing one) and browse buttons in column 9. Its content rows are 3, 6, 8, 10, 12, 14
        // and 16, and the gap rows lie between them.
        add(updatePanel, cc.xy(7, 3));

        // ---- sourceLabel ----
        add(sourceLabel, cc.xy(5, 6));

        // ---- fileTextField ----
        fileTextField.setEditable(false);
        add(fileTextField, cc.xy(7, 6));

        // ---- browseFirmwareFileButton ----
        browseFirmwareFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseFirmwareActionPerformed(e);
            }

        });
        add(browseFirmwareFileButton, cc.xy(9, 6));

        // The DFU label, field and browse button are all hidden, so the second browse path runs
        // only if they are made visible.
        rfcomLabel.setVisible(false);
        add(rfcomLabel, cc.xy(5, 8));

        // ---- rfcomFileTextField ----
        rfcomFileTextField.setEditable(false);
        rfcomFileTextField.setVisible(false);
        add(rfcomFileTextField, cc.xy(7, 8));

        // ---- browseRfComFirmwareFileButton ----
        browseRfComFirmwareFileButton.setVisible(false);
        browseRfComFirmwareFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseFirmwareActionPerformed(e);
            }

        });
        add(browseRfComFirmwareFileButton, cc.xy(9, 8));

        // ======== buttonBarPanel ========
        {
            buttonBarPanel.setLayout(new FormLayout("center:default:grow", "2*(default, $lgap), default"));

            // ---- updateButton ----
            updateButton.setEnabled(false);
            // The update button starts disabled and is enabled only by the browse handler after a
            // file parses as valid.
            updateButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateFirmware();
                }
            });
            buttonBarPanel.add(updateButton, cc.xy(1, 1));
        }
        // The button bar spans all 11 columns in row 10.
        add(buttonBarPanel, cc.xywh(1, 10, 11, 1));

        // ---- labelText ----
        labelText.setVisible(false);
        add(labelText, cc.xy(7, 12));

        // ---- progressBar ----
        progressBar.setIndeterminate(true);
        // The bar is hidden at first; setProgressBarVisible makes it determinate when it is shown.
        progressBar.setVisible(false);
        add(progressBar, cc.xy(7, 14));

        // A 5-column by 7-row grid: the 78 button sits at (3,3), the 88 button at (3,5) and the
        // demo button at (5,5).
        touchboardTypePanel.setLayout(new FormLayout("2*(default, $lcgap), default", "3*(default, $lgap), default"));

        // ---- touchBoard78RadioButton ----
        touchBoard78RadioButton.setText("Model EITB2078 (78\" 4:3 board)");
        touchboardTypePanel.add(touchBoard78RadioButton, cc.xy(3, 3));

        // ---- touchBoard88RadioButton ---
        touchBoard88RadioButton.setText("Model EITB2088 (88\" 16:10 board)");
        touchboardTypePanel.add(touchBoard88RadioButton, cc.xy(3, 5));

        // ---- touchBoard46RadioButton ---
        touchBoard46RadioButton.setText("Demo model (46\" board)");
        touchboardTypePanel.add(touchBoard46RadioButton, cc.xy(5, 5));

        add(touchboardTypePanel, cc.xywh(1, 16, 11, 1));
        {
            // Makes the three model choices exclusive; none is selected unless enableComponents
            // finds a matching tube count.
            ButtonGroup buttonGroup = new ButtonGroup();

            buttonGroup.add(touchBoard78RadioButton);
            buttonGroup.add(touchBoard88RadioButton);
            buttonGroup.add(touchBoard46RadioButton);
        }

    }

    private JTextPane helpTextPane;
    private JLabel sourceLabel;
    private JTextField fileTextField;
    private JButton browseFirmwareFileButton;

    private JLabel rfcomLabel;
    private JTextField rfcomFileTextField;
    private JButton browseRfComFirmwareFileButton;

    private JButton updateButton;
    private JLabel labelText;
    private JProgressBar progressBar;
    private JRadioButton touchBoard78RadioButton;
    private JRadioButton touchBoard88RadioButton;
    private JRadioButton touchBoard46RadioButton;

    // ////////////////////////////////////////////////////////
    // inner class to handle update from different thread
    // ///////////////////////////////////////////////////

    class FirmwareThread extends Thread implements IFirmwareUpdateListener {
        /**
         * Updater supplied by updateFirmware; this thread subscribes to its events only for the
         * duration of run.
         */
        private FirmwareUpdater updater;

        public FirmwareThread(FirmwareUpdater updater) {
            super("Receiver Thread Updater");
            this.updater = updater;
            updater.setHeadless(false);
        }

        @Override
        public void run() {
            // The listener is registered before the update, so events raised during update() reach
            // updatePerformed.
            updater.addListener(this);
            setProgressBarVisible(true);

            // Blocks this worker thread until the updater finishes, and returns its success flag.
            boolean updated = updater.update();

            setProgressBarVisible(false);

            if (updated) { // firmware updated successfully
                // The result dialog blocks this worker thread until it is dismissed.
                JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_3") + " " + deviceName + " "
                        + DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_4"), DmResourceBundle.getString("UPDATE"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else { // firmware update failed
                logger.warning("WARN: Firmware update failed.");
                JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_1") + deviceName + " "
                        + DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_3"), DmResourceBundle.getString("ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            }
            // Fired only after the result dialog closes, so listeners learn of completion after
            // the user has acknowledged the outcome.
            fireTaskEvent(new TaskEvent(TaskEventState.TASK_COMPLETED));
            updater.removeListener(this);
        }

        @Override
        public void validationPerformed(FirmwareEvent event) {
        }

        /**
         * Tests the event type in order, and the first match wins; unmatched types are only
         * logged. Only the started case feeds an answer back: the OK, cancel or closed code from
         * the confirm dialog is passed to setUserAction. The answers to the other confirm dialogs
         * are discarded.
         */
        @Override
        public void updatePerformed(FirmwareEvent event) {
            logger.config("received firmware event " + event.getType());
            if (event.getType().isStarted()) {
                int answer = JOptionPane.showConfirmDialog(owner,
                        DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_1") + " " + deviceName
                                + DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_2"), DmResourceBundle.getString("UPDATE"),
                        JOptionPane.OK_CANCEL_OPTION);
                updater.setUserAction(answer);
            } else if (event.getType().isBootloaderRequest()) {
                JOptionPane.showMessageDialog(owner,
                        DmResourceBundle.getString("BOOTLOADER_REQUESTED").replace("DEVICE_NAME", deviceName),
                        DmResourceBundle.getString("UPDATE"), JOptionPane.WARNING_MESSAGE);
            } else if (event.getType().isBootloaderRequestFailed()) {
                JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("BOOTLOADER_ERROR"),
                        DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            } else if (event.getType().isBootloaderNotFound()) {
                JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("BOOTLOADER_ERROR"),
                        DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            } else if (event.getType().isFailed()) {
                JOptionPane.showConfirmDialog(owner,
                        DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_1") + deviceName + " "
                                + DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_2"), DmResourceBundle.getString("ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            } else if (event.getType().isWaitReset()) {
                JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("WAIT_DEVICE_RESET"),
                        DmResourceBundle.getString("WARNING"), JOptionPane.OK_CANCEL_OPTION);
            }
        }

        @Override
        public void progressChanged(ProgressEvent progress) {
        }

    }

}
