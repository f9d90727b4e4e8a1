/*
 * Shows a modal, always-on-top properties dialog for one input device, filling a tabbed pane with
 * panels chosen by whether the device broadcasts keypad data or is a pointer device, and then by
 * its device type. The static isVisible flag lets only a constructor call made while it is false
 * build and show the dialog; OK, Cancel, window closing, Escape, disconnection, session start and
 * a finished firmware update all clear it again. OK asks each built panel to save, then
 * reconfigures the receiver and saves the device list on a background SwingWorker. Each close path
 * releases the clicker, test and ID panels and unregisters the form's listeners. A Shift+Ctrl key
 * press adds firmware update tabs whose task events disable the buttons until the task completes.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DiscoveryManager;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.SessionListener;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.receivers.IKeypadDataBroadcaster;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.LogForm;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registered with the tab pane, the device list model, update panels and, for receiver devices,
 * the receiver service manager; the device, session and task callbacks can all end in the Cancel
 * close path.
 */
public class PropertiesForm extends JDialog implements ChangeListener, IDeviceListener, ITaskListener, SessionListener {
    private final static Logger logger = Logger.getLogger(PropertiesForm.class.getName());
    /**
     * Device being edited; its runtime type (IKeypadDataBroadcaster, ISrsDevice, IPointerDevice)
     * decides which tabs are built and which save and close steps run.
     */
    private IDevice device;

    /**
     * Each panel field stays null unless its tab was built for this device type; saveProperties
     * and releaseResources skip null panels.
     */
    private DevicePropertiesBasePanel generalPanel;
    private DevicePropertiesBasePanel gen2ManagedPanel;
    private DevicePropertiesBasePanel joinSettingPanel;
    private DevicePropertiesBasePanel gen3JoinPanel;
    private DevicePropertiesBasePanel joinRequestPanel;
    private DevicePropertiesBasePanel advancedPanel;

    /**
     * Created only by a Shift+Ctrl press on a connected receiver; once non-null they also stop a
     * later press from adding duplicate tabs.
     */
    private UpdateKeypadPanel updateKeypadsPanel;
    private UpdateBasePanel updateBasePanel;

    /**
     * Update panels are created lazily in thisKeyPressed; null means that update tab does not
     * exist yet.
     */
    private PointerDeviceFirmwareUpdatePanel pointerDeviceUpdatePanel = null;
    private TouchboardFirmwareUpdatePanel touchboardUpdatePanel = null;
    private Touchboard2FirmwareUpdatePanel touchboard2UpdatePanel = null;
    private TouchRFFirmwareUpdatePanel touchRFUpdatePanel = null;
    private DevicePropertiesBasePanel softKeysPanel;
    private DevicePropertiesBasePanel mappingPanel;
    private DevicePropertiesBasePanel doubleClickPanel;
    /**
     * Built only when the device type's isGtcoRF() is true; its panel is started when its tab is
     * selected and released on every tab change and close.
     */
    private ConfigureClickersManager configureClickersManager;
    private DevicePropertiesBasePanel configureInstructorClickerPanel;
    private TestSystemPanel testSystemPanel;
    private AssignIDPanel assignIDPanel;
    private DevicePropertiesBasePanel favoritesPanel = null;

    /**
     * Close operation captured at the end of initMyComponents and restored when a firmware update
     * re-enables the buttons.
     */
    private int defaultCloseOperation;

    /**
     * Values accepted by the three-argument constructor's tab parameter; any other value leaves
     * the first tab selected.
     */
    public static final int SOFTKEYS_TAB_ID = 1;
    public static final int FAVORITES_TAB_ID = 2;

    /* Guards against the PropertiesForm being created more than once. */
    public static volatile boolean isVisible = false;
    /**
     * Set from outside this class; waitForClassToStart only reads them and resets both to false
     * when its wait times out.
     */
    public static volatile boolean classStarted = false;
    public static volatile boolean classStarting = false;

    private JTabbedPane tabbedPane;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Touches only the OK button and, unlike enableButtonsForFirmwareUpdate, does not move the
     * call onto the event thread.
     */
    public void enableOkButton(boolean enable) {
        okButton.setEnabled(enable);
    }

    /**
     * Passing true means an update finished: the buttons come back, the saved close operation is
     * restored and the dialog closes through the Cancel path; false disables both buttons and
     * makes the window's close button do nothing.
     */
    public void enableButtonsForFirmwareUpdate(final boolean enable) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    enableButtonsForFirmwareUpdate(enable);
                }
            });
            // Returning here keeps the off-thread call from also touching the buttons directly;
            // the queued copy does the work.
            return;
        }

        okButton.setEnabled(enable);
        cancelButton.setEnabled(enable);
        if (enable) {
            setDefaultCloseOperation(defaultCloseOperation);
            cancelButtonActionPerformed();
        } else {
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }
    }


    /**
     * Builds and shows the dialog only while no other PropertiesForm is open; otherwise the object
     * is constructed but nothing is built or shown.
     */
    public PropertiesForm(Frame owner, IDevice device) {
        super(owner);
        if (!isVisible) {
            isVisible = true;
            this.device = device;
            InputDeviceListModel.addDeviceListener(this);
            // initComponents must come first because it creates tabbedPane and the buttons that
            // setText and initMyComponents write to.
            initComponents();
            setText();
            initMyComponents();

            pack();
            setLocationRelativeTo(getOwner());
            // Only receiver devices subscribe to session starts; removeActiveListeners
            // unsubscribes with the same test.
            if (device != null && device instanceof ISrsDevice) {
                ReceiverServiceManager.getInstance().addSessionStartedListener(this);
            }
            // The dialog is modal, so this call blocks until the dialog is hidden or disposed.
            setVisible(true);
        }
    }

    /**
     * Same build steps as the two-argument constructor, plus choosing an initial tab before
     * showing and notifying the device manager after the modal dialog returns.
     */
    public PropertiesForm(Frame owner, IDevice device, int tab) {
        super(owner);
        if (!isVisible) {
            isVisible = true;
            this.device = device;
            InputDeviceListModel.addDeviceListener(this);
            initComponents();
            setText();
            initMyComponents();

            pack();
            setLocationRelativeTo(getOwner());
            if (device != null && device instanceof ISrsDevice) {
                ReceiverServiceManager.getInstance().addSessionStartedListener(this);
            }
            // Runs before setVisible so the dialog opens on the requested tab; if that tab was not
            // built, the General tab added first stays selected.
            selectTab(tab);
            setVisible(true);
            // the modal dialog has been closed here; notify the device manager except on Linux
            if (!OSdetection.isLinuxOS()) {
                DeviceManagerForm.exitAction.actionPerformed(new ActionEvent(device, 0, "CloseForm"));
            }
        }
    }

    /**
     * Blocks the caller while classStarting is true, polling classStarted every 250 ms for up to
     * 60 seconds, about 240 polls; returns at once if classStarting is false or as soon as
     * classStarted turns true. An interrupt is only printed and the loop keeps waiting.
     */
    public static void waitForClassToStart() {
        if (classStarting) {
            // Deadline is 60000 ms from now; the condition is checked after each sleep, so the
            // last poll can land up to 250 ms past it.
            long timeOut = System.currentTimeMillis() + 60000L;
            do {
                if (classStarted)
                    return;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (timeOut >= System.currentTimeMillis());
            // Clearing both flags after a timeout makes later calls return immediately instead of
            // waiting another minute.
            PropertiesForm.classStarting = false;
            PropertiesForm.classStarted = false;
        }
    }

    /**
     * Closes the dialog when a receiver session starts, but not while a firmware update has
     * disabled the Cancel button.
     */
    public void sessionStarted() {
        if (cancelButton.isEnabled() && device instanceof ISrsDevice) {
            cancelButtonActionPerformed();
        }
    }

    private void setText() {
        // Title joins the device display name and the localized properties label with a space.
        setTitle(device.getDisplayName() + " " + DmResourceBundle.getString("PROPERTIES_MENU_ITEM"));
        okButton.setText(DmResourceBundle.getString("OK"));
        cancelButton.setText(DmResourceBundle.getString("CANCEL"));
    }

    /**
     * With a null device it logs and returns before adding any tab, so the Escape binding, tab
     * change listener and saved close operation are not set up. Otherwise the tab order is
     * General, the type-specific tabs, then the log tab last.
     */
    private void initMyComponents() {
        if (device == null) {
            logger.severe("device = null, Cannot open properties on device.");
            return;
        }

        setFocusable(true);
        // create the dialog log form
        LogForm logForm = new LogForm();

        tabbedPane.add(DmResourceBundle.getString("GENERAL_TAB_LABEL"), generalPanel = new GeneralPanel(this, device));
        // The General panel also listens for discovery events; removeActiveListeners removes it
        // with the same cast.
        DiscoveryManager.addDiscoveryListener((GeneralPanel) generalPanel);

        // create the tabs for the selected device type
        if (device instanceof IKeypadDataBroadcaster) {
            buildSrsDeviceUI();
        } else {
            buildPointerDeviceUI();
        }

        tabbedPane.add(DmResourceBundle.getString("LOG_LABEL_R2"), logForm.getContainer());

        addListeners();

        // With no earlier setDefaultCloseOperation call this holds JDialog's default,
        // HIDE_ON_CLOSE, which firmware updates temporarily replace.
        defaultCloseOperation = getDefaultCloseOperation();
    }

    /**
     * Ids other than the two constants, and tabs not built for this device, are ignored.
     */
    private void selectTab(int tabId) {
        if (tabId == SOFTKEYS_TAB_ID) {
            // the softkeys tab
            if (softKeysPanel != null)
                tabbedPane.setSelectedComponent(softKeysPanel);
        } else if (tabId == FAVORITES_TAB_ID) {
            // the favorites tab
            if (favoritesPanel != null)
                tabbedPane.setSelectedComponent(favoritesPanel);
        }
    }

    /**
     * Type checks are tried in order and only the first match adds tabs, so a type for which both
     * isReceiverGen3() and isGen2Receiver() are true gets the Gen3 join panel, not the join
     * setting and join request panels. The Test tab is added for every type except the Gen2 stick
     * bootloader, including types that match no branch.
     */
    private void buildSrsDeviceUI() {
        ISrsDevice srsDevice = (ISrsDevice) device;

        DeviceType deviceType = device.getDeviceType();

        if (deviceType.isReceiverGen3()) {
            tabbedPane.add(DmResourceBundle.getString("CLICKER"), gen2ManagedPanel = new Gen2ManagedPanel(srsDevice));
            tabbedPane.add(DmResourceBundle.getString("JOIN"), gen3JoinPanel = new Gen3JoinPanel(srsDevice));
            tabbedPane.add(DmResourceBundle.getString("ADVANCED"), advancedPanel = new AdvancedPanel(this, srsDevice));
            tabbedPane.add(DmResourceBundle.getString("ASSIGN_UNIQUE_ID"), assignIDPanel = new AssignIDPanel(srsDevice));
        } else if (deviceType.isGen2Receiver()) {
            tabbedPane.add(DmResourceBundle.getString("CLICKER"), gen2ManagedPanel = new Gen2ManagedPanel(srsDevice));
            tabbedPane.add(DmResourceBundle.getString("JOIN"), joinSettingPanel = new JoinSettingPanel(srsDevice));
            tabbedPane.add(DmResourceBundle.getString("JOIN_REQUEST"), joinRequestPanel = new JoinRequestPanel(srsDevice));
            tabbedPane.add(DmResourceBundle.getString("ADVANCED"), advancedPanel = new AdvancedPanel(this, srsDevice));
        } else if (deviceType.isGtcoRF()) {
            // Created before its tab because the tab shows the manager's own panel, and
            // stateChanged compares the selected tab with that same panel.
            configureClickersManager = new ConfigureClickersManager(srsDevice);

            tabbedPane.add(DmResourceBundle.getString("CLICKER"), gen2ManagedPanel = new Gen2ManagedPanel(srsDevice));
            tabbedPane.add(DmResourceBundle.getString("CONFIGURE_CLICKERS"), configureClickersManager.getConfigureClickersPanel());
            tabbedPane.add(DmResourceBundle.getString("INSTRUCTOR"), configureInstructorClickerPanel = new ConfigureInstructorClickerPanel(srsDevice));
        } else if (deviceType.isGtcoIrReceiver()) {
            tabbedPane.add(DmResourceBundle.getString("INSTRUCTOR"), configureInstructorClickerPanel = new ConfigureInstructorClickerPanel(srsDevice));
        }

        if (!deviceType.isGen2StickBootloader()) {
            tabbedPane.add(DmResourceBundle.getString("TEST"), testSystemPanel = new TestSystemPanel(srsDevice));
        }
    }

    /**
     * Soft key tabs need a command map with at least one programmable key; types with
     * isMobiTouch() get both a soft keys and a favorites panel, so only they can open on
     * FAVORITES_TAB_ID.
     */
    private void buildPointerDeviceUI() {
        // the softkeys for pointer device
        IPointerDevice pointerDevice = (IPointerDevice) device;
        ICommandMap commandMap = pointerDevice.getCommandMap();
        if (commandMap != null && commandMap.getProgrammableKeys() != null && !commandMap.getProgrammableKeys().isEmpty()) {
            if (pointerDevice.getDeviceType().isMobiTouch()) {
                tabbedPane.add(DmResourceBundle.getString("LIGHTWAVE_SOFTKEY_TAB_LABEL"),
                        softKeysPanel = new SoftKeysPanelMobiTouch(commandMap, pointerDevice));
                tabbedPane.add(DmResourceBundle.getString("LIGHTWAVE_SOFTKEY_FAVORITES_TAB_LABEL"),
                        favoritesPanel = new SoftKeysPanelFavoritesMobiTouch(commandMap, pointerDevice));
            } else {
                tabbedPane.add(DmResourceBundle.getString("SOFTKEYS_TAB_LABEL"),
                        softKeysPanel = new SoftKeysPanel(commandMap));
            }
        }

        // the mapping for pointer device
        if (!pointerDevice.getDeviceType().isWorkspaceTable() && !pointerDevice.getDeviceType().isWirelessTouch()) {
            // Workspace tables and wireless touch devices get neither this mapping tab nor the
            // double-tap tab below.
            tabbedPane.add(DmResourceBundle.getString("MAPPING_TAB_LABEL"),
                    mappingPanel = new MappingPanel(pointerDevice));
        }

        // Check if the device is not a Touchboard, Touchboard2, or Touchscreen or the OS does not support gestures,
        // and not a workspace table or wireless touch
        if (!((pointerDevice.getDeviceType().isTouchboard() ||
                pointerDevice.getDeviceType().isTouchboard2() ||
                pointerDevice.getDeviceType().isTouchPanel()) &&
                OSdetection.isGestureSupported()) &&
                !pointerDevice.getDeviceType().isWorkspaceTable() &&
                !pointerDevice.getDeviceType().isWirelessTouch()) {
            // the double clicking feature for pointer device
            tabbedPane.add(DmResourceBundle.getString("DOUBLE_TAPPING_TAB_LABEL_R2"),
                    doubleClickPanel = new DoubleClickPanel(pointerDevice));
        }
    }

    private void addListeners() {
        // add close the dialog if Escape is pressed
        CloseAction closeAction = new CloseAction();
        // Escape runs CloseAction, which takes the same path as the Cancel button.
        getRootPane().getActionMap().put("CloseAction", closeAction);
        getRootPane().getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "CloseAction");

        // Added after all tabs exist, so the selection change from adding the first tab does not
        // reach stateChanged.
        tabbedPane.addChangeListener(this);
    }

    public void stateChanged(ChangeEvent e) {
        // Every tab switch stops the clicker manager, test panel and ID panel first, so at most
        // one of assignIDPanel and configureClickersManager is started at any moment, and the test
        // panel is not restarted here.
        releaseResources();

        // the change event occurs on every switch of tab; the clicker and ID tabs listen again while shown
        Component selected = ((JTabbedPane) e.getSource()).getSelectedComponent();
        if (selected == assignIDPanel) {
            assignIDPanel.start();
        } else if (configureClickersManager != null && selected == configureClickersManager.getConfigureClickersPanel()) {
            configureClickersManager.start();
        }
    }

    /**
     * Saves first, then the same teardown as Cancel; while a receiver session runs, saveProperties
     * only shows a warning, yet the dialog still closes.
     */
    public void okButtonActionPerformed() {
        saveProperties();

        releaseResources();
        removeActiveListeners();
        dispose();
        isVisible = false;
    }

    private void saveProperties() {
        // Receiver devices are not saved while a session is running; pointer devices are saved
        // regardless.
        if (ReceiverServiceManager.getInstance().isClassRunning() && device instanceof ISrsDevice) {
            DeviceManagerForm.getInstance().showSessionRunningWarning(DmResourceBundle.getString("SESSION_WARNING"));

        } else {
            if (generalPanel != null)
                generalPanel.saveProperties();

            if (softKeysPanel != null)
                softKeysPanel.saveProperties();

            if (favoritesPanel != null)
                favoritesPanel.saveProperties();

            if (mappingPanel != null)
                mappingPanel.saveProperties();

            if (doubleClickPanel != null)
                doubleClickPanel.saveProperties();

            if (gen2ManagedPanel != null) {
                gen2ManagedPanel.saveProperties();
            }
            if (joinSettingPanel != null) {
                joinSettingPanel.saveProperties();
            }
            if (gen3JoinPanel != null) {
                gen3JoinPanel.saveProperties();
            }
            if (joinRequestPanel != null) {
                joinRequestPanel.saveProperties();
            }
            if (advancedPanel != null) {
                advancedPanel.saveProperties();
            }

            if (configureInstructorClickerPanel != null) {
                configureInstructorClickerPanel.saveProperties();
            }

            if (touchboardUpdatePanel != null) {
                touchboardUpdatePanel.saveProperties();
            }
            if (touchboard2UpdatePanel != null) {
                touchboard2UpdatePanel.saveProperties();
            }

            // Receiver configuration and saving the device list run on a worker thread, after the
            // panels have saved on the event thread, so the dialog closes without waiting for
            // them.
            new SwingWorker() {
                @Override
                public Object construct() {
                    // Uses the same IKeypadDataBroadcaster test that chose the receiver tabs in
                    // initMyComponents.
                    if (device instanceof IKeypadDataBroadcaster)
                        ((ISrsDevice) device).configureReceiver();
                    if (InputDeviceListModel.getInstance() != null)
                        InputDeviceListModel.getInstance().saveDevices();
                    return null;
                }
            }.start();

        }
    }

    /**
     * Shared close path for Cancel, Escape, disconnection, session start and finished updates;
     * clearing isVisible last lets the next PropertiesForm build itself.
     */
    public void cancelButtonActionPerformed() {
        releaseResources();
        removeActiveListeners();
        dispose();
        isVisible = false;
    }

    public void handleDeviceStateChanged(IDevice device, DeviceStateChange event) {
        // Events for other devices, compared with equals, and all events while discovery is paused
        // are ignored; only DISCONNECTED acts, and the close is queued onto the event thread.
        if (!DeviceDiscoveryService.isPauseDiscovery() && device != null && device.equals(this.device)) {
            switch (event) {
                case DISCONNECTED:
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            cancelButtonActionPerformed();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Required by IDeviceListener; active device changes do not affect this dialog.
     */
    public void activeDevice(IDevice activeDevice, TabletTransducer transducer) throws IOException {
    }

    /**
     * Runs on every tab change as well as every close, so each release method can be called many
     * times per dialog; panels that were never built are skipped.
     */
    private void releaseResources() {
        if (configureClickersManager != null)
            configureClickersManager.release();

        if (testSystemPanel != null)
            testSystemPanel.release();

        if (assignIDPanel != null) {
            assignIDPanel.release();
        }
    }

    /**
     * Close from the window frame: same teardown as Cancel except dispose, which is left to the
     * window's close operation.
     */
    private void thisWindowClosing() {
        releaseResources();
        removeActiveListeners();
        isVisible = false;
    }

    /**
     * Undoes the registrations made in the constructors, initMyComponents and thisKeyPressed.
     */
    private void removeActiveListeners() {
        DiscoveryManager.removeDiscoveryListener((GeneralPanel) generalPanel);
        DiscoveryManager.removeDiscoveryListener(pointerDeviceUpdatePanel);
        InputDeviceListModel.removeDeviceListener(this);

        if (device != null && device instanceof ISrsDevice) {
            ReceiverServiceManager.getInstance().removeSessionStartedListener(this);
        }
    }

    /**
     * Adds firmware update tabs suited to the device type, each only when the device is connected
     * and only once per dialog. For example a connected gen3 receiver gets Update Keypad and
     * Update Base on the first press; a later press finds updateKeypadsPanel set, falls to the
     * else branch, finds updateBasePanel set too, and adds nothing.
     */
    private void thisKeyPressed(KeyEvent e) {
        // Check for the SHIFT and CTRL keys held down
        if (e.getModifiersEx() == 192) {
            if (device instanceof ISrsDevice) {
                ISrsDevice srsDevice = (ISrsDevice) device;
                DeviceType deviceType = device.getDeviceType();
                // Compared after the branches so the task listener is added only to a panel
                // created by this press, never twice to an existing one.
                UpdateBasePanel previousUpdateBasePanel = updateBasePanel;
                // Skip the UI component creation if the device is NOT connected
                if (deviceType.isReceiverGen3() && updateKeypadsPanel == null && device.isConnected()) {
                    tabbedPane.add(DmResourceBundle.getString("UPDATE_KEYPAD"), updateKeypadsPanel = new UpdateKeypadPanel(this, srsDevice));
                    tabbedPane.add(DmResourceBundle.getString("UPDATE_BASE"), updateBasePanel = new UpdateBasePanel(this, srsDevice));
                } else {
                    // updateKeypadsPanel stays null for these types, so updateBasePanel guards
                    // against a second press adding another Update Base tab.
                    if (deviceType.isGen2HID() && updateBasePanel == null && device.isConnected()) {
                        tabbedPane.add(DmResourceBundle.getString("UPDATE_BASE"), updateBasePanel = new UpdateBasePanel(this, srsDevice));
                    } else if ((deviceType.isCpsRfGen2Stick() || deviceType.isGen2Wedge()) && updateBasePanel == null && device.isConnected()) {
                        tabbedPane.add(DmResourceBundle.getString("UPDATE_BASE"), updateBasePanel = new UpdateBasePanel(this, srsDevice));
                    }
                }
                if (updateBasePanel != null && updateBasePanel != previousUpdateBasePanel) {
                    updateBasePanel.addTaskListener(this);
                }
            } else if (device instanceof IPointerDevice) {
                IPointerDevice pointerDevice = (IPointerDevice) device;
                // These branches are exclusive: touchboard, touchboard2 and wireless touch types
                // get their own panel only over USB, and the same types on another connection fall
                // through to the generic panel at the end.
                if ((device.getDeviceType().isTouchboard() || device.getDeviceType().isTouchboardDfu()) && device.getConnectionType().isUSB()) { // only for USB devices
                    if (touchboardUpdatePanel == null && device.isConnected()) {
                        touchboardUpdatePanel = new TouchboardFirmwareUpdatePanel(this, pointerDevice);
                        touchboardUpdatePanel.addTaskListener(this);
                        tabbedPane.add(DmResourceBundle.getString("UPDATE") + " " + device.getDisplayName(), touchboardUpdatePanel);
                    }
                } else if ((device.getDeviceType().isTouchboard2Dfu() || device.getDeviceType().isTouchboard2()) && device.getConnectionType().isUSB()) { // only for USB devices
                    if (touchboard2UpdatePanel == null && device.isConnected()) {
                        touchboard2UpdatePanel = new Touchboard2FirmwareUpdatePanel(this, pointerDevice);
                        touchboard2UpdatePanel.addTaskListener(this);
                        tabbedPane.add(DmResourceBundle.getString("UPDATE") + " " + device.getDisplayName(), touchboard2UpdatePanel);
                    }
                } else if (device.getDeviceType().isWirelessTouch() && device.getConnectionType().isUSB()) {
                    if (touchRFUpdatePanel == null && device.isConnected()) {
                        touchRFUpdatePanel = new TouchRFFirmwareUpdatePanel(this, pointerDevice);
                        touchRFUpdatePanel.addTaskListener(this);
                        tabbedPane.add(DmResourceBundle.getString("UPDATE") + " " + device.getDisplayName(), touchRFUpdatePanel);
                    }
                } else if (pointerDeviceUpdatePanel == null && device.isConnected()) {
                    pointerDeviceUpdatePanel = new PointerDeviceFirmwareUpdatePanel(this, pointerDevice);
                    // Only the generic update panel listens for discovery; removeActiveListeners
                    // removes it.
                    DiscoveryManager.addDiscoveryListener(pointerDeviceUpdatePanel);
                    pointerDeviceUpdatePanel.addTaskListener(this);
                    // RF connections are checked first; the remaining labels come from the device
                    // IO's type rather than from pointerDevice.getDeviceType().
                    if (pointerDevice.getConnectionType().isRF()) {
                        tabbedPane.add(DmResourceBundle.getString("UPDATE_MOBI_HUB"), pointerDeviceUpdatePanel);
                    } else if (device.getDeviceIO().getDeviceType().isMobi()) {
                        if (pointerDevice.getConnectionType().isUSB()) { // only for USB devices
                            DeviceType deviceType = device.getDeviceIO().getDeviceType();
                            if (deviceType.isMobiTeacher()) {
                                tabbedPane.add(DmResourceBundle.getString("UPDATE_MOBI"), pointerDeviceUpdatePanel);
                            } else if (deviceType.isMobiStudent()) {
                                tabbedPane.add(DmResourceBundle.getString("UPDATE_LEARNER"), pointerDeviceUpdatePanel);
                            } else {
                                tabbedPane.add(DmResourceBundle.getString("UPDATE_TOUCH"), pointerDeviceUpdatePanel);
                            }
                        }
                    } else if (device.getDeviceIO().getDeviceType().isDualWhiteboard()) {
                        tabbedPane.add(DmResourceBundle.getString("UPDATE_DUAL_BOARD"), pointerDeviceUpdatePanel);
                    }
                }
            }

            // Tabs added after the dialog is shown need validate and repaint to appear.
            tabbedPane.validate();
            tabbedPane.repaint();
        }
    }

    public void taskPerformed(TaskEvent event) {
        // Buttons stay disabled while the task runs and come back only when its state reports
        // completion, which also closes the dialog.
        enableButtonsForFirmwareUpdate(event.getState().isTaskCompleted());
    }

    /**
     * Closes the dialog when the Escape key is pressed.
     */
    private class CloseAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed();
        }
    }

    /**
     * Builds only the fixed layout, a form-layout panel whose single growing cell holds the tab
     * pane plus a right-aligned button bar; tabs are added later by initMyComponents.
     */
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        JPanel contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        JPanel buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setModal(true);
        setAlwaysOnTop(true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing();
            }
        });
        // A key listener on the dialog only receives keys while the dialog itself owns focus,
        // which setFocusable(true) in initMyComponents allows.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                thisKeyPressed(e);
            }
        });
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(Borders.DIALOG_BORDER);
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new FormLayout(
                        "default:grow",
                        "fill:default:grow"));
                contentPanel.add(tabbedPane, cc.xy(1, 1));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // Glue pushes both button columns to the right with a related gap between them; OK
                // goes in column 2 and Cancel in column 4.
                buttonBar.setLayout(new FormLayout(
                        "$glue, $button, $rgap, $button",
                        "pref"));

                //---- okButton ----
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed();
                    }
                });
                buttonBar.add(okButton, cc.xy(2, 1));

                //---- cancelButton ----
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed();
                    }
                });
                buttonBar.add(cancelButton, cc.xy(4, 1));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Sizes the layout before any tab exists; the constructors pack again after the tabs are
        // added.
        pack();
        setLocationRelativeTo(getOwner());
    }
}
