/*
 * Swing panel that lets the user pick a .teu firmware file, checks it by building a
 * Touchboard2FirmwareFileConfiguration, and then runs the update on a background thread. Either
 * browse button calls browseFirmwareActionPerformed, which stores the configuration in
 * firmwareConfg and enables the update button only when it is valid. The update button calls
 * updateFirmware, which sends TASK_STARTED to the registered listeners and starts a FirmwareThread
 * around a Touchboard2FirmwareUpdater built from the owner dialog, this panel, the device and the
 * configuration. The thread shows the progress bar, which also locks the buttons, blocks on the
 * update, reports the result in a dialog and then sends TASK_COMPLETED.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.IPointerDevice;
import zalritia.dm.devices.Touchboard2FirmwareFileConfiguration;
import zalritia.dm.firmware.FirmwareUpdater;
import zalritia.dm.firmware.IFirmwareUpdateListener;
import zalritia.dm.firmware.Touchboard2FirmwareUpdater;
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

public class Touchboard2FirmwareUpdatePanel extends JPanel implements ITaskListener {

    /**
     * One chooser serves both browse buttons, so the .teu filter set once in initFileFilter
     * applies to both, and the folder last browsed is kept between openings.
     */
    private final JFileChooser firmwareFileChooser = new JFileChooser();
    private IPointerDevice device;
    // Adds reference to this class to update JProgressBar and Status
    private Touchboard2FirmwareUpdatePanel panel = this;
    /**
     * Rebuilt on every approved file choice and set to null when loading fails; updateFirmware
     * hands whatever it holds to the updater.
     */
    private Touchboard2FirmwareFileConfiguration firmwareConfg;
    /**
     * Filled from the device's display name in setText and spliced into the help text and every
     * dialog message.
     */
    private String deviceName = "";
    private static final Logger logger = Logger.getLogger(Touchboard2FirmwareUpdatePanel.class.getName());
    private JDialog owner;
    /**
     * An ArrayList, so adding the same listener twice makes fireTaskEvent call it twice, and
     * removeTaskListener drops only one occurrence.
     */
    private List<ITaskListener> listeners = new ArrayList<ITaskListener>();

    /**
     * The order matters: initComponents creates the widgets that enableComponents, setText and
     * initFileFilter then touch. The owner is stored last and is later used as the parent of the
     * update dialogs.
     */
    public Touchboard2FirmwareUpdatePanel(JDialog owner, IPointerDevice device) {
        this.device = device;
        initComponents();
        enableComponents();
        setText();
        initFileFilter();
        this.owner = owner;
    }

    /**
     * Called off the EDT, it re-posts itself with invokeLater and returns at once. With a device
     * that has IO, the browse button is enabled only while the device is connected, and the three
     * board radio buttons are hidden. Otherwise the widgets keep the state initComponents gave
     * them.
     */
    private void enableComponents() {
        // ensure that this code will be executed in EDT
        if (SwingUtilities.isEventDispatchThread()) {
            if (device != null) {
                if (device.getDeviceIO() != null) {
                    browseFirmwareFileButton.setEnabled(device.isConnected());
                    touchBoard88RadioButton.setVisible(false);
                    touchBoard78RadioButton.setVisible(false);
                    touchBoard46RadioButton.setVisible(false);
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

    public void saveProperties() {
    }

    /**
     * The three buttons share one ButtonGroup, so at most one of these checks is true, and all
     * three are false until the user picks one.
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

    /**
     * The first help fragment is edited so that its "(.hex)" reads "(.teu)", matching the chooser
     * filter, and the device name is placed between the two fragments.
     */
    private void setText() {
        labelText.setText(DmResourceBundle.getString("FIRMWARE_UPDATE_PROGRESS"));
        sourceLabel.setText(String.format("%s:", DmResourceBundle.getString("FIRMWARE_FILE")));
        rfcomLabel.setText(String.format("TEU %s:", DmResourceBundle.getString("FILE")));
        browseFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");
        browseRfComFirmwareFileButton.setText(DmResourceBundle.getString("BROWSE") + "...");
        updateButton.setText(DmResourceBundle.getString("UPDATE"));
        // The device is dereferenced here without a null check, so the constructor needs a
        // non-null device.
        deviceName = device.getDisplayName();
        String helpText = DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_1");
        helpText = helpText.replace("(.hex)", "(.teu)");
        helpTextPane.setText(helpText + deviceName + DmResourceBundle.getString("POINTER_DEVICE_UPDATE_FIRMWARE_HELP_2"));
    }

    private void initFileFilter() {
        // Built with the description and the single extension teu, then set as the chooser's
        // active filter.
        ExtensionFileFilter filter = new ExtensionFileFilter("TEU File (.teu)", new String[] { "teu" });
        firmwareFileChooser.setFileFilter(filter);
    }

    /**
     * A null configuration, left by a failed load, counts as invalid just as one that fails its
     * own isValid check.
     */
    private boolean isValidFile(Touchboard2FirmwareFileConfiguration configuration) {
        return configuration != null && configuration.isValid();
    }

    /**
     * Only events whose state reports completion reach this panel's own listeners; all other
     * states are dropped.
     */
    public void taskPerformed(TaskEvent event) {
        if (event.getState().isTaskCompleted()) {
            fireTaskEvent(event);
        }
    }

    private void fireTaskEvent(TaskEvent event) {
        for (ITaskListener listener : listeners) {
            listener.taskPerformed(event);
        }
    }

    /**
     * FirmwareThread calls this from the worker thread, so the call is re-posted to the EDT and
     * returns before the widgets change. Showing the bar resets it to 0 and disables all three
     * buttons, so no second update or file change can start mid-run. Hiding it enables them again.
     */
    public void setProgressBarVisible(final boolean visible) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setProgressBarVisible(visible);
                }
            });
        } else {
            labelText.setVisible(visible);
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
     * Unlike setProgressBarVisible, this does not move to the EDT and runs on the caller's thread.
     * A value sent while the bar is hidden is only logged to standard output and is lost.
     */
    public void setProgressBarValue(int value) {
        if (progressBar.isVisible()) {
            System.out.println("progressBar.setValue(" + value + ")");
            progressBar.setValue(value);
        } else {
            System.out.println("progress bar is not visible");
        }
    }

    public boolean addTaskListener(ITaskListener listener) {
        return listeners.add(listener);
    }

    public boolean removeTaskListener(ITaskListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Shared by both browse buttons. The event source decides which text field gets the path, and
     * the other field is cleared, so only one path shows at a time. Cancelling the chooser leaves
     * the fields, the configuration and the update button unchanged.
     */
    private void browseFirmwareActionPerformed(ActionEvent event) {

        if (firmwareFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = firmwareFileChooser.getSelectedFile();
            if (event.getSource().equals(browseFirmwareFileButton)) {
                fileTextField.setText(selectedFile.getPath());
                rfcomFileTextField.setText("");
            } else {
                rfcomFileTextField.setText(selectedFile.getPath());
                fileTextField.setText("");
            }
            try {
                // Any exception while reading the file is caught, so a bad file ends in the
                // invalid-file dialog below instead of escaping the Swing handler.
                firmwareConfg = new Touchboard2FirmwareFileConfiguration(selectedFile.getPath());
            } catch (Exception e) {
                // do not keep a previously loaded configuration for an unreadable file
                firmwareConfg = null;
                logger.warning(e.getMessage());
            }
            // A valid file enables the update button. An invalid one shows an error and disables
            // it, so an earlier valid choice can no longer be flashed.
            if (isValidFile(firmwareConfg)) {
                updateButton.setEnabled(true);
            } else {
                logger.info("INFO: Invalid firmware file.");
                JOptionPane.showMessageDialog(panel, DmResourceBundle.getString("INVALID_FIRMWARE_FILE"), DmResourceBundle.getString("INVALID_FILE"), JOptionPane.ERROR_MESSAGE);
                updateButton.setEnabled(false);
            }
        }
    }

    /**
     * Runs on the EDT from the update button. TASK_STARTED reaches the listeners before the thread
     * starts. The update runs on its own thread so the EDT stays free to paint the progress bar
     * and show the updater's dialogs.
     */
    private void updateFirmware() {
        fireTaskEvent(new TaskEvent(TaskEventState.TASK_STARTED));
        Touchboard2FirmwareUpdater updater = new Touchboard2FirmwareUpdater(owner, panel, device, firmwareConfg);
        FirmwareThread firmwareThread = new FirmwareThread(updater);
        firmwareThread.start();
    }

    /**
     * Serves both as the worker thread and as the updater's listener, so it can show dialogs for
     * each stage while update() blocks.
     */
    class FirmwareThread extends Thread implements IFirmwareUpdateListener {

        private FirmwareUpdater updater;

        public FirmwareThread(FirmwareUpdater updater) {
            super("Receiver Thread Updater");
            this.updater = updater;
            // setHeadless(false) is called in the constructor, so the setting is in place before
            // run() starts update().
            updater.setHeadless(false);
        }

        @Override
        public void run() {
            // The listener is registered before update() so that it gets the start event, whose
            // dialog answer the updater waits for through setUserAction.
            updater.addListener(this);
            setProgressBarVisible(true);
            boolean succeeded = updater.update();
            setProgressBarVisible(false);
            if (succeeded) {
                // Update finished successfully.
                JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_3") + " " + deviceName + " " + DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_4"), DmResourceBundle.getString("UPDATE"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                logger.warning("WARN: Firmware update failed.");
                JOptionPane.showMessageDialog(owner,
                        DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_1") + deviceName + " " + DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_3"),
                        DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            }
            // showMessageDialog blocks until the user closes the result dialog, so TASK_COMPLETED
            // is fired afterwards, from this worker thread rather than the EDT.
            fireTaskEvent(new TaskEvent(TaskEventState.TASK_COMPLETED));
            updater.removeListener(this);
        }

        /**
         * Validation events are ignored.
         */
        @Override
        public void validationPerformed(FirmwareEvent event) {
        }

        /**
         * Checks the event type in a fixed order and acts on the first match. For a start event it
         * asks the user to confirm and passes the JOptionPane result (OK_OPTION, CANCEL_OPTION or
         * CLOSED_OPTION) to the updater. For the other types it only shows a message, and the
         * answers to their confirm dialogs are not used.
         */
        @Override
        public void updatePerformed(FirmwareEvent event) {
            logger.config("received firmware event " + event.getType());
            if (event.getType().isStarted()) {
                int choice = JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_1") + " " + deviceName + DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_2"),
                        DmResourceBundle.getString("UPDATE"), JOptionPane.OK_CANCEL_OPTION);
                updater.setUserAction(choice);
            } else {
                if (event.getType().isBootloaderRequest()) {
                    JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("BOOTLOADER_REQUESTED").replace("DEVICE_NAME", deviceName), DmResourceBundle.getString("UPDATE"), JOptionPane.WARNING_MESSAGE);
                } else {
                    if (event.getType().isBootloaderRequestFailed()) {
                        JOptionPane.showMessageDialog(owner, DmResourceBundle.getString("BOOTLOADER_ERROR"), DmResourceBundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    } else {
                        if (event.getType().isBootloaderNotFound()) {
                            JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("BOOTLOADER_ERROR"), DmResourceBundle.getString("ERROR"), JOptionPane.YES_NO_OPTION);
                        } else {
                            if (event.getType().isFailed()) {
                                JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_1") + deviceName + " " + DmResourceBundle.getString("UPDATE_POINTER_DEVICE_ERR_2"),
                                        DmResourceBundle.getString("ERROR"), JOptionPane.YES_NO_OPTION);
                            } else {
                                if (event.getType().isWaitReset()) {
                                    JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("WAIT_DEVICE_RESET"), DmResourceBundle.getString("WARNING"), JOptionPane.OK_CANCEL_OPTION);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Progress events are ignored, so nothing here moves the progress bar.
         */
        @Override
        public void progressChanged(ProgressEvent event) {
        }
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents() {
        JPanel helpPanel = new JPanel();
        JScrollPane pane = new JScrollPane();
        helpTextPane = new JTextPane();
        sourceLabel = new JLabel();
        fileTextField = new JTextField();
        browseFirmwareFileButton = new JButton();
        rfcomLabel = new JLabel();
        rfcomFileTextField = new JTextField();
        browseRfComFirmwareFileButton = new JButton();
        JPanel updatePanel = new JPanel();
        updateButton = new JButton();
        labelText = new JLabel();
        progressBar = new JProgressBar();
        JPanel radioPanel = new JPanel();
        touchBoard78RadioButton = new JRadioButton();
        touchBoard88RadioButton = new JRadioButton();
        touchBoard46RadioButton = new JRadioButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "10dlu, 2*($lcgap, right:default), $lcgap, default:grow, 2*($lcgap, default)",
            "top:10dlu, $lgap, default, 10dlu, 6*($lgap, default)"));

        //======== helpPanel ========
        {
            helpPanel.setLayout(new FormLayout(
                "left:default:grow",
                "default"));

            //======== pane ========
            {

                //---- helpTextPane ----
                helpTextPane.setBackground(UIManager.getColor("Label.background"));
                helpTextPane.setForeground(Color.blue);
                helpTextPane.setEditable(false);
                // Disabled so the text takes no caret or edits. The disabled colour is set to blue
                // as well, so the text stays blue instead of turning grey.
                helpTextPane.setEnabled(false);
                helpTextPane.setDisabledTextColor(Color.blue);
                pane.setViewportView(helpTextPane);
            }
            helpPanel.add(pane, cc.xy(1, 1));
        }
        add(helpPanel, cc.xy(7, 3));

        //---- sourceLabel ----
        add(sourceLabel, cc.xy(5, 6));

        //---- fileTextField ----
        fileTextField.setEditable(false);
        add(fileTextField, cc.xy(7, 6));

        //---- browseFirmwareFileButton ----
        browseFirmwareFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browseFirmwareActionPerformed(e);
            }
        });
        add(browseFirmwareFileButton, cc.xy(9, 6));

        //---- rfcomLabel ----
        rfcomLabel.setVisible(false);
        add(rfcomLabel, cc.xy(5, 8));

        //---- rfcomFileTextField ----
        rfcomFileTextField.setEditable(false);
        rfcomFileTextField.setVisible(false);
        add(rfcomFileTextField, cc.xy(7, 8));

        //---- browseRfComFirmwareFileButton ----
        browseRfComFirmwareFileButton.setVisible(false);
        browseRfComFirmwareFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                browseFirmwareActionPerformed(e);
            }
        });
        add(browseRfComFirmwareFileButton, cc.xy(9, 8));

        //======== updatePanel ========
        {
            updatePanel.setLayout(new FormLayout(
                "center:default:grow",
                "2*(default, $lgap), default"));

            //---- updateButton ----
            updateButton.setEnabled(false);
            updateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateFirmware();
                }
            });
            updatePanel.add(updateButton, cc.xy(1, 1));
        }
        // Spans all 11 columns of row 10, so the button is centred across the whole panel.
        add(updatePanel, cc.xywh(1, 10, 11, 1));

        //---- labelText ----
        labelText.setVisible(false);
        add(labelText, cc.xy(7, 12));

        //---- progressBar ----
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);
        add(progressBar, cc.xy(7, 14));

        //======== radioPanel ========
        {
            // A 5-by-7 grid: the 78-inch button sits at column 3 row 3, the 88-inch button at
            // column 3 row 5, and the demo button at column 5 row 5.
            radioPanel.setLayout(new FormLayout(
                "2*(default, $lcgap), default",
                "3*(default, $lgap), default"));

            //---- touchBoard78RadioButton ----
            touchBoard78RadioButton.setText("Model EITB2078 (78\" 4:3 board)");
            radioPanel.add(touchBoard78RadioButton, cc.xy(3, 3));

            //---- touchBoard88RadioButton ----
            touchBoard88RadioButton.setText("Model EITB2088 (88\" 16:10 board)");
            radioPanel.add(touchBoard88RadioButton, cc.xy(3, 5));

            //---- touchBoard46RadioButton ----
            touchBoard46RadioButton.setText("Demo model (46\" board)");
            radioPanel.add(touchBoard46RadioButton, cc.xy(5, 5));
        }
        add(radioPanel, cc.xywh(1, 16, 11, 1));

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(touchBoard78RadioButton);
        buttonGroup1.add(touchBoard88RadioButton);
        buttonGroup1.add(touchBoard46RadioButton);
    }

    /**
     * Created in initComponents and null until it runs, which is why the constructor calls it
     * first.
     */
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
}
