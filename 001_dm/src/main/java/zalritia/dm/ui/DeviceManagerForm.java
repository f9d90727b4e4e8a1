/*
 * Shows the device list model as a wrapping list of device icons and drives connect, remove, lock,
 * presenter, autoconnect, beep, calibrate, properties and discovery through AbstractAction objects
 * shared by menu items, toolbar buttons and a right-click popup. One form is kept in a static
 * field; setModel creates it, and the constructor builds the components, wires the list listeners,
 * registers with the locale, discovery and second-instance services, and only then creates the
 * actions and sets their text. Device-state and discovery callbacks lead into updateForm, which
 * re-posts itself to the event dispatch thread and then refreshes connect text and icon, lock and
 * autoconnect labels, enabled states and presenter text. Slow device work runs in SwingWorker
 * tasks whose finished steps refresh the form and save the device list.
 */
package zalritia.dm.ui;

import com.gtcocalcomp.secondinstanceservice.SecondInstanceEvent;
import com.gtcocalcomp.secondinstanceservice.SecondInstanceListener;
import com.gtcocalcomp.secondinstanceservice.SecondInstanceService;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DiscoveryListener;
import zalritia.dm.DiscoveryManager;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.connections.bluetooth.BluetoothDeviceDiscovery;
import zalritia.dm.connections.bluetooth.BluetoothDeviceInformation;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiTouchCommandMap;
import zalritia.dm.devices.MobiTouchMessageProcessor;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.serialization.BaseProperties.PropertiesEnum;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.calibration.CalibrateForm;
import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleListener;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.properties.PropertiesForm;
import zalritia.dm.ui.renderers.DeviceCellRenderer;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;

import performance.MemoryMonitor;

public class DeviceManagerForm extends javax.swing.JFrame implements DiscoveryListener, IDeviceListener, LocaleListener, SecondInstanceListener {

    private static final Logger logger = Logger.getLogger(zalritia.dm.ui.DeviceManagerForm.class.getName());
    /**
     * Static, so static members such as updateBluetoothAvailabilityStatus and getListModel can
     * reach it without a form; the constructor and each non-null setModel call overwrite it.
     */
    private static InputDeviceListModel listModel;
    /**
     * Stays null until the end of initMyComponents, but the form registers as a discovery listener
     * before that point, so setIsWorking tests for null before starting or stopping the indicator.
     */
    private WorkingIndicator workingIndicator;
    /**
     * Built here rather than in initComponents because it exists only for the popup menu;
     * getPopupMenu adds this same item to each new popup, and updateConnectActionText and
     * updateConnectActionIcon set its text and icon directly.
     */
    private javax.swing.JMenuItem connectPopupMenuItem = new javax.swing.JMenuItem();
    /**
     * Assigned both by setModel and inside initMyComponents, so it already points at the new form
     * while the constructor is still running and the actions it creates can use it as a dialog
     * owner.
     */
    private static DeviceManagerForm formInstance;

    private PreferencesAction preferencesAction;
    /**
     * The public static actions are assigned when a form builds its actions, so a second form
     * would replace them; static code such as updateBluetoothAvailabilityStatus therefore checks
     * them for null before use.
     */
    public static DeviceManagerForm.ExitAction exitAction;
    public static DeviceManagerForm.AddBluetoothDeviceAction addBluetoothDeviceAction;
    public static DeviceManagerForm.AddOldSerialDeviceAction addOldSerialDeviceAction;
    private PropertiesAction propertiesAction;
    public static DeviceManagerForm.CalibrateAction calibrateAction;
    private DeviceManagerForm.LockAction lockAction;
    private DeviceManagerForm.BeepAction beepAction;
    private DeviceManagerForm.PresenterAction presenterAction;
    private DeviceManagerForm.AutoconnectAction autoconnectAction;
    private DeviceManagerForm.ConnectAction connectAction;
    private DeviceManagerForm.RemoveDeviceAction removeDeviceAction;
    public static DeviceManagerForm.DiscoverDevicesAction discoverDevicesAction;
    public static DeviceManagerForm.LockAllPadsAction lockAllPadsAction;
    public static DeviceManagerForm.OSGestureAction osGestureAction;
    private HelpAction helpAction;
    private LogAction logAction;
    private MemoryMonitorAction memoryMonitorAction;
    private AboutAction aboutAction;
    public static DeviceManagerForm.ClearAllDevicePropertiesAction deleteXmlFileAction;

    /**
     * Singleton implementation
     *
     * @param listModel
     * @return
     */
    public static synchronized DeviceManagerForm setModel(InputDeviceListModel listModel) {
        // A null model changes nothing and returns the current instance, which is null if no form
        // exists yet. The form is built only on the first non-null call; later calls replace the
        // static model reference and call addDeviceListener again, while deviceJList keeps the
        // model it was given in the constructor.
        if (listModel != null) {
            if (DeviceManagerForm.formInstance == null) {
                DeviceManagerForm.formInstance = new DeviceManagerForm(listModel);
            }
            DeviceManagerForm.listModel = listModel;
            // Adds form as a listener for events off active device in input device list. 
            // Connection thread is triggering calibration warning once device is found.
            InputDeviceListModel.addDeviceListener(formInstance);
        }
        return DeviceManagerForm.formInstance;
    }

    /**
     * Singleton call once it's created.
     *
     * @return
     */
    public static synchronized DeviceManagerForm getInstance() {
        // Returns null until setModel has run or a form has been constructed directly.
        return DeviceManagerForm.formInstance;
    }

    /**
     * Creates new form DeviceManagerForm
     *
     * @param listModel
     */
    public DeviceManagerForm(InputDeviceListModel listModel) {
        // Has to come first, because the lines below use deviceJList and the action setup in
        // initMyComponents binds actions to the menu items and buttons created there.
        initComponents();

        // Writes the static field through the instance reference, so this constructor also changes
        // the model that getListModel and the static actions see.
        this.listModel = listModel;
        deviceJList.setModel(this.listModel);
        deviceJList.setCellRenderer(new DeviceCellRenderer());
        // When item is selected enable/disable properties and control buttons
        deviceJList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            @Override
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                // Swing sends several selection events while a mouse drag is still adjusting; only
                // the final one refreshes the form, so updateForm runs once per selection change.
                if (!evt.getValueIsAdjusting()) {
                    logger.info("Input Device Selected: " + getSelectedDevice());

                    updateForm(getSelectedDevice());
                }
            }
        });
        deviceJList.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent mouseEvent) {
                // locationToIndex returns the nearest cell even for a click past the last icon, so
                // any click, including a right-click, moves the selection before the actions read
                // it.
                int row = deviceJList.locationToIndex(mouseEvent.getPoint());
                deviceJList.setSelectedIndex(row);

                // Set update connect action for currently selected device
                initConnectAction();
                setButtonState();

                if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
                    // A click count of two or more opens properties for a connected device and
                    // otherwise connects, so a double-click on a disconnected device starts a
                    // connection attempt.
                    if (mouseEvent.getClickCount() >= 2) {
                        IDevice device = getSelectedDevice();
                        // If connected and double clicked bring up the properties form, otherwise connect.
                        if (device != null && device.isConnected()) {
                            propertiesAction.actionPerformed(null);
                        } else {
                            connectAction.actionPerformed(null);
                        }
                    }
                } // popup menu
                else if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
                    // The popup is rebuilt on each right-click and shown at the click point inside
                    // the list component.
                    getPopupMenu().show(mouseEvent.getComponent(), mouseEvent.getPoint().x, mouseEvent.getPoint().y);
                }
            }
        });

        deviceJList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter follows the same rule as a double-click: properties for a connected
                // device, otherwise connect.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    IDevice device = getSelectedDevice();
                    if (device != null && device.isConnected()) {
                        propertiesAction.actionPerformed(null);
                    } else {
                        connectAction.actionPerformed(null);
                    }
                } // Delete key pressed
                else if (e.getKeyCode() == 127) {
                    removeDeviceAction.actionPerformed(null);
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape from the list takes the same thisWindowClosing path as the root-pane
                    // Escape binding that addListeners sets up.
                    thisWindowClosing(new ActionEvent(this, KeyEvent.VK_ESCAPE, "Escape Key Pressed"));
                }
            }
        });

        // The list listeners above call propertiesAction, connectAction and removeDeviceAction,
        // which initMyComponents creates; they are safe to use only because the constructor
        // finishes before user input reaches the list.
        addListeners();
        initMyComponents();
    }

    private void addListeners() {
        // getInputMap() with no argument is the root pane's WHEN_FOCUSED map, so this Escape
        // binding fires when the root pane itself holds focus; the list's own key listener covers
        // Escape while the list is focused.
        CloseAction closeAction = new CloseAction();
        getRootPane().getActionMap().put("CloseAction", closeAction);
        getRootPane().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CloseAction");
    }

    @Override
    public void handleDeviceStateChanged(IDevice device, DeviceStateChange deviceState) {
        // Only a finished connection or a disconnect refreshes the form; every other state change
        // is ignored here.
        switch (deviceState) {
            case CONNECT_SUCCEEDED:
            case DISCONNECTED:
                updateForm(device);
                break;
            default:
                break;
        }

        // Each test must hold for the warning: a pointer device, a connection that just succeeded
        // and is still up, the SHOW_CALIBRATION_WARNING property on, the device not calibrated,
        // and not a touch device on an OS with gesture support. For example, an uncalibrated touch
        // device on a gesture-capable OS gets no warning, because setButtonState offers touch
        // settings instead of calibration for it.
        if ((device instanceof IPointerDevice)
                && deviceState == DeviceStateChange.CONNECT_SUCCEEDED
                && DMProperties.getInstance().isPropertyEnabled(PropertiesEnum.SHOW_CALIBRATION_WARNING)
                && device.getConnection().isConnected()
                && !((IPointerDevice) device).isCalibrated()
                && !(device.getDeviceType().isTouchDevice() && OSdetection.isGestureSupported())) {
            calibrationNeeded(device.getDisplayName());
        }
    }

    /**
     * Required by IDeviceListener; the form takes no action when the active device changes.
     */
    @Override
    public void activeDevice(IDevice device, TabletTransducer tablettransducer) throws IOException {
    }

    /**
     * Returns a popup menu of actions when right-clicked
     *
     * @return
     */
    private javax.swing.JPopupMenu getPopupMenu() {
        JPopupMenu menu = null;
        // Called first so the lock and autoconnect labels match the current selection; the mouse
        // handler runs on the event thread, so updateActions does its work at once instead of
        // posting it.
        updateActions();
        menu = new JPopupMenu();
        menu.add(connectPopupMenuItem);
        // New menu items wrap the existing actions, so their text, icon and enabled state follow
        // the actions; only the connect item is reused, because its text and icon are set on the
        // item and not on the action.
        menu.add(new JMenuItem(removeDeviceMenuItem.getAction()));
        menu.add(new JMenuItem(beepMenuItem.getAction()));
        menu.add(new JMenuItem(calibrateMenuItem.getAction()));
        menu.add(new JMenuItem(lockMenuItem.getAction()));
        menu.add(new JMenuItem(presenterMenuItem.getAction()));
        menu.add(new JMenuItem(autoconnectMenuItem.getAction()));
        menu.add(new JMenuItem(propertiesMenuItem.getAction()));
        // The touch-settings entry is added only when the OS supports gestures and the selected
        // device is a touchboard, touchboard2 or touch panel.
        if (OSdetection.isGestureSupported() && getSelectedDevice() != null) {
            if ((getSelectedDevice().getDeviceType().isTouchboard() || getSelectedDevice().getDeviceType().isTouchboard2()
                    || getSelectedDevice().getDeviceType().isTouchPanel())) {
                menu.add(new JMenuItem(osGestureMenuItem.getAction()));
            }
        }
        return menu;
    }

    /**
     * Rearrange <code>initComponents()</code> to set an icon for the frame
     */
    private void initMyComponents() {
        // Icons are supplied in sizes from 16 to 512 pixels so the platform can choose a fitting
        // size for the title bar, task bar and switcher.
        List<java.awt.Image> images = new ArrayList<java.awt.Image>();
        images.add(IconFactory.getImage("ttech_16.png"));
        images.add(IconFactory.getImage("ttech_24.png"));
        images.add(IconFactory.getImage("ttech_32.png"));
        images.add(IconFactory.getImage("ttech_48.png"));
        images.add(IconFactory.getImage("ttech_64.png"));
        images.add(IconFactory.getImage("ttech_128.png"));
        images.add(IconFactory.getImage("ttech_256.png"));
        images.add(IconFactory.getImage("ttech_512.png"));
        setIconImages(images);

        setTitle(UniversalString.DEVICE_MANAGER_NAME.toString());

        // Set here as well as in setModel so a form constructed directly still registers itself
        // before any listener callback or action needs the instance.
        DeviceManagerForm.formInstance = this;
        // From here on locale, discovery and second-instance callbacks can reach the form, which
        // is why setIsWorking copes with a workingIndicator that is not yet built.
        LocaleManager.addLocaleListener(this);
        DiscoveryManager.addDiscoveryListener(this);

        SecondInstanceService.getInstance().addSecondInstanceListener(this);

        // Copy and paste in text components needs extra focus handling under Linux
        if (OSdetection.isLinuxOS()) {
            initializeKeyboardFocusManager();
        }

        // Initialize the actions for the init of the form
        this.addFileActions();
        this.addOptionsActions();
        this.addHelpActions();
        initActions();

        // Screen SIze
        Dimension screenDimension = Utilities.getScreenDimension();

        // Form Size
        this.setSize(((int) screenDimension.getWidth()) / 3, ((int) screenDimension.getHeight()) / 3);
        // Center on screen
        this.setLocationRelativeTo(this.getOwner());
        // If the devices are being discovered at startup, disable the discover devices menu item.
        if (DiscoveryManager.isDiscovering()) {
            discoverDevicesAction.setEnabled(false);
        }
        workingIndicator = WorkingIndicator.newDefaultInstance(this);

        // Counts the menus in the bar once all are added; initComponents adds File, Options and
        // Help, so the count is 3 unless other menus were added by then.
        initialMenuCount = this.menuBar.getComponentCount();
    }

    /**
     * Holds the menu count taken at the end of initMyComponents; getInitialMenuCount only reads it
     * back.
     */
    private int initialMenuCount;

    /**
     * Returns the number of menus showing to determine which ones are added.
     *
     * @return
     */
    public int getInitialMenuCount() {
        return initialMenuCount;
    }

    /**
     * When the locale has changed update actions
     *
     * @param event
     */
    @Override
    public void localeChanged(LocaleEvent event) {
        // Fonts are changed before the text so the new strings are measured with the locale font,
        // and validate and repaint then lay out the menus and toolbar again at the new sizes.
        setFont();
        initActions();
        this.validate();
        this.repaint();
    }

    /**
     * Applies the locale based font to the menus and menu items.
     */
    private void setFont() {
        // The new font keeps the File menu's current size and style, and only the glyph source
        // changes with the locale; every menu and menu item listed below receives the same font
        // object.
        FontUIResource font = zalritia.dm.ui.languages.DmResourceBundle.getLocaleBasedFontUIResource(fileMenu.getFont().getSize(), fileMenu.getFont().getStyle());
        fileMenu.setFont(font);
        preferencesMenuItem.setFont(font);
        exitMenuItem.setFont(font);

        optionsMenu.setFont(font);
        addBluetoothDeviceMenuItem.setFont(font);
        addOldSerialDeviceMenuItem.setFont(font);
        propertiesMenuItem.setFont(font);
        calibrateMenuItem.setFont(font);
        lockMenuItem.setFont(font);
        discoverDevicesMenuItem.setFont(font);
        lockAllPadsMenuItem.setFont(font);
        connectMenuItem.setFont(font);
        connectPopupMenuItem.setFont(font);
        removeDeviceMenuItem.setFont(font);
        beepMenuItem.setFont(font);
        presenterMenuItem.setFont(font);
        autoconnectMenuItem.setFont(font);

        helpMenu.setFont(font);
        helpMenuItem.setFont(font);
        logMenuItem.setFont(font);
        memoryMonitorMenuItem.setFont(font);
        aboutMenuItem.setFont(font);
        deleteXmlMenuItem.setFont(font);
    }

    /**
     * Set action text.
     */
    private void initActions() {
        fileMenu.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("FILE"));
        optionsMenu.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("OPTIONS"));
        helpMenu.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("HELP"));

        preferencesAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("APPLICATION_PREFERENCES"));
        // With the tray icon visible the exit action only disposes this window, so it is labelled
        // as closing; without a tray it shuts the application down and is labelled as exit.
        if (DeviceManagerTray.INSTANCE.isTrayIconVisible()) {
            exitAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("CLOSE"));
        } else {
            exitAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("EXIT_MENU_ITEM"));
        }

        addBluetoothDeviceAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("FIND_BT_DEVICES_MENU_ITEM_RV2"));
        // This only disables the action, when Bluetooth is not allowed, the scan property is off,
        // or no adapter is attached; updateBluetoothAvailabilityStatus is what enables it again
        // from the adapter state.
        if (!Utilities.isBluetoothAllowed() || !DMProperties.getInstance().isPropertyEnabled(PropertiesEnum.BLUETOOTH_SCAN)
                || !BluetoothDeviceDiscovery.deviceAttached()) {
            this.addBluetoothDeviceAction.setEnabled(false);
        }

        // A button bound with setAction takes its text from the action's NAME and follows each
        // change to it, so after every setText on a shared action the button text is cleared again
        // to keep the toolbar icon-only; the 24-pixel icon set here replaces the 16-pixel
        // SMALL_ICON the action put on the button.
        addBluetoothDeviceButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("find-BT-merged-24x24.png"));
        addBluetoothDeviceButton.setText("");

        addOldSerialDeviceAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("ADD_OLD_DEVICE"));

        propertiesAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("PROPERTIES_MENU_ITEM"));
        propertiesButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("properties-24x24.png"));
        propertiesButton.setText("");

        calibrateAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("CALIBRATE_MENU_ITEM"));
        calibrateButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("calibration-24x24.png"));
        calibrateButton.setText("");

        lockAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("LOCK_MENU_ITEM"));
        lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("locked-24x24-3D.png"));
        lockButton.setText("");

        beepAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("BEEP_MENU_ITEM"));
        beepButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("beep-24x24.png"));
        beepButton.setText("");

        presenterAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SET_MASTER_LABEL_R2"));
        presenterButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("master-24x24.png"));
        presenterButton.setText("");

        autoconnectAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("AUTOCONNECT_SET"));
        autoconnectButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("autoconnect-24x24.png"));
        autoconnectButton.setText("");

        // Connect text and icon are set from the current selection first, then setButtonState
        // fixes which actions are enabled for that selection.
        initConnectAction();
        setButtonState();

        removeDeviceAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("REMOVE"));
        removeDeviceButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("trash-24x24-Aqua.png"));
        removeDeviceButton.setText("");

        discoverDevicesAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("DISCOVER_DEVICES_MENU_ITEM"));
        lockAllPadsAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("LOCK_ALL_PADS"));

        helpAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("HELP"));
        logAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("LOG_MENU_ITEM"));
        memoryMonitorAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("MEMORY_MONITOR"));
        aboutAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("ABOUT_MENU_ITEM"));
        // The ellipsis marks that this item opens a confirmation dialog before acting.
        deleteXmlFileAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("CLEAR_DEVICE_PROPERTIES") + "...");
        osGestureAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("TOUCH_SETTINGS"));
    }

    /**
     * Set actions for first menu
     */
    private void addFileActions() {
        preferencesAction = new PreferencesAction();
        this.preferencesMenuItem.setAction(preferencesAction);
        exitAction = new DeviceManagerForm.ExitAction();
        this.exitMenuItem.setAction(exitAction);
    }

    /**
     * Set actions for options menu.
     */
    private void addOptionsActions() {
        addBluetoothDeviceAction = new AddBluetoothDeviceAction();
        // Each action is shared by a menu item and a toolbar button, so enabling or disabling it
        // in setButtonState updates both controls together.
        addBluetoothDeviceMenuItem.setAction(addBluetoothDeviceAction);
        addBluetoothDeviceButton.setAction(addBluetoothDeviceAction);

        addOldSerialDeviceAction = new DeviceManagerForm.AddOldSerialDeviceAction();
        addOldSerialDeviceMenuItem.setAction(addOldSerialDeviceAction);

        propertiesAction = new PropertiesAction();
        propertiesMenuItem.setAction(propertiesAction);
        propertiesButton.setAction(propertiesAction);

        calibrateAction = new DeviceManagerForm.CalibrateAction();
        calibrateMenuItem.setAction(calibrateAction);
        calibrateButton.setAction(calibrateAction);

        lockAction = new DeviceManagerForm.LockAction();
        lockMenuItem.setAction(lockAction);
        lockButton.setAction(lockAction);

        beepAction = new DeviceManagerForm.BeepAction();
        beepMenuItem.setAction(beepAction);
        beepButton.setAction(beepAction);

        presenterAction = new DeviceManagerForm.PresenterAction();
        presenterMenuItem.setAction(presenterAction);
        presenterButton.setAction(presenterAction);

        autoconnectAction = new DeviceManagerForm.AutoconnectAction();
        autoconnectMenuItem.setAction(autoconnectAction);
        autoconnectButton.setAction(autoconnectAction);

        // The connect action is shared by three controls; its text and icons are written onto the
        // controls by updateConnectActionText and updateConnectActionIcon rather than stored in
        // the action.
        connectAction = new DeviceManagerForm.ConnectAction();
        connectMenuItem.setAction(connectAction);
        this.connectPopupMenuItem.setAction(connectAction);
        connectButton.setAction(connectAction);

        removeDeviceAction = new DeviceManagerForm.RemoveDeviceAction();
        removeDeviceMenuItem.setAction(removeDeviceAction);
        removeDeviceButton.setAction(removeDeviceAction);

        // Discover, lock-all-pads and touch settings appear only in the Options menu and have no
        // toolbar button.
        discoverDevicesAction = new DeviceManagerForm.DiscoverDevicesAction();
        this.discoverDevicesMenuItem.setAction(discoverDevicesAction);
        lockAllPadsAction = new DeviceManagerForm.LockAllPadsAction();
        lockAllPadsMenuItem.setAction(lockAllPadsAction);
        osGestureAction = new DeviceManagerForm.OSGestureAction();
        osGestureMenuItem.setAction(osGestureAction);
    }

    private void addHelpActions() {
        helpAction = new HelpAction();
        this.helpMenuItem.setAction(helpAction);

        logAction = new LogAction();
        this.logMenuItem.setAction(logAction);

        memoryMonitorAction = new MemoryMonitorAction();
        this.memoryMonitorMenuItem.setAction(memoryMonitorAction);

        aboutAction = new AboutAction();
        this.aboutMenuItem.setAction(aboutAction);

        deleteXmlFileAction = new ClearAllDevicePropertiesAction();
        this.deleteXmlMenuItem.setAction(deleteXmlFileAction);

        // The memory monitor menu item is not shown
        helpMenu.remove(memoryMonitorMenuItem);
    }

    /**
     * When discovery begins disabling discover devices menu item.
     */
    @Override
    public void discoveryStarted() {
        // Runs when discovery begins, and also on the listener thread; setIsWorking re-posts
        // itself to the event thread when it is called from elsewhere.
        this.discoverDevicesAction.setEnabled(false);
        // Set working
        setIsWorking(true);
    }

    /**
     * When discovery is finished adding devices this is fired.
     */
    @Override
    public void discoveryFinished() {
        // New devices may have joined the list during discovery, so the form is refreshed for
        // whatever is selected now.
        this.discoverDevicesAction.setEnabled(true);
        // After discovery finishes disable working
        setIsWorking(false);

        // update the GUI
        updateForm(getSelectedDevice());
    }

    /**
     * Show Calibration Warning Message Dialog
     *
     * @param deviceName
     */
    private void calibrationNeeded(final String deviceName) {

        // The dialog is opened from a SwingWorker task instead of from the device-state callback,
        // and showCalibrateNeededDialog then moves it onto the event thread.
        new SwingWorker() {
            @Override
            public Object construct() {
                showCalibrateNeededDialog(deviceName);
                return null;
            }
        }.start();

    }

    /**
     * Private method Must check if method is called in event dispatcher thread
     *
     * @param deviceName
     */
    private void showCalibrateNeededDialog(final String deviceName) {

        // Off the event thread the method posts a call to itself and returns; the posted call runs
        // on the event thread and takes the else branch.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    showCalibrateNeededDialog(deviceName);
                }
            });
        } else {
            final JCheckBox doNotShowAgainCheckBox = new JCheckBox(zalritia.dm.ui.languages.DmResourceBundle.getString("CALIBRATE_DO_NOT_SHOW_MESSAGE"));
            // DEVICE_NAME in the localised text is replaced by the device's display name, so a
            // text of "Calibrate DEVICE_NAME now" with the name "Pad 3" reads "Calibrate Pad 3
            // now"; the line breaks pad the message above and below.
            String message = "\n\r" + zalritia.dm.ui.languages.DmResourceBundle.getString("CALIBRATE_DEVICE_MESSAGE").replace("DEVICE_NAME", deviceName) + "\n\r";
            // The return value is ignored because DEFAULT_OPTION shows a single acknowledge
            // button; only the check box state matters once the modal dialog closes.
            JOptionPane.showConfirmDialog(null,
                    new Object[]{message, doNotShowAgainCheckBox}, "Device Manager - "
                    + zalritia.dm.ui.languages.DmResourceBundle.getString("CALIBRATE_MENU_ITEM"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
            if (doNotShowAgainCheckBox.isSelected()) {
                // Turning the property off makes the SHOW_CALIBRATION_WARNING test in
                // handleDeviceStateChanged fail, so later connections no longer raise this dialog.
                DMProperties.getInstance().setProperty(PropertiesEnum.SHOW_CALIBRATION_WARNING, false);
            }
        }
    }

    /**
     * Warns that a session is running and offers to end it.
     *
     * @param message
     */
    public void showSessionRunningWarning(final String message) {
        Object[] options = {zalritia.dm.ui.languages.DmResourceBundle.getString("END_SESSION"), zalritia.dm.ui.languages.DmResourceBundle.getString("CANCEL")};
        // The message argument is looked up again as a resource key before display. Option 0 is
        // End session and option 1 Cancel, which is also the default; YES_OPTION equals 0, so only
        // choosing the first button ends the class, and closing the dialog returns -1 and does
        // nothing.
        int result = JOptionPane.showOptionDialog(null, zalritia.dm.ui.languages.DmResourceBundle.getString(message), zalritia.dm.ui.languages.DmResourceBundle.getString("WARNING"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        if (result == JOptionPane.YES_OPTION) {
            ReceiverServiceManager.getInstance().endClass();
        }
    }

    private void launchHelp(String locale) {
         
        // An empty relative path resolves against the JVM working directory, so the guides are
        // looked up in a UserGuide folder beside where the program was started.
        String appPath=new File("").getAbsolutePath().toString();
        String helpDir=appPath+File.separator+"UserGuide"+File.separator;

        logger.info("Help action -- locale is " + locale);
        // A locale of de_DE gives <working dir>/UserGuide/UserGuide-de_DE.pdf.
        String helpFileName = helpDir+"UserGuide-"+locale+".pdf"; //"UserGuide-de_DE.pdf";

        File userGuideFileLocation = new File(helpFileName);
        logger.log(Level.INFO, "Attempting to open UserGuide file at " + userGuideFileLocation.getAbsolutePath());
        if (!userGuideFileLocation.exists()) {
            // Fall back to the US locale when no guide exists for this locale
            String usLocale = "en_US";
            // The fallback recurses once with en_US; that call either opens the US guide or, since
            // its locale already equals en_US, logs a warning and stops, so the recursion ends
            // after at most two calls.
            if (!locale.equals(usLocale)) {
                logger.log(Level.INFO, "Help file path not found, opening US locale help...");
                launchHelp(usLocale);
            } else {
                logger.warning("Already US english but it did not work, exiting without showing help.");
            }
        } else {
            logger.log(Level.INFO, "User guide path is " + userGuideFileLocation.getAbsolutePath());
           
            
            // The absolute path of the existing PDF is handed to ApplicationLauncher to open.
            ApplicationLauncher.openApplication(userGuideFileLocation.getAbsolutePath());
            
        }
    }

    /**
     * This method updates the device list, buttons, and menu items
     *
     * @param device
     */
    private void updateForm(final IDevice device) {
        // Same re-post pattern as setIsWorking: callers on device or worker threads get the
        // refresh scheduled on the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateForm(device);
                }
            });
        } else {

            // Reset connect/disconnect menu and button depending
            // on the status of the device.
            initConnectAction(device);
            updateActions();
            // Set Enabled states of buttons with device type.
            setButtonState();
            // Initialize the Set Master button
            initPresenter(device);
        }
    }

    /**
     * Starts or stops the working indicator.
     *
     * @param isWorking
     */
    private void setIsWorking(final boolean isWorking) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setIsWorking(isWorking);
                }
            });
        } else {
            // Null before initMyComponents has created the indicator; calls made before then do
            // nothing.
            if (workingIndicator != null) {
                if (isWorking) {
                    workingIndicator.startWait();
                } else {
                    workingIndicator.stopWait();
                }
            }
        }
    }

    /**
     * <code>thisWindowClosing(ActionEvent)</code> Closes the form for the Escape key: hides it under Linux,
     * otherwise runs the exit action.
     *
     * @param event
     */
    private void thisWindowClosing(ActionEvent event) {
        // Under Linux only hide the form instead of exiting
        if (OSdetection.isLinuxOS()) {
            // Under Linux Escape only hides the window; the application keeps running and
            // setToFront can show it again.
            this.setVisible(false);
        } else {
            // Elsewhere Escape behaves like the exit menu item: it disposes the window when the
            // tray icon is visible and shuts down otherwise.
            this.exitAction.actionPerformed(event);
        }
    }

    /**
     * Handler for the windows (X) close event; does nothing.
     */
    private void thisWindowClosing() {
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        // Builds the menus, toolbar and list and places them with a FormLayout; the action
        // bindings and texts are added later in initMyComponents.
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        preferencesMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        optionsMenu = new javax.swing.JMenu();
        addBluetoothDeviceMenuItem = new javax.swing.JMenuItem();
        addOldSerialDeviceMenuItem = new javax.swing.JMenuItem();
        discoverDevicesMenuItem = new javax.swing.JMenuItem();
        lockAllPadsMenuItem = new javax.swing.JMenuItem();
        connectMenuItem = new javax.swing.JMenuItem();
        removeDeviceMenuItem = new javax.swing.JMenuItem();
        beepMenuItem = new javax.swing.JMenuItem();
        calibrateMenuItem = new javax.swing.JMenuItem();
        lockMenuItem = new javax.swing.JMenuItem();
        presenterMenuItem = new javax.swing.JMenuItem();
        autoconnectMenuItem = new javax.swing.JMenuItem();
        propertiesMenuItem = new javax.swing.JMenuItem();
        osGestureMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        logMenuItem = new javax.swing.JMenuItem();
        memoryMonitorMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();
        deleteXmlMenuItem = new javax.swing.JMenuItem();
        javax.swing.JToolBar jToolBar1 = new javax.swing.JToolBar();
        addBluetoothDeviceButton = new javax.swing.JButton();
        connectButton = new javax.swing.JButton();
        removeDeviceButton = new javax.swing.JButton();
        beepButton = new javax.swing.JButton();
        calibrateButton = new javax.swing.JButton();
        lockButton = new javax.swing.JButton();
        presenterButton = new javax.swing.JButton();
        autoconnectButton = new javax.swing.JButton();
        propertiesButton = new javax.swing.JButton();
        javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
        deviceJList = new javax.swing.JList<IDevice>();

        com.jgoodies.forms.layout.CellConstraints cc = new com.jgoodies.forms.layout.CellConstraints();

        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // The handler body is empty and no default close operation is set in this class,
                // so clicking the window's close button gets the JFrame default, which hides the
                // window.
                thisWindowClosing();
            }
        });

        Container contentPane = getContentPane();
        // One column that grows with the window. The seven rows are an empty 0dlu row, a gap, the
        // toolbar in row 3, a gap, the list in row 5 that fills and grows, a 7dlu gap, and a
        // default row 7 that this method leaves empty.
        contentPane.setLayout(new com.jgoodies.forms.layout.FormLayout(
                "default:grow",
                "0dlu, $lgap, default, $lgap, fill:default:grow, 7dlu, default"));

        fileMenu.add(preferencesMenuItem);

        fileMenu.addSeparator();

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        optionsMenu.add(addBluetoothDeviceMenuItem);

        optionsMenu.add(addOldSerialDeviceMenuItem);

        optionsMenu.add(discoverDevicesMenuItem);

        this.optionsMenu.add(lockAllPadsMenuItem);

        optionsMenu.addSeparator();

        optionsMenu.add(connectMenuItem);

        optionsMenu.add(removeDeviceMenuItem);

        optionsMenu.add(beepMenuItem);

        optionsMenu.add(calibrateMenuItem);

        optionsMenu.add(lockMenuItem);

        optionsMenu.add(presenterMenuItem);

        optionsMenu.add(autoconnectMenuItem);

        optionsMenu.add(propertiesMenuItem);

        // The touch-settings item starts hidden and disabled; only setButtonState and
        // disableActions make it visible, for touch devices on an OS with gesture support.
        osGestureMenuItem.setEnabled(false);
        osGestureMenuItem.setVisible(false);

        optionsMenu.add(osGestureMenuItem);

        menuBar.add(optionsMenu);

        helpMenu.add(helpMenuItem);
        helpMenu.add(logMenuItem);
        helpMenu.add(memoryMonitorMenuItem);
        helpMenu.add(aboutMenuItem);
        helpMenu.add(deleteXmlMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // The toolbar cannot be dragged out and does not take focus, so keyboard focus stays with
        // the list and its Enter, Delete and Escape handling keeps working after toolbar use.
        jToolBar1.setFloatable(false);
        jToolBar1.setBorderPainted(false);
        jToolBar1.setVerifyInputWhenFocusTarget(false);
        jToolBar1.setRollover(true);
        jToolBar1.setRequestFocusEnabled(false);
        jToolBar1.setFocusable(false);

        // With request-focus disabled, clicking a toolbar button does not pull focus away from the
        // device list.
        addBluetoothDeviceButton.setRequestFocusEnabled(false);
        addBluetoothDeviceButton.setBorderPainted(false);
        jToolBar1.add(addBluetoothDeviceButton);

        connectButton.setRequestFocusEnabled(false);
        connectButton.setBorderPainted(false);
        jToolBar1.add(connectButton);

        removeDeviceButton.setRequestFocusEnabled(false);
        removeDeviceButton.setBorderPainted(false);
        jToolBar1.add(removeDeviceButton);

        beepButton.setRequestFocusEnabled(false);
        beepButton.setBorderPainted(false);
        jToolBar1.add(beepButton);

        calibrateButton.setRequestFocusEnabled(false);
        calibrateButton.setBorderPainted(false);
        jToolBar1.add(calibrateButton);

        lockButton.setRequestFocusEnabled(false);
        lockButton.setBorderPainted(false);
        jToolBar1.add(lockButton);

        presenterButton.setRequestFocusEnabled(false);
        presenterButton.setBorderPainted(false);
        jToolBar1.add(presenterButton);

        autoconnectButton.setRequestFocusEnabled(false);
        autoconnectButton.setBorderPainted(false);
        jToolBar1.add(autoconnectButton);

        propertiesButton.setRequestFocusEnabled(false);
        propertiesButton.setBorderPainted(false);
        jToolBar1.add(propertiesButton);

        // cc.xy(1, 3) puts the toolbar in column 1, row 3 of the layout defined above.
        contentPane.add(jToolBar1, cc.xy(1, 3));

        // Single selection means getSelectedValue names the one device every action works on.
        deviceJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // HORIZONTAL_WRAP with a visible row count of -1 fills each row with as many icons as the
        // width allows and wraps the rest.
        deviceJList.setLayoutOrientation(javax.swing.JList.HORIZONTAL_WRAP);
        deviceJList.setVisibleRowCount(-1);
        jScrollPane1.setViewportView(deviceJList);

        contentPane.add(jScrollPane1, cc.xy(1, 5));

        // pack gives a first size, but initMyComponents later resizes the window to one third of
        // the screen.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Returns selected device in the list. Not to be confused with transducer
     *
     * @return
     */
    private IDevice getSelectedDevice() {
        // Returns null when nothing is selected, which callers such as setButtonState and
        // initConnectAction check for.
        return deviceJList.getSelectedValue();
    }

    /**
     * Returns the selected device if it is a pointer device, otherwise null.
     *
     * @return
     */
    private IPointerDevice getSelectedPointerDevice() {
        // A selected device that is not a pointer device gives null here, as does an empty
        // selection.
        IDevice device = deviceJList.getSelectedValue();
        if (device instanceof IPointerDevice) {
            return (IPointerDevice) device;
        }

        return null;
    }

    /**
     * True only when no pad in the list is unlocked; a missing list or a list with no pads also
     * gives true. With pads A locked and B unlocked the loop stops at B and returns false; the
     * loop holds the list's monitor while it iterates.
     */
    private boolean isAllPadsLocked() {
        List<IDevice> deviceList = InputDeviceListModel.getInstance().getInputDeviceList();

        boolean isLocked = true;
        if (deviceList != null) {
            synchronized (deviceList) {
                for (IDevice device : deviceList) {
                    if (device.getDeviceType().isPad()) {
                        if (!device.isLocked()) {
                            isLocked = false;
                            break;
                        }
                    }
                }
            }
        }
        return isLocked;
    }

    /**
     * Set Presenter Button if the selected item is a master
     *
     * @param device
     */
    private void initPresenter(final IDevice device) {
        // A null device counts as not presenter and gets the Set text; the button text is cleared
        // because the button follows the action's NAME.
        if ((device != null) && device.isPresenter()) {
            presenterAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("UNSET_MASTER_LABEL_R2"));
        } else {
            presenterAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("SET_MASTER_LABEL_R2"));
        }
        presenterButton.setText("");

    }

    private void initConnectAction() {
        // Uses the current selection; updateForm calls the other overload with the device whose
        // state changed.
        initConnectAction(getSelectedDevice());
    }

    /**
     * Updates the connect action icon and text for the given device.
     *
     * @param device
     */
    private void initConnectAction(IDevice device) {
        // A null device gets the icon DeviceCellRenderer returns for null and the Connect text,
        // since there is nothing to disconnect.
        if (device != null) {
            boolean isConnected = device.isConnected();
            updateConnectActionIcon(DeviceCellRenderer.getImageIcon(device), isConnected);
            updateConnectActionText(isConnected);
        } else {
            updateConnectActionIcon(DeviceCellRenderer.getImageIcon(null), false);
            updateConnectActionText(false);
        }
    }

    /**
     * Update the icons for the menu item, and button
     *
     * @param icon
     * @param isConnected
     */
    private void updateConnectActionIcon(ImageIcon icon, boolean isConnected) {

        // The icon is redrawn on a transparent ARGB canvas of the device icon's size so a red X
        // can be laid on top when connected, showing that the control will disconnect.
        BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();

        g.drawImage(icon.getImage(), 0, 0, null);
        if (isConnected) {
            // Overlay a red X in the top right corner
            ImageIcon redX = IconFactory.getImageIcon("redX-24x24.png");
            // The X is right-aligned at the top: a 64-pixel-wide device icon and a 24-pixel X give
            // an x of 40 and a y of 0.
            g.drawImage(redX.getImage(), icon.getIconWidth() - redX.getIconWidth(), 0, null);
        }
        g.dispose();

        // The composed image is scaled twice, to 24 pixels for the toolbar button and 16 pixels
        // for both menu items.
        ImageIcon bigIcon = Utilities.getScaledImage(img, 24, 24);
        ImageIcon smallIcon = Utilities.getScaledImage(img, 16, 16);

        this.connectMenuItem.setIcon(smallIcon);
        this.connectPopupMenuItem.setIcon(smallIcon);
        this.connectButton.setIcon(bigIcon);
    }

    private void updateConnectActionText(boolean isConnected) {
        // Connected devices get the Disconnect text and all others the Connect text; the button
        // shows the text only as a tooltip.
        String s = isConnected ? zalritia.dm.ui.languages.DmResourceBundle.getString("DISCONNECT") : zalritia.dm.ui.languages.DmResourceBundle.getString("CONNECT_BUTTON");
        this.connectMenuItem.setText(s);
        this.connectMenuItem.setToolTipText(s);

        this.connectPopupMenuItem.setText(s);
        this.connectPopupMenuItem.setToolTipText(s);

        this.connectButton.setToolTipText(s);
        connectButton.setText("");
    }

    /**
     * private method Must check if method is called in event dispatcher thread
     */
    private void updateActions() {
        // Re-posts itself when called off the event thread; updateForm and getPopupMenu call it on
        // the event thread, where it runs at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateActions();
                }
            });
        } else {
            // Both 16-pixel lock icons are scaled again on each call, even when no device is
            // selected.
            ImageIcon smallLocked = Utilities.getScaledImage(IconFactory.getImageIcon("locked-24x24-3D.png"), 16, 16);
            ImageIcon smallUnlocked = Utilities.getScaledImage(IconFactory.getImageIcon("unlocked-24x24-3D.png"), 16, 16);

            // Find out what is selected
            IDevice device = getSelectedDevice();
            if (device != null) {
                // Set the locked property
                if (device.isLocked()) {
                    lockAction.putValue(Action.SMALL_ICON, smallUnlocked);
                    lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("unlocked-24x24-3D.png"));
                    lockAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("UN_LOCK_MENU_ITEM"));
                } else {
                    lockAction.putValue(Action.SMALL_ICON, smallLocked);
                    lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("locked-24x24-3D.png"));
                    lockAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("LOCK_MENU_ITEM"));
                }
                lockButton.setText("");

                // Set the presenter property
                initPresenter(device);

                // Set the autoconnect property of the device.
                if (device.connectOnStartup()) {
                    autoconnectAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("AUTOCONNECT_UNSET"));
                } else {
                    autoconnectAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("AUTOCONNECT_SET"));
                }
                autoconnectButton.setText("");
            }
        }
    }

    /**
     * Update form based on device type and connection state.
     */
    private void setButtonState() {
        // Hide the menu item for menu items possibly set to true in certain cases
        this.osGestureMenuItem.setVisible(false);
        // Sets which actions are enabled from the selected device's type and connection. Any
        // non-null, non-unknown type on a connected device goes through the type branches below;
        // unknown or null types leave only Remove; disconnected devices get Connect, Autoconnect
        // and Remove. For example, a connected touchboard on an OS with gesture support ends with
        // Calibrate disabled and the touch-settings item visible and enabled.
        IDevice device = getSelectedDevice();
        if (device == null) {
            // Nothing selected: disable all actions
            disableActions();
        } else {
            boolean isConnected = device.isConnected();
            if (isConnected) {
                DeviceType type = device.getDeviceType();
                // A null or unknown type skips the type table and falls to the else branch that
                // enables only Remove.
                if (type != null && !type.isUnknown()) {

                    // Connected workspace tables allow autoconnect, remove, presenter and
                    // properties; connect is off, so the control cannot disconnect them while they
                    // are connected.
                    if (type.isWorkspaceTable()) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(false);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(false);
                        this.beepAction.setEnabled(false);
                    } else if (type.isWirelessTouch()) {
                        this.autoconnectAction.setEnabled(false);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(false);
                        this.calibrateAction.setEnabled(false);
                        this.beepAction.setEnabled(false);
                    } else if (type.isGenericPad() || type.isTablet() || type.isMobi()) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(true);
                        this.presenterAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(false);

                        // No beep for CadPro pads or for digitizers that are not connected over Bluetooth
                        if ((type == DeviceType.PAD_CADPRO)
                                || (type.isDigitizer()
                                && !device.getConnection().getConnectionType().isBluetooth())) {
                            this.beepAction.setEnabled(false);
                        } else {
                            this.beepAction.setEnabled(true);
                        }
                    } else if ((type.isTouchboard()) || (type.isTouchboardDfu())) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(true);
                        this.beepAction.setEnabled(false);

                        // Touch gesture settings replace calibration when the OS supports gestures
                        if (OSdetection.isGestureSupported()) {
                            this.osGestureMenuItem.setVisible(true);
                            this.osGestureAction.setEnabled(true);
                            this.calibrateAction.setEnabled(false);
                        }

                    } else if ((type.isTouchboard2()) || (type.isTouchboard2Dfu())) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(true);
                        this.beepAction.setEnabled(false);

                        // Touch gesture settings replace calibration when the OS supports gestures
                        if (OSdetection.isGestureSupported()) {
                            this.osGestureMenuItem.setVisible(true);
                            this.osGestureAction.setEnabled(true);
                            this.calibrateAction.setEnabled(false);
                        }

                    } else if (type.isTouchPanel()) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(false);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(false);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(true);
                        this.beepAction.setEnabled(false);

                        // Touch gesture settings replace calibration when the OS supports gestures
                        if (OSdetection.isGestureSupported()) {
                            this.osGestureMenuItem.setVisible(true);
                            this.osGestureAction.setEnabled(true);
                            this.calibrateAction.setEnabled(false);
                        }

                    } else if ((type.isSingleWhiteboard()) || (type.isDualWhiteboard())) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(true);
                        this.beepAction.setEnabled(true);

                    } else if ((type.isIpanel())) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(true);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(true);
                        this.beepAction.setEnabled(false);

                    } else if (type.isReceiver()) {
                        this.autoconnectAction.setEnabled(true);
                        this.connectAction.setEnabled(true);
                        this.removeDeviceAction.setEnabled(true);
                        this.lockAction.setEnabled(false);
                        this.presenterAction.setEnabled(false);
                        this.propertiesAction.setEnabled(true);
                        this.calibrateAction.setEnabled(false);
                        this.beepAction.setEnabled(false);

                        // For the turning RF type, autoconnect, connect and remove are turned back
                        // off, leaving only properties enabled.
                        if (type.isTurningRF()) { // this receiver cannot be added or connected on its own -- it comes in with the device list
                            this.autoconnectAction.setEnabled(false);
                            this.connectAction.setEnabled(false);
                            this.removeDeviceAction.setEnabled(false);
                        }

                    } else {
                        /* only the remove action is valid on an unknown device */
                        disableActions();
                        this.removeDeviceAction.setEnabled(true);
                    }
                } else {
                    /* only the remove action is valid on an unknown device */
                    disableActions();
                    this.removeDeviceAction.setEnabled(true);
                }
            } else {
                // A known device that is not connected can be connected, set to autoconnect or removed
                disableActions();
                if (!device.getDeviceType().isTurningRF()) { // this receiver cannot be added or connected on its own -- it comes in with the device list
                    this.connectAction.setEnabled(true);
                    this.autoconnectAction.setEnabled(true);
                }
                this.removeDeviceAction.setEnabled(true);
            }
            // Set the text and the icon for the Set Master button
            initPresenter(device);
        }
    }

    /**
     * Disables all device actions; the touch settings item stays visible but disabled for touch devices.
     */
    private void disableActions() {
        // Turns off all eight device actions. The touch-settings item stays visible but disabled
        // for a selected touch device when gestures are supported, and is hidden in every other
        // case, including when reading the device type throws.
        this.connectAction.setEnabled(false);
        this.removeDeviceAction.setEnabled(false);
        this.lockAction.setEnabled(false);
        this.presenterAction.setEnabled(false);
        this.propertiesAction.setEnabled(false);
        this.beepAction.setEnabled(false);
        this.calibrateAction.setEnabled(false);
        this.autoconnectAction.setEnabled(false);

        try {
            IDevice device = getSelectedDevice();
            if (device != null && OSdetection.isGestureSupported()) {

                boolean supportedDevice = device.getDeviceType().isTouchDevice();
                if (supportedDevice) {
                    this.osGestureMenuItem.setVisible(true);
                    this.osGestureAction.setEnabled(false);
                } else {
                    this.osGestureMenuItem.setVisible(false);
                    this.osGestureAction.setEnabled(false);
                }
            } else {
                this.osGestureMenuItem.setVisible(false);
                this.osGestureAction.setEnabled(false);
            }

        } catch (Exception e) {
            this.osGestureMenuItem.setVisible(false);
            this.osGestureAction.setEnabled(false);
        }
    }

    /**
     * Brings the window forward when a second instance is launched. A minimised window is
     * restored; otherwise it is hidden and shown again, and on Windows versions other than 8 and
     * 10 always-on-top is briefly toggled; toFront runs at the end, and any other OS goes straight
     * to it.
     */
    public void setToFront() {

        // Update the exit item text to match the tray state
        if (DeviceManagerTray.INSTANCE.isTrayIconVisible()) {
            // The exit label is refreshed because the tray icon may have been created or removed
            // since initActions last set it.
            exitAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("CLOSE"));
        } else {
            exitAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("EXIT_MENU_ITEM"));
        }

        if (OSdetection.isLinuxOS()) {
            int extentState = this.getExtendedState();
            // The state is compared for equality, so a window that is both minimised and maximised
            // has state 1 | 6 = 7, does not match ICONIFIED, and takes the hide-and-show branch.
            if (extentState == Frame.ICONIFIED) {
                this.setExtendedState(Frame.NORMAL);
            } else {

// Just flash the window tray to the front
                this.setVisible(false);
                this.setVisible(true);

            }

        } else if ((OSdetection.isWindowsOS()) || (OSdetection.isVistaOS())) {

            int extentState = this.getExtendedState();
            if (extentState == Frame.ICONIFIED) {
                this.setExtendedState(Frame.NORMAL);
            } else {

// Just flash the window tray to the front
                this.setVisible(false);
                this.setVisible(true);
                if (!OSdetection.isWindows8() && !OSdetection.isWindows10()) {
                    this.setAlwaysOnTop(true);
                    this.setAlwaysOnTop(false);
                }
                this.setVisible(true);

            }

        } else if (OSdetection.isMacOS()) {

            int extentState = this.getExtendedState();
            if (extentState == Frame.ICONIFIED) {
                this.setExtendedState(Frame.NORMAL);
            } else {

// Just flash the window tray to the front
                this.setVisible(false);
                this.setVisible(true);

            }

        }
        DeviceManagerForm.this.toFront();
    }

    /**
     * When a user launches a second instance of app this broadcast message alerts the original app to come to the
     * foreground.
     *
     * @param event
     */
    @Override
    public void secondInstanceAction(SecondInstanceEvent event) {
        // The tray menu is created first so that setToFront, which reads the tray state, labels
        // the exit item for the tray case.
        if (!DeviceManagerTray.INSTANCE.isTrayIconVisible()) {
            // The tray menu may not have been created yet
            DeviceManagerTray.INSTANCE.createAppMenuInDMForm();
        }
        setToFront();
    }

    /**
     * If the bluetooth service is attached then enable the Add bluetooth option menu item
     */
    public static void updateBluetoothAvailabilityStatus() {
        // Does nothing until the actions exist or while Bluetooth scanning is off. Otherwise the
        // add-Bluetooth action mirrors whether an adapter is attached, and when it is enabled and
        // the remote connection server is not running, that server is started with the static list
        // model.
        if (DMProperties.getInstance().isPropertyEnabled(PropertiesEnum.BLUETOOTH_SCAN) && addBluetoothDeviceAction != null) {
            addBluetoothDeviceAction.setEnabled(BluetoothDeviceDiscovery.deviceAttached());
            if (addBluetoothDeviceAction.isEnabled() && !BluetoothDeviceDiscovery.isRemoteConnectionServerRunning()) {
                BluetoothDeviceDiscovery.startRemoteConnectionServer(listModel);
            }
        }
    }

    public static InputDeviceListModel getListModel() {
        // Returns the static model, which the constructor or the last non-null setModel call
        // assigned.
        return listModel;
    }

    /*
    
    Copy and paste in Swing text boxes does not work under Linux.
    This method keeps the focus on a text component when focus is lost
    to no other component, so that copy and paste work there.
    
     */
    public void initializeKeyboardFocusManager() {
        // Listens for every change of keyboard focus owner; each time a text component receives
        // focus, it gets a focus listener that takes focus back when focus is lost with no
        // opposite component, so copy and paste keep a target in that component.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", new java.beans.PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getNewValue() instanceof JTextComponent) {
                    final JTextComponent jtc = (JTextComponent) e.getNewValue();
                    jtc.addFocusListener(new FocusAdapter() {
                        @Override
                        public void focusLost(FocusEvent e) {
                            if (e.getOppositeComponent() == null) {
                                jtc.requestFocusInWindow();
                            }
                        }
                    });
                }
            }
        });
    }

    // Variables declaration - do not modify
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton addBluetoothDeviceButton;
    private javax.swing.JMenuItem addBluetoothDeviceMenuItem;
    private javax.swing.JMenuItem addOldSerialDeviceMenuItem;
    private javax.swing.JMenuItem autoconnectMenuItem;
    private javax.swing.JButton autoconnectButton;
    private javax.swing.JMenuItem beepMenuItem;
    private javax.swing.JButton beepButton;
    private javax.swing.JMenuItem calibrateMenuItem;
    private javax.swing.JButton calibrateButton;
    private javax.swing.JButton connectButton;
    private javax.swing.JMenuItem connectMenuItem;
    private javax.swing.JMenuItem deleteXmlMenuItem;
    private javax.swing.JList<IDevice> deviceJList;
    private javax.swing.JMenuItem discoverDevicesMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JMenuItem lockAllPadsMenuItem;
    private javax.swing.JMenuItem lockMenuItem;
    private javax.swing.JButton lockButton;
    private javax.swing.JMenuItem logMenuItem;
    private javax.swing.JMenuItem memoryMonitorMenuItem;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu optionsMenu;
    private javax.swing.JMenuItem presenterMenuItem;
    private javax.swing.JButton presenterButton;
    private javax.swing.JMenuItem preferencesMenuItem;
    private javax.swing.JMenuItem propertiesMenuItem;
    private javax.swing.JButton propertiesButton;
    private javax.swing.JButton removeDeviceButton;
    private javax.swing.JMenuItem removeDeviceMenuItem;
    private javax.swing.JMenuItem osGestureMenuItem;
    // End of variables declaration
    // </editor-fold>

    // Actions
    private class PreferencesAction extends AbstractAction {

        public PreferencesAction() {
            putValue(SMALL_ICON, IconFactory.getImageIcon("application-preferences-16x16.png"));
        }

        /**
         * NAME and SHORT_DESCRIPTION get the same string, so each control's tooltip follows the
         * localised label; most actions below copy this setText.
         */
        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param event
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "PreferencesAction", event);
            // After setVisible returns, clearBluetoothList decides whether the remembered
            // Bluetooth devices are cleared; the save that follows writes out the emptied list.
            PreferencesForm pref = new PreferencesForm(DeviceManagerForm.formInstance);
            pref.setVisible(true);
            if (pref.clearBluetoothList()) {
                BluetoothDeviceDiscovery.clearList();
                BluetoothDeviceDiscovery.saveDiscoveredDevices();
            }
        }
    }

    public class ExitAction extends AbstractAction {

        public ExitAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("quit-16x16.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param event
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "ExitAction", event);
            // With a tray icon the form is only disposed and the application keeps running from
            // the tray; without one the whole application is shut down.
            if (DeviceManagerTray.INSTANCE.isTrayIconVisible()) {
                DeviceManagerForm.this.dispose();
            } else {
                DeviceManagerTray.INSTANCE.shutdownDm();
            }
        }
    }

    /**
     * Add Bluetooth device action for attaching a bluetooth device.
     */
    private class AddBluetoothDeviceAction extends AbstractAction {

        public AddBluetoothDeviceAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("find-BT-merged-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param event
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "AddBluetoothAction", event);

            AddDeviceForm addDevane = new AddDeviceForm(DeviceManagerForm.formInstance, true);
            addDevane.setVisible(true);

            // A null device id means no device was chosen, and nothing further happens.
            String deviceFormat = addDevane.getDeviceId();
            if (deviceFormat != null) {
                connectBluetoothDevice(deviceFormat);
            }
        }

        /**
         * Connects a known Bluetooth device, or adds it to the list. A device that was paired, disconnected and
         * unpaired may have no device ID in memory or storage, so it is looked up by the last four hex characters of
         * its address.
         *
         * @param address
         */
        private void connectBluetoothDevice(final String address) {
            // Three lookups run in turn: a list entry matching the address's last four hex
            // characters is connected and its input thread started; failing that, a stored device
            // id for those characters is added to the list; failing that, a Bluetooth discovery
            // filtered on them adds the first device found. A matching entry that is already
            // connected also falls through to the lookup branches.
            if (address != null) {
                logger.log(Level.INFO, "Adding Bluetooth device: " + address);
                // Set working
                setIsWorking(true);

                new SwingWorker() {

                    @Override
                    public Object construct() {

                        // Extract the last four numbers from the passed bluetooth address parameter
                        String lastFourHex = BluetoothDeviceDiscovery.extractBluetoothAddress(address);
                        // Look for a device in the list whose address contains the last four hex characters
                        IPointerDevice pointerDevice = (IPointerDevice) listModel.getInputDevice(lastFourHex);
                        if (pointerDevice != null && !pointerDevice.isConnected()) {
                            if (pointerDevice.connect()) {
                                pointerDevice.startProcessInputThread();
                            }
                        } else {
                            // Try and get the device id of the address passed in to this method
                            String devID = BluetoothDeviceDiscovery.getDeviceID(lastFourHex);
                            if (devID != null) { // We found the correct deviceID of the address.
                                logger.log(Level.INFO, "Adding Bluetooth device: " + devID);
                                listModel.addElement(ConnectionType.BLUETOOTH, devID);
                            } else { // Device ID unknown, discover it.
                                BluetoothDeviceDiscovery btDevice = BluetoothDeviceDiscovery.getInstance(BluetoothDeviceDiscovery.StrategyType.DISCOVER_DEVICES, BluetoothDeviceDiscovery.FilterType.LAST_FOUR_BLUETOOTH_ADDRESS, lastFourHex);
                                List<BluetoothDeviceInformation> infoList = btDevice.discover();
                                // An empty discovery result adds nothing; only the first result is
                                // used when several match.
                                if (infoList.size() > 0) {
                                    BluetoothDeviceInformation deviceInfo = (BluetoothDeviceInformation) infoList.get(0);
                                    if (deviceInfo != null) {
                                        logger.log(Level.INFO, "Adding Bluetooth device: " + deviceInfo.getDeviceId());
                                        listModel.addElement(ConnectionType.BLUETOOTH, deviceInfo.getDeviceId());
                                    }
                                }
                            }
                        }
                        // Runs after every branch, so what the lookups or discovery learned is
                        // saved even when nothing was added.
                        BluetoothDeviceDiscovery.saveDiscoveredDevices();
                        return null;
                    }

                    @Override
                    public void finished() {
                        // After Connection attempt finishes disable working
                        setIsWorking(false);
                    }
                }.start();
            }
        }
    }

    public class AddOldSerialDeviceAction extends AbstractAction {

        public AddOldSerialDeviceAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("cpsIrClicker256.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            // The tooltip comes from its own resource key and does not follow the menu label.
            putValue(SHORT_DESCRIPTION, DmResourceBundle.getString("ADD_OLD_DEVICE_TOOLTIP"));
        }

        /**
         *
         * @param event
         */
        @Override
        public void actionPerformed(final java.awt.event.ActionEvent event) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        actionPerformed(event);
                    }
                });
            } else {
                AddOldDeviceForm oldForm = new AddOldDeviceForm(DeviceManagerForm.formInstance);
                // The dialog opens only when a COM port is available; otherwise a warning explains
                // that no serial ports exist.
                if (oldForm.isComPortAvailable()) {
                    oldForm.showDialog();
                } else {
                    JOptionPane.showMessageDialog(DeviceManagerForm.formInstance,
                            zalritia.dm.ui.languages.DmResourceBundle.getString("NO_SERAIL_PORTS"),
                            zalritia.dm.ui.languages.DmResourceBundle.getString("WARNING"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Allow the devices to be lockedAll or UnlockAll in an action
     */
    public class LockAllPadsAction extends AbstractAction {

        /**
         * Icons are scaled once per action instance and reused as the state flips.
         */
        ImageIcon scaled16Locked = Utilities.getScaledImage(IconFactory.getImageIcon("locked-24x24-3D.png"), 16, 16);
        ImageIcon scaled16UnLocked = Utilities.getScaledImage(IconFactory.getImageIcon("unlocked-24x24-3D.png"), 16, 16);

        public LockAllPadsAction() {
            // Set the default state to Lock All Pads
            putValue(SMALL_ICON, scaled16Locked);
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public String getText() {
            return (String) getValue(AbstractAction.NAME);
        }

        /**
         * Returns true if the action currently offers to unlock all pads.
         *
         * @return
         */
        public boolean isLockAllPads() {
            // The lock-all state is read from the label: true when the text equals the Unlock All
            // Pads string, meaning the last run locked the pads. initActions resets the text to
            // Lock All Pads, so after a locale change the next menu click locks.
            boolean retValue = getText().equalsIgnoreCase(zalritia.dm.ui.languages.DmResourceBundle.getString("UN_LOCK_ALL_PADS"));
            return retValue;
        }

        public boolean getLockState(String commandString) {
            boolean retValue = false;
            // Case-insensitive match: "padlock" or "lock all pads" gives true, so "PadLock" locks,
            // and any other command, such as "unlock all pads", gives false and unlocks.
            if (commandString.equalsIgnoreCase("padlock") || commandString.equalsIgnoreCase("lock all pads")) {
                retValue = true;
            }
            return retValue;
        }

        /*
            Sets the lock state of every pad that is not the presenter.
         */
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            logger.log(Level.INFO, "LockAllAction", e);

            new SwingWorker() {
                @Override
                public Object construct() {

                    // A WorkspaceCommand source takes the state from its command string, a menu
                    // item source inverts the current label state, and any other source, including
                    // a null event, leaves false and unlocks every pad.
                    boolean lockState = false;
                    Object obj = e.getSource();
                    if (obj instanceof WorkspaceCommand) {
                        String cmd = e.getActionCommand();
                        lockState = getLockState(cmd.toLowerCase());
                    } else if (obj instanceof javax.swing.JMenuItem) {
                        lockState = !isLockAllPads();
                    }

                    // if desired state is same as current state, no need to reset   
                    for (IPointerDevice pointerDevice : listModel.getPointerDeviceList()) {
                        if (pointerDevice.getDeviceType().isPad()
                                && !pointerDevice.isPresenter()) {
                            if (pointerDevice.isLocked() != lockState) {
                                // set new lock state
                                pointerDevice.setLock(lockState);
                                // if desired state was unlock, send query msg on android devices
                                if (pointerDevice.getDeviceType().isMobiTouch()
                                        && !lockState) {
                                    pointerDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildQueryStatusCommandMessage());
                                }
                            }
                        }
                    }

                    // The chosen state is returned so finished can set the label and icon from it
                    // without reading the pads again.
                    return new Boolean(lockState);
                }

                @Override
                public void finished() {
                    // get returns the Boolean from construct; labels are updated, the devices
                    // saved and the window repainted in that order.
                    boolean lockState = ((Boolean) get()).booleanValue();
                    updateAction(lockState);

                    if (InputDeviceListModel.getInstance() != null) {
                        InputDeviceListModel.getInstance().saveDevices();
                    }
                    DeviceManagerForm.this.repaint();
                }
            }.start();
        }

        /**
         * Also sets the toolbar lock button icon, which LockAction and updateActions set as well,
         * so the button shows the icon of whichever ran last.
         */
        public void updateAction(boolean lockState) {

            if (lockState) {
                putValue(SMALL_ICON, scaled16UnLocked);
                DeviceManagerForm.this.lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("unlocked-24x24-3D.png"));
                this.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("UN_LOCK_ALL_PADS"));
            } else {
                putValue(SMALL_ICON, scaled16Locked);
                DeviceManagerForm.this.lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("locked-24x24-3D.png"));
                this.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("LOCK_ALL_PADS"));
            }
        }
    }

    /**
     * Toggles the lock state of the selected pointer device.
     */
    public class LockAction extends AbstractAction {

        ImageIcon scaled16Locked = Utilities.getScaledImage(IconFactory.getImageIcon("locked-24x24-3D.png"), 16, 16);
        ImageIcon scaled16UnLocked = Utilities.getScaledImage(IconFactory.getImageIcon("unlocked-24x24-3D.png"), 16, 16);

        public LockAction() {
            // Set the default state to Lock
            putValue(SMALL_ICON, scaled16Locked);
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param e
         */
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        actionPerformed(e);
                    }
                });
            } else {
                // Assumes the selection is a pointer device; setButtonState enables this action
                // only for connected pads, tablets and mobi devices.
                logger.log(Level.INFO, "LockAction", e);
                // Get pointer device
                IPointerDevice pointerDevice = getSelectedPointerDevice();
                // Set opposite lock value
                pointerDevice.setLock(!pointerDevice.isLocked());

                // Set the action state
                if (pointerDevice.isLocked()) {
                    putValue(SMALL_ICON, scaled16UnLocked);
                    DeviceManagerForm.this.lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("unlocked-24x24-3D.png"));
                    this.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("UN_LOCK_MENU_ITEM"));
                    // If the device being locked is also the presenter
                    // remove presenter.
                    if (pointerDevice.isPresenter()) {
                        pointerDevice.setIsPresenter(false);
                    }
                } else {
                    putValue(SMALL_ICON, scaled16Locked);
                    DeviceManagerForm.this.lockButton.setIcon(zalritia.dm.ui.resources.deviceIcons.IconFactory.getIcon("locked-24x24-3D.png"));
                    this.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("LOCK_MENU_ITEM"));
                    // Unlocking a mobi-touch device sends it a query-status message, as
                    // LockAllPadsAction does.
                    if (pointerDevice.getDeviceType().isMobiTouch()) {
                        pointerDevice.sendMessageToDevice(RFCommHIDMessageFactory.buildQueryStatusCommandMessage());
                    }
                }

                DeviceManagerForm.this.lockButton.setText("");

                // Keep the lock all pads action in step with the pads' lock states
                DeviceManagerForm.lockAllPadsAction.updateAction(isAllPadsLocked());

                // Locking may clear the presenter, so refresh the action texts
                DeviceManagerForm.this.updateActions();

                if (InputDeviceListModel.getInstance() != null) {
                    InputDeviceListModel.getInstance().saveDevices();
                }

                DeviceManagerForm.this.repaint();
            }
        }
    }

    public class CalibrateAction extends AbstractAction {

        public CalibrateAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("calibration-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public void actionPerformed(final ActionEvent e) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        actionPerformed(e);
                    }
                });
            } else {
                try {
                    logger.log(Level.INFO, "CalibrateAction", e);

                    IPointerDevice pointerDevice;
                    // A caller can fire this action with a pointer device as the event source to
                    // calibrate that device; otherwise the selected device is used.
                    Object obj = e.getSource();
                    // Should be a pointer device if 
                    // we are calibrating it.
                    if (obj instanceof IPointerDevice) {
                        pointerDevice = (IPointerDevice) obj;
                    } else {
                        pointerDevice = getSelectedPointerDevice();
                    }

                    new CalibrateForm(DeviceManagerForm.formInstance, pointerDevice);
                } catch (Exception ex) {
                    // Any failure while opening calibration is logged with its message only and is
                    // not shown to the user.
                    logger.severe(ex.getMessage());
                }
            }
        }
    }

    private class PropertiesAction extends AbstractAction {

        public PropertiesAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("properties-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param event
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "PropertiesAction", event);
            // Get the selected device, and open the property form.
            IDevice device = getSelectedDevice();

            // Three outcomes: a disconnected device gets a warning, a receiver-service device
            // while a class is running gets the end-session prompt, and any other device opens the
            // properties form.
            if (!device.isConnected()) {

                String warningMessage = zalritia.dm.ui.languages.DmResourceBundle.getString("DISCONNECTED_PROPERTIES_WARNING");
                JOptionPane.showMessageDialog(DeviceManagerForm.formInstance,
                        warningMessage,
                        zalritia.dm.ui.languages.DmResourceBundle.getString("WARNING"),
                        JOptionPane.WARNING_MESSAGE);
            } else if (ReceiverServiceManager.getInstance().isClassRunning() && device instanceof ISrsDevice) {
                showSessionRunningWarning(zalritia.dm.ui.languages.DmResourceBundle.getString("SESSION_WARNING"));
            } else {
                // Constructing the form is all that is done; the reference is not used afterwards.
                PropertiesForm properties = new PropertiesForm(DeviceManagerForm.formInstance, device);
            }
        }
    }

    private class AutoconnectAction extends AbstractAction {

        public AutoconnectAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("autoconnect-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param event
         */
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "AutoconnectAction", event);

            // Set the enabled property of the autoconnecting device
            IDevice device = getSelectedDevice();
            // Toggles the device's connect-on-startup flag, and the label then offers the opposite
            // of the new value.
            device.setConnectOnStartup(!device.connectOnStartup());

            // Set the action text based on the property value of the device.
            if (device.connectOnStartup()) {
                autoconnectAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("AUTOCONNECT_UNSET"));
            } else {
                autoconnectAction.setText(zalritia.dm.ui.languages.DmResourceBundle.getString("AUTOCONNECT_SET"));
            }
            autoconnectButton.setText("");
            DeviceManagerForm.this.repaint();

            // Save device if possible.
            if (InputDeviceListModel.getInstance() != null) {
                InputDeviceListModel.getInstance().saveDevices();
            }

        }
    }

    private class PresenterAction extends AbstractAction {

        public PresenterAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("master-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         *
         * @param e
         */
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            new SwingWorker() {

                @Override
                public Object construct() {
                    logger.log(Level.INFO, "PresenterAction", e);
                    IPointerDevice device = getSelectedPointerDevice();
                    // Remove this device from any other devices in the 
                    // input list, since categorically, there can only be one MASTER
                    for (IPointerDevice currentDevice : listModel.getPointerDeviceList()) {
                        if (device != currentDevice) {
                            currentDevice.setIsPresenter(false);
                        }
                    }

                    // Toggle the presenter flag of the selected device
                    device.setIsPresenter(!device.isPresenter());
                    // A device that just became presenter is unlocked.
                    if (device.isPresenter() && device.isLocked()) {
                        device.setLock(false);
                    }
                    return device;
                }

                @Override
                public void finished() {
                    // Pass in the new modified device, so we don't have to do a lookup
                    initPresenter((IPointerDevice) get());

                    DeviceManagerForm.this.validate();
                    DeviceManagerForm.this.repaint();

                    updateActions();
                    // Save the property
                    if (InputDeviceListModel.getInstance() != null) {
                        InputDeviceListModel.getInstance().saveDevices();
                    }

                }
            }.start();
        }
    }

    private class BeepAction extends AbstractAction {

        public BeepAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("beep-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         * Just sets the device to beep -- at this point there is nothing to do with a tablet
         *
         * @param e
         */
        public void actionPerformed(final java.awt.event.ActionEvent e) {
            new SwingWorker() {
                @Override
                public Object construct() {
                    IPointerDevice device = getSelectedPointerDevice();
                    // Runs inside the SwingWorker task, away from the caller; the selection is
                    // read there, not when the click happened.
                    device.beep();
                    logger.log(Level.INFO, "BeepAction", e);
                    return null;
                }
            }.start();
        }
    }

    /**
     * Discovers and connects all devices.
     */
    public class DiscoverDevicesAction extends AbstractAction {

        public DiscoverDevicesAction() {
            putValue(SMALL_ICON, IconFactory.getImageIcon("discover-16x16.png"));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "Discovering Devices from GUI....");
            // Does nothing without a model. After discovery the Bluetooth action is re-evaluated,
            // since discovery may have changed which adapter is attached.
            if (listModel != null) {
                new SwingWorker() {
                    @Override
                    public Object construct() {
                        (new DeviceDiscoveryService(listModel)).discoverAndConnectAllDevices();
                        updateBluetoothAvailabilityStatus();
                        return null;
                    }

                    @Override
                    public void finished() {
                    }
                }.start();
            }
        }
    }

    private class RemoveDeviceAction extends AbstractAction {

        public RemoveDeviceAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("trash-24x24-Aqua.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            // The tooltip is the removal warning text, not the Remove label.
            putValue(SHORT_DESCRIPTION, zalritia.dm.ui.languages.DmResourceBundle.getString("DEVICE_REMOVAL_WARNING"));
        }

        /**
         * This method disconnects the selected device and deletes it from the list.
         *
         * @param event
         */
        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "RemoveDeviceAction", event);
            // Before removing make sure to disconnect the device.
            final IDevice device = getSelectedDevice();

            // Run disconnect in a SwingWorker
            new SwingWorker() {
                @Override
                public Object construct() {
                    if (device != null) {
                        device.disconnect();
                        // Clears the shared active-device reference if it points at the device
                        // being removed.
                        if (device == InputDevice.activeDevice) {
                            InputDevice.activeDevice = null;
                        }
                    }
                    return null;
                }

                @Override
                public void finished() {
                    // Remove the device from the list. At this point it'll be simple to update the devices.
                    listModel.removeElement(device);
                    updateForm(getSelectedDevice());
                }
            }.start();
        }
    }

    private class ConnectAction extends AbstractAction {

        public ConnectAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        /**
         * Connects the selected device, or disconnects it if it is connected.
         *
         * @param event
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent event) {
            // Disable the connect action while the attempt runs
            connectAction.setEnabled(false);
            logger.log(Level.INFO, "ConnectAction", event);
            final IDevice device = getSelectedDevice();
            new SwingWorker() {
                @Override
                public Object construct() {
                    if (device != null) {
                        // If the device is connected, disconnect, else connect
                        if (device.isConnected()) {
                            device.disconnect();
                        } else {
                            // Only pointer devices get an input thread after connecting; a failed
                            // connect shows the stay-awake warning from inside the task.
                            if (device.connect()) {
                                if (device instanceof IPointerDevice) {
                                    device.startProcessInputThread();
                                }
                            } else {
                                String warningMessage = zalritia.dm.ui.languages.DmResourceBundle.getString("MAKE_SURE_AWAKE");
                                JOptionPane.showMessageDialog(DeviceManagerForm.getInstance(),
                                        warningMessage,
                                        zalritia.dm.ui.languages.DmResourceBundle.getString("CONNECTION_WARNING"),
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void finished() {
                    // Set the connect menu item and button
                    updateForm(device);
                }
            }.start();
        }
    }

    public class ClearAllDevicePropertiesAction extends AbstractAction {

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public ClearAllDevicePropertiesAction() {
            putValue(SMALL_ICON, IconFactory.getIcon("delscript_16x16.png"));
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "DeleteXmlFileAction", event);
            String title = zalritia.dm.ui.languages.DmResourceBundle.getString("CLEAR_DEVICE_PROPERTIES");
            String message = zalritia.dm.ui.languages.DmResourceBundle.getString("CLEAR_DEVICE_PROPERTIES_MSG")
                    + new String("\n") + zalritia.dm.ui.languages.DmResourceBundle.getString("RESTART") + new String("\n\n") + zalritia.dm.ui.languages.DmResourceBundle.getString("CONTINUE");
            Object[] options = {zalritia.dm.ui.languages.DmResourceBundle.getString("OK"), zalritia.dm.ui.languages.DmResourceBundle.getString("CANCEL")};
            int result = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
            // OK is option 0 and YES_OPTION equals 0, so only OK clears; Cancel returns 1 and
            // closing the dialog returns -1.
            if (result == JOptionPane.YES_OPTION) {
                // Reset the workspace buttons of connected MobiTouch devices to their defaults
                resetMobiTouchAnnotationTools();

                DeviceDMSerializer.delete();
            }
        }

        private void resetMobiTouchAnnotationTools() {
            // set default workspace buttons on MobiTouch devices to default values
            byte[] buttonIDArray = new byte[18];
            int i = 0;
            for (IDeviceCommand cmdFound : MobiTouchCommandMap.defaultCommandMap.values()) {
                if (cmdFound instanceof WorkspaceCommand) {
                    buttonIDArray[i++] = (byte) (((WorkspaceCommand) cmdFound).getWorkspaceCommandID().getCommandId() & 0xFF);
                }
            }
            // The same setup message is built for each connected MOBI_TOUCH device and sent to it.
            List<IPointerDevice> list = InputDeviceListModel.getInstance().getConnectedDevices(DeviceType.MOBI_TOUCH);
            for (IPointerDevice pointerDevice : list) {
                if (pointerDevice != null) {
                    byte[] buffer = RFCommHIDMessageFactory.buildSetupWorkspaceButtonsMessage(buttonIDArray);
                    MobiTouchMessageProcessor.sendMessageToDevice(pointerDevice, buffer);
                }
            }
        }
    }

    private class AboutAction extends AbstractAction {

        public AboutAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("about-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "AboutAction", event);
            // The about box is constructed with the form as owner, and nothing further is done
            // with it.
            new AboutBoxForm(DeviceManagerForm.formInstance);
        }
    }

    private class MemoryMonitorAction extends AbstractAction {

        public MemoryMonitorAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("database_24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "MemoryAction", event);
            // Reachable only through the action; its menu item is removed from the Help menu in
            // addHelpActions.
            MemoryMonitor.runMemoryMonitor();
        }
    }

    private class LogAction extends AbstractAction {

        public LogAction() {
            putValue(SMALL_ICON, Utilities.getScaledImage(IconFactory.getImageIcon("log-24x24.png"), 16, 16));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public void actionPerformed(java.awt.event.ActionEvent event) {
            logger.log(Level.INFO, "LogAction", event);
            LogForm lf = new LogForm();
            lf.setVisible(true);
        }
    }

    private class HelpAction extends AbstractAction {

        public HelpAction() {
            putValue(SMALL_ICON, IconFactory.getIcon("help-16x16.png"));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public void actionPerformed(final java.awt.event.ActionEvent e) {
            new SwingWorker() {
                @Override
                public Object construct() {
                    logger.log(Level.INFO, "HelpAction", e);
                    // Builds language_country from the resource bundle locale, so German for
                    // Germany gives de_DE; a locale with no country gives de_, whose guide file is
                    // not found, so launchHelp falls back to en_US.
                    String locale = DmResourceBundle.getLocale().getLanguage() + "_" + DmResourceBundle.getLocale().getCountry();
                    launchHelp(locale);
                    return null;
                }
            }.start();
        }
    }

    private class CloseAction extends AbstractAction {

        public void actionPerformed(java.awt.event.ActionEvent event) {
            // Escape on the root pane runs thisWindowClosing, which hides the window under Linux
            // and runs the exit action elsewhere.
            thisWindowClosing(event);
        }
    }

    private class OSGestureAction extends AbstractAction {

        public OSGestureAction() {
            putValue(SMALL_ICON, IconFactory.getImageIcon("touch-16x16.png"));
        }

        public void setText(String s) {
            putValue(NAME, s);
            putValue(SHORT_DESCRIPTION, s);
        }

        public void actionPerformed(final java.awt.event.ActionEvent e) {
            new SwingWorker() {
                @Override
                public Object construct() {
                    // The OS touch settings are opened from the SwingWorker task, and the action
                    // is logged after the launcher returns.
                    ApplicationLauncher.openTouchSettings();
                    logger.log(Level.INFO, "OSGestureAction", e);
                    return null;
                }
            }.start();
        }
    }
}
