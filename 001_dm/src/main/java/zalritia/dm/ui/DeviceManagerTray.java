/*
 * Runs a single tray icon and its popup menu for the device manager, and shows the main window
 * with a tools menu when no tray can be used. initializeUI builds the menu items first, then calls
 * initTray up to forty times; only after a successful load does it register the locale and device
 * listeners and bind the model to the main form. The popup, the application menu items read from
 * the application properties, and the updater command are shared between the tray popup and the
 * tools menu added to the main form's menu bar. Locale, device-state and firmware notifications
 * refresh text, fonts, tooltip and balloon messages, with Swing work moved onto the event dispatch
 * thread. Restart and exit both end in System.exit after an optional confirmation.
 */
package zalritia.dm.ui;

import zalritia.dm.ApplicationProperties;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.firmware.IFirmwareNotifierListener;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.events.LocaleEvent;
import zalritia.dm.ui.events.LocaleListener;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.FontUIResource;

import org.jdesktop.jdic.tray.TrayIcon;

/**
 * Represents the System Tray in which Device Manager places a visible icon. The tray listens for changes in the device list, locale and
 * firmware updates. Loading the icon into the System Tray is retried a limited number of times; if it never becomes visible, the Device
 * Manager window is shown instead.
 */
public class DeviceManagerTray implements IDeviceListener, LocaleListener, ITrayIcon, IFirmwareNotifierListener {
	/**
	 * Eager singleton; the constructor is private, so every caller shares this instance, its popup
	 * and its tray icon.
	 */
	public static final DeviceManagerTray INSTANCE = new DeviceManagerTray();

	/**
	 * Set to true only by shutdownDm, just before the process exits; it is static, so it can be
	 * read without the instance.
	 */
	public static boolean IS_EXITING = false;

	private boolean isTrayIconVisible = false;
	/**
	 * True when the Java specification version parses to 1.6 or more. It picks the java.awt tray
	 * path over the JDIC path in initTray, and the cast used for balloons and tooltips.
	 */
	private boolean isSunSysTraySupported = false;

	/**
	 * Declared as Object because it holds either a JTrayIcon or a JDIC TrayIcon, depending on
	 * isSunSysTraySupported. It stays null until initTray creates it, and null means no tray here.
	 */
	private Object trayIcon;
	/**
	 * The one popup used by the tray icon; initComponents empties and refills it, so the item
	 * fields point at new objects after each rebuild.
	 */
	private JPopupMenu popup = new JPopupMenu();
	private LocaleForm localeForm;
	private DeviceManagerForm deviceManagerForm;
	private InputDeviceListModel model;

	private static final Logger logger = Logger.getLogger(DeviceManagerTray.class.getName());

	/**
	 * Milliseconds between tray attempts; forty attempts can wait about 20 seconds (40 × 500 ms)
	 * before the window fallback.
	 */
	private static final int RETRY_SLEEP = 500;
	private static final int MAX_NUMBER_OF_SYSTEM_TRAY_INIT_TRIES = 40;
	/**
	 * Return codes of initTray. The retry loop stops early only on NOT_SUPPORTED, or on
	 * LOAD_SUCCESS with a visible icon; the two negative codes are retried.
	 */
	private static final int SYS_TRAY_NOT_SUPPORTED = 1;
	private static final int SYS_TRAY_EXCEPTION = -1;
	private static final int SYS_TRAY_ERROR = -10;
	private static final int SYS_TRAY_LOAD_SUCCESS = 0;

	/**
	 * Volatile, so a write from any thread is seen by the read on the event dispatch thread in
	 * displayBaloonMessage.
	 */
	private volatile boolean enableBaloonMessages = true;

	/**
	 * Set when a firmware notice arrives and cleared when executeFirmwareUpdate runs.
	 */
	private volatile boolean firmwareUpdateAvailable = false;

	/**
	 * Written as a side effect of validateAppName and read right after it by initAppMenuItems, to
	 * give names without a translation the fixed default font.
	 */
	private boolean unlocalizedString;
	private Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * Filled from the "updater" property in initAppMenuItems. initComponents calls that method
	 * before its updater check, so the first build already sees the value.
	 */
	private String updater = "";
	private String updater_arg = "";

	/**
	 * Items built from the application properties, shown in the tray popup and reused by the tools
	 * menu of the main form.
	 */
	private List<JMenuItem> appMenuItems;
	private JMenuItem dmMenuItem;
	private JMenuItem responseMenuItem;
	private JMenuItem keyboardMenuItem;
	private JMenuItem localeMenuItem;
	private JMenuItem exitMenuItem;
	private JMenuItem restartMenuItem;
	private JMenuItem blankMenuItem;
	private JMenuItem updatesMenuItem;

	private DeviceManagerTray() {
		// For example "1.5" parses to 1.5 and leaves the JDIC path selected, while "1.8" selects
		// the java.awt path.
		if (Double.parseDouble(System.getProperty("java.specification.version")) >= 1.6)
			isSunSysTraySupported = true;
	}

	public void initializeUI(InputDeviceListModel model) {
		this.model = model;

		// Must run before setText, which dereferences the items created here, and before initTray,
		// which hands the filled popup to the new icon.
		initComponents();
		setText();
		initializePopupMenuListener();

		int returnCode;
		int numberOfRetry = 0;

		logger.info("Initialize DM Tray");

		// No tray is tried on Linux; control falls through to the window fallback below.
		if (!OSdetection.isLinuxOS()) {

			while (numberOfRetry < MAX_NUMBER_OF_SYSTEM_TRAY_INIT_TRIES) {
				numberOfRetry++;
				returnCode = initTray();
				logger.info("initTray returnCode: " + returnCode);
				if (returnCode == SYS_TRAY_LOAD_SUCCESS) {
					logger.info("Add Locale Listener");
					// Removing before adding keeps each listener registered once, since this
					// branch can run on several tries while the icon is not yet visible.
					LocaleManager.removeLocaleListener(this);
					LocaleManager.addLocaleListener(this);

					logger.info("Add Device Listener");
					InputDeviceListModel.removeDeviceListener(this);
					InputDeviceListModel.addDeviceListener(this);

					logger.info("Set model to DeviceManagerForm");
					deviceManagerForm = DeviceManagerForm.setModel(this.model);

					// On Windows a native check confirms the icon really shows; elsewhere a
					// successful load counts as visible.
					if (OSdetection.isWindowsOS()) {
						isTrayIconVisible = NativeUI.isDMTrayIconVisible();
					} else {
						isTrayIconVisible = true;
					}

					if (isTrayIconVisible) {
						logger.info("SYSTEM TRAY LOADED");
						break;
					}
				} else if (returnCode == SYS_TRAY_NOT_SUPPORTED) {
					logger.warning("SYSTEM TRAY NOT SUPPORTED");
					break;
				} else {
					// SYS_TRAY_EXCEPTION and SYS_TRAY_ERROR end up here, and the loop tries again
					// after the pause.
					logger.warning("UNKNOWN RETURN CODE");
				}

				// An interrupt only cuts this pause short; the loop goes on.
				try {
					Thread.sleep(RETRY_SLEEP);
				} catch (InterruptedException e) {
				}
			}

			// Trace: an icon visible on try 3 leaves numberOfRetry at 3 and returns. If it never
			// shows, the count reaches 40 and the window opens. An icon that first shows on try 40
			// also equals the maximum and takes the fallback.
			if (isTrayIconVisible && (numberOfRetry != MAX_NUMBER_OF_SYSTEM_TRAY_INIT_TRIES)) {
				return;
			} else {
				logger.info("InitializeUI(): System Tray failed to load after the maximum number of tries, launching DM UI.");
				// The tools menu is added before the window is shown, so the form offers the tools
				// the tray popup would have held.
				createAppMenuInDMForm();
				setDMFormVisible();
				return;
			}
		}

		logger.info("InitializeUI(): Running on Linux, no System Tray supported.");

		createAppMenuInDMForm();
		setDMFormVisible();

	}

	public void setDMFormVisible() {
		openDeviceManagerForm();
	}

	public boolean isTrayIconVisible() {
		logger.info("isTrayIconVisible: " + isTrayIconVisible);
		return this.isTrayIconVisible;
	}

	@Override
	public void localeChanged(LocaleEvent e) {
		setFont();
		setText();
		updateAppMenuItems();
		updateToolTip();
		updateAppMenuInDMForm();

		if (localeForm != null) {
			localeForm.dispose();
			localeForm = new LocaleForm(e);
		}
	}

	public void setEnabledBaloonMessages(boolean enableBaloonMessages) {
		this.enableBaloonMessages = enableBaloonMessages;
	}

	/**
	 * If the JMenuBar under the DeviceManagerForm contains the app menu then remove it and make a new one. This is called on a locale change.
	 */
	private void updateAppMenuInDMForm() {
		// Swing components are changed only on the event dispatch thread; from any other thread
		// the call is queued and this one returns.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateAppMenuInDMForm();
				}
			});
		} else {
			try {
				if (deviceManagerForm == null) {
					deviceManagerForm = DeviceManagerForm.setModel(model);
				}

				JMenuBar menuBar = deviceManagerForm.getJMenuBar();
				// Acts only when the bar has more than its initial menus, which means
				// createAppMenuInDMForm already added glue and the tools menu. The higher fixed
				// index 4 goes first, so index 3 still names the same component. The count then
				// drops back to the initial value, which lets createAppMenuInDMForm rebuild with
				// the new language.
				if ((menuBar != null) && (deviceManagerForm.getJMenuBar().getComponentCount() > deviceManagerForm.getInitialMenuCount())) {
					if (deviceManagerForm.getJMenuBar().getComponentCount() > (deviceManagerForm.getInitialMenuCount() + 1)) {
						menuBar.remove(4);
					}
					if (deviceManagerForm.getJMenuBar().getComponentCount() > deviceManagerForm.getInitialMenuCount()) {
						menuBar.remove(3);
					}
					createAppMenuInDMForm();
				}
			} catch (Throwable t) {
				// Throwable is caught, so a failure leaves the old menu in place instead of
				// escaping from the queued task.
				logger.log(Level.SEVERE, "error updating 'TurningTechnologies Tools' in DM Form", t);
			}
		}
	}

	/**
	 * Creates the 'TurningTechnologies Tools' menu in the DeviceManagerForm JMenuBar
	 */
	public void createAppMenuInDMForm() {
		try {
			if (deviceManagerForm == null) {
				deviceManagerForm = DeviceManagerForm.setModel(model);
			}

			JMenuBar menuBar = deviceManagerForm.getJMenuBar();
			// Requiring exactly the initial count keeps repeated calls from adding a second tools
			// menu; a bar with any other count is left alone.
			if ((menuBar != null) && (menuBar.getComponentCount() == deviceManagerForm.getInitialMenuCount())) {

				JMenu ttToolsMenu = new JMenu();
				ttToolsMenu.setSize(71, 19);
				ttToolsMenu.setText("TurningTechnologies " + DmResourceBundle.getString("TOOLS"));

				// These are the same item objects held by the tray popup. A Swing component has
				// one parent, so adding them here takes them out of the popup until it is rebuilt.
				for (JMenuItem item : appMenuItems) {
					ttToolsMenu.add(item);
				}

				// The keyboard item is created only on Windows, so only there is it added.
				if (OSdetection.isWindowsOS()) {
					ttToolsMenu.addSeparator();
					ttToolsMenu.add(keyboardMenuItem);
				}

				ttToolsMenu.addSeparator();

				// The updates item exists only when the ini file names an updater.
				if (updatesMenuItem != null)
					ttToolsMenu.add(updatesMenuItem);

				ttToolsMenu.add(restartMenuItem);
				// The glue pushes the tools menu to the right end of the bar.
				menuBar.add(Box.createHorizontalGlue());
				menuBar.add(ttToolsMenu);
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "error creating 'TurningTechnologies Tools' in DM Form", t);
		}
	}

	private void initAppMenuItems() {
		// A new list on each call; initComponents calls this on every rebuild, so the items never
		// pile up.
		appMenuItems = new ArrayList<JMenuItem>();

		// Size and style come from dmMenuItem, so that item must already exist; initComponents
		// creates it first.
		FontUIResource appMenuItemFont = DmResourceBundle.getLocaleBasedFontUIResource(dmMenuItem.getFont().getSize(), dmMenuItem.getFont().getStyle());
		final Map<String, String> properties = ApplicationProperties.getApplicationProperties().getApplicationMap(true);
		final Set<?> keys = properties.keySet();
		// Each String key of the property map becomes an item, except updater, Version and
		// VersionDate; the key's value is what the item launches.
		if (!keys.isEmpty()) {
			for (Object key : keys) {
				if (key instanceof String) {
					String keyName = key.toString();
					boolean addToMenu = true;

					// unlocalized string used as a flag for unlocalized text.
					unlocalizedString = false;

					// Matching is case-insensitive; the updater value is kept for the updates item
					// instead of being shown.
					if (keyName.equalsIgnoreCase("updater")) {
						updater = properties.get(key);
						addToMenu = false;
					} else if (keyName.equalsIgnoreCase("Version") || keyName.equalsIgnoreCase("VersionDate")) {
						addToMenu = false;
					}

					if (addToMenu) {
						JMenuItem temp = new JMenuItem();
						addMouseListenerToMenuItem(temp);
						temp.setFont(appMenuItemFont);
						temp.setName(keyName);
						// Worked example: key "Spotlight" gives the bundle's SPOTLIGHT text plus
						// "...". Key "MyTool" gives "MyTool..." and sets the flag, so the next
						// lines switch it to the default font.
						temp.setText(validateAppName(keyName) + "...");

						if (unlocalizedString)
							temp.setFont(defaultFont);

						// A final copy of the key for the listener. The key "keyboard" opens the
						// on-screen keyboard; any other key launches its property value.
						final Object tempKey = key;

						temp.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if (tempKey.toString().equalsIgnoreCase("keyboard"))
									ApplicationLauncher.openOnScreenKeyboard();
								else
									ApplicationLauncher.openApplication(properties.get(tempKey));
							}
						});

						appMenuItems.add(temp);
						// Items appear in the map's iteration order, after the device manager item
						// and its separator.
						popup.add(temp);
					}
				}
			}
			// Added only when the map has keys, so an empty map adds no extra separator.
			popup.addSeparator();

		}
	}

	private void updateAppMenuItems() {
		if (appMenuItems != null) {
			FontUIResource appMenuItemFont = DmResourceBundle.getLocaleBasedFontUIResource(dmMenuItem.getFont().getSize(), dmMenuItem.getFont().getStyle());
			for (JMenuItem item : appMenuItems) {
				item.setFont(appMenuItemFont);
				// The text is derived again from the raw key kept as the item name. Unlike the
				// first build, no "..." is added here and the default-font flag is not read.
				item.setText(validateAppName(item.getName()));
			}
		}
	}

	private String validateAppName(String name) {
		String temp;
		// Known keys are matched case-insensitively to bundle texts. Any other key is returned
		// unchanged, and the flag is set. The flag is only ever set to true here, so the caller
		// resets it.
		if (name.equalsIgnoreCase("IWCurtain") || name.equalsIgnoreCase("Curtain")) {
			temp = DmResourceBundle.getString("CURTAIN");
		} else if (name.equalsIgnoreCase("IWSpotlight") || name.equalsIgnoreCase("Spotlight")) {
			temp = DmResourceBundle.getString("SPOTLIGHT");
		} else if (name.equalsIgnoreCase("RecordandPlayback")) {
			temp = DmResourceBundle.getString("RECORDER");
		} else if (name.equalsIgnoreCase("Keyboard")) {
			temp = DmResourceBundle.getString("KEYBOARD");
		} else if (name.equalsIgnoreCase("CPS PPT")) {
			temp = DmResourceBundle.getString("CPS_PPT");
		} else if (name.equalsIgnoreCase("WhiteboardMode") || name.equalsIgnoreCase("Whiteboard_Mode")) {
			temp = "Whiteboard Mode";
			unlocalizedString = true;
		} else {
			temp = name;
			unlocalizedString = true;
		}

		return temp;
	}

	private void setFont() {
		// The locale font takes its size and style from dmMenuItem's current font, read before
		// that item's font is changed below.
		FontUIResource menuItemFont = DmResourceBundle.getLocaleBasedFontUIResource(dmMenuItem.getFont().getSize(), dmMenuItem.getFont().getStyle());
		// The device manager and response items always use fixed 12-point SansSerif; the rest use
		// the locale font.
		dmMenuItem.setFont(defaultFont);

		responseMenuItem.setFont(defaultFont);

		// The keyboard and updates items may be null: the first off Windows, the second when no
		// updater is set.
		if (keyboardMenuItem != null)
			keyboardMenuItem.setFont(menuItemFont);

		localeMenuItem.setFont(menuItemFont);
		restartMenuItem.setFont(menuItemFont);
		exitMenuItem.setFont(menuItemFont);

		if (updatesMenuItem != null)
			updatesMenuItem.setFont(menuItemFont);
	}

	private void setText() {

		dmMenuItem.setText(UniversalString.DEVICE_MANAGER_NAME.toString() + "...");

		// A fixed label, not looked up in the bundle, so it does not change with the locale.
		responseMenuItem.setText("Response...");

		if (keyboardMenuItem != null)
			keyboardMenuItem.setText(DmResourceBundle.getString("KEYBOARD_R2") + "...");

		localeMenuItem.setText(DmResourceBundle.getString("LANGUAGE_MENU_ITEM") + "...");
		restartMenuItem.setText(DmResourceBundle.getString("RESTART_MENU_ITEM"));
		exitMenuItem.setText(DmResourceBundle.getString("EXIT_MENU_ITEM"));

		if (updatesMenuItem != null)
			updatesMenuItem.setText(DmResourceBundle.getString("CHECK_FOR_UPDATES") + "...");
	}

	protected void reloadMenuItems() {
		// Acts only once a tray icon exists. It rebuilds every item, so each time the popup opens
		// it reflects the current locale and properties.
		if (trayIcon != null) {
			initComponents();
			setFont();
			setText();
		}
	}

	private void initComponents() {

		// Emptied first, so repeated calls replace the items instead of adding to them.
		popup.removeAll();

		dmMenuItem = new JMenuItem();
		addMouseListenerToMenuItem(dmMenuItem);
		dmMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDeviceManagerForm();
			}
		});
		popup.add(dmMenuItem);

		popup.addSeparator();

		responseMenuItem = new JMenuItem();
		addMouseListenerToMenuItem(responseMenuItem);
		initAppMenuItems();

		if (OSdetection.isWindowsOS()) {
			keyboardMenuItem = new JMenuItem();
			addMouseListenerToMenuItem(keyboardMenuItem);
			keyboardMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ApplicationLauncher.openOnScreenKeyboard();
				}
			});
			popup.add(keyboardMenuItem);
		}

		localeMenuItem = new JMenuItem();
		addMouseListenerToMenuItem(localeMenuItem);
		localeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The locale form is created once and then reused; localeChanged replaces it with
				// a new one.
				if (localeForm == null) {
					localeForm = new LocaleForm(null);
					localeForm.setVisible(true);
				} else {
					localeForm.setVisible(true);
				}
			}
		});
		popup.add(localeMenuItem);

		popup.addSeparator();

		// Relies on updater, which was set by initAppMenuItems a few lines above during this same
		// call.
		if (updater != null && updater.length() != 0) {
			updatesMenuItem = new JMenuItem();

			updatesMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ApplicationLauncher.openUpdater(updater);
				}
			});
			popup.add(updatesMenuItem);
		}

		restartMenuItem = new JMenuItem();
		addMouseListenerToMenuItem(restartMenuItem);
		restartMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restartDm();
			}
		});
		popup.add(restartMenuItem);

		exitMenuItem = new JMenuItem();
		addMouseListenerToMenuItem(exitMenuItem);
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shutdownDm();
			}
		});
		popup.add(exitMenuItem);

		// The last popup entry has no text and no action.
		blankMenuItem = new JMenuItem();
		addMouseListenerToMenuItem(blankMenuItem);
		popup.add(blankMenuItem);
	}

	public void restartDm() {
		restartDm(true);
	}

	private void restartDm(boolean showConfirmation) {
		// A confirmation is asked only while the receiver service reports its class running;
		// otherwise the restart goes ahead at once.
		if (ReceiverServiceManager.getInstance().isClassRunning() && showConfirmation) {
			Object[] possibleValues = { DmResourceBundle.getString("RESTART_MENU_ITEM"), DmResourceBundle.getString("CANCEL") };
			int selectedValue = JOptionPane.showOptionDialog(null, DmResourceBundle.getString("RESTART_MESSAGE"),
					"Device Manager " + DmResourceBundle.getString("RESTART_MENU_ITEM"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					possibleValues, possibleValues[1]);

			// Index 1 (Cancel) stops the restart. Closing the dialog returns -1, which also
			// stops the restart.
			if (selectedValue != 0) {
				return;
			}

		}

		// The restart flag is set on the shutdown hook; without a hook the process still exits,
		// only without a restart.
		if (Main.shutDownHook != null) {
			logger.config("restartDm(): Reference to Main.shutDownHook is not null setting restart to true.");
			Main.shutDownHook.setRestart(true);
		} else {
			logger.severe("restartDm(): Reference to Main.shutDownHook is null so we cannot restart Device Manager.  Device Manager will shutdown.");
		}

		// Passes false, so the exit path shows no second dialog.
		shutdownDm(false);
	}

	public void shutdownDm() {
		shutdownDm(true);
	}

	private void shutdownDm(boolean showConfirmation) {
		if (ReceiverServiceManager.getInstance().isClassRunning() && showConfirmation) {
			Object[] possibleValues = { DmResourceBundle.getString("EXIT_MENU_ITEM"), DmResourceBundle.getString("CANCEL") };
			int selectedValue = JOptionPane.showOptionDialog(null, DmResourceBundle.getString("SHUTDOWN_MESSAGE"),
					"Device Manager " + DmResourceBundle.getString("EXIT_MENU_ITEM"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					possibleValues, possibleValues[1]);

			// As in restartDm, only index 0 (the exit button) goes on; Cancel and closing the
			// dialog both return here.
			if (selectedValue != 0) {
				return;
			}
		}

		IS_EXITING = true;

		/*
		 * The shutdown hook will be executed after this method is executed.
		 */
		logger.config("Starting shutdown hook, disconnecting devices.");
		Main.shutdownDmNoExit();
		// The status is always 0, for a restart too; a restart is signalled only through the
		// hook's flag.
		System.exit(0);
	}

	private void openDeviceManagerForm() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					openDeviceManagerForm();
				}
			});
		} else {
			// The form is created lazily. It is brought to the front on each open, and the
			// first-look form is shown on every open while that preference is set.
			if (deviceManagerForm == null) {
				deviceManagerForm = DeviceManagerForm.setModel(model);
			}

			if (deviceManagerForm.isVisible()) {
				// do nothing
			} else {
				deviceManagerForm.setVisible(true);
			}
			deviceManagerForm.setToFront();
			popup.repaint();

			if (StoredPreferencesManager.getPreferences().getShowFirstLook()) {
				new FirstLookForm(deviceManagerForm);
			}
		}
	}

	private int initTray() {
		// Starts at LOAD_SUCCESS, so any path that sets no error code reports success, including
		// the JDIC path and the early return below.
		int returnCode = 0;

		ImageIcon iconImage = IconFactory.getImageIcon("ttech_16.png");
		// Returning success when Windows already shows the icon lets initializeUI register the
		// listeners and confirm visibility.
		if (OSdetection.isWindowsOS() && NativeUI.isDMTrayIconVisible()) {
			logger.warning("The System Tray already contains icon");
			return returnCode;
		}

		if (isSunSysTraySupported) {
			if (SystemTray.isSupported()) {
				try {
					// The icon object is created once and reused across retries; only the add is
					// repeated.
					if (trayIcon == null)
						trayIcon = JTrayIcon.createSunSystemTrayObject(iconImage, "TurningTechnologies " + DmResourceBundle.getString("TOOLS"), popup);
					if (trayIcon != null)
						((JTrayIcon) trayIcon).addToSystemTray();
				} catch (IllegalArgumentException e) {
					returnCode = SYS_TRAY_EXCEPTION;
					// Removing the icon lets the next try add it again from scratch.
					if (trayIcon != null)
						((JTrayIcon) trayIcon).removeFromSystemTray();
					logger.warning("The System Tray failed, its already been added. " + e);
				} catch (Exception e) {
					returnCode = SYS_TRAY_EXCEPTION;
					logger.warning("Loading a Sun System Tray failed. " + e);
				} catch (Error e) {
					// Errors are caught as well, so they turn into a retry instead of ending
					// initializeUI.
					returnCode = SYS_TRAY_ERROR;
					logger.warning("Loading a Sun System Tray failed. " + e);
				}
			} else {
				returnCode = SYS_TRAY_NOT_SUPPORTED;
			}
		} else {
			// Nothing is caught on the JDIC path, so an exception here leaves initializeUI.
			if (trayIcon == null)
				trayIcon = createJDICSystemTrayObject("TurningTechnologies " + DmResourceBundle.getString("TOOLS"), popup);
			org.jdesktop.jdic.tray.SystemTray.getDefaultSystemTray().addTrayIcon((org.jdesktop.jdic.tray.TrayIcon) trayIcon);
		}
		return returnCode;
	}

	private void initializePopupMenuListener() {
		popup.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				System.out.println("popup will become invisible");
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The items are rebuilt just before each show; on macOS the popup is also moved to
				// the pointer.
				reloadMenuItems();

				if (OSdetection.isMacOS()) {
					popup.setLocation(MouseInfo.getPointerInfo().getLocation());
				}
			}
		});

	}

	public static Object createJDICSystemTrayObject(String displayName, JPopupMenu popup) {
		// The JDIC icon uses a different image from the java.awt path, and is auto-sized to the
		// tray.
		ImageIcon icon = IconFactory.getImageIcon("mac_tlogo_offset.png");

		TrayIcon trayIcon = new TrayIcon(icon, displayName, popup);
		trayIcon.setIconAutoSize(true);

		logger.info("createJDICSystemTrayObject(...): Created a JDIC System Tray Object.");
		return trayIcon;
	}

	@Override
	public void handleDeviceStateChanged(IDevice device, DeviceStateChange deviceStateChange) {
		// Every change except these two produces a balloon, made of the device's display name, a
		// space, then the change's toString.
		if (!(deviceStateChange == DeviceStateChange.NO_CONNECTION_CHANGE || deviceStateChange == DeviceStateChange.PRESENTER_CHANGED)) {
			String message = device.getDisplayName() + " " + deviceStateChange.toString();
			displayBaloonMessage(message);
		}
	}

	@Override
	public void handleFirmwareUpdateAvailable() {
		String title = DmResourceBundle.getString("FIRMWARE_UPDATES_AVAILABLE");
		firmwareUpdateAvailable = true;
		// No balloon is shown on macOS, so the update starts at once there. Elsewhere the flag
		// stays set until executeFirmwareUpdate runs.
		if (OSdetection.isMacOS()) {
			executeFirmwareUpdate();
		} else {
			displayBaloonMessage(title);
		}
	}

	public boolean isFirmwareUpdateAvailable() {
		return firmwareUpdateAvailable;
	}

	public void activeDevice(IDevice device, TabletTransducer activeTransducers) {
		// we dont care about this notification
	}

	private void displayBaloonMessage(final String message) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					displayBaloonMessage(message);
				}
			});
		} else {
			// Balloons are never shown on macOS, and are not shown while enableBaloonMessages is
			// false.
			// Without a tray (Linux) there is no icon to show a balloon on.
			if (!OSdetection.isMacOS() && enableBaloonMessages && trayIcon != null) {
				// The cast follows the same test that chose how the icon was created in initTray.
				if (isSunSysTraySupported || OSdetection.isWindowsOS()) {
					// this shows balloon tip
					((java.awt.TrayIcon) trayIcon).displayMessage(UniversalString.DEVICE_MANAGER_NAME.toString(), message, java.awt.TrayIcon.MessageType.INFO);
				} else {
					((org.jdesktop.jdic.tray.TrayIcon) trayIcon).displayMessage(UniversalString.DEVICE_MANAGER_NAME.toString(), message, 0);
				}
			}
		}
	}

	private void updateToolTip() {
		if (trayIcon == null)
			return;
		// Uses the same type test as the balloons; the text is the tools label in the current
		// locale.
		if (isSunSysTraySupported || OSdetection.isWindowsOS())
			((java.awt.TrayIcon) trayIcon).setToolTip("TurningTechnologies " + DmResourceBundle.getString("TOOLS"));
		else
			((org.jdesktop.jdic.tray.TrayIcon) trayIcon).setToolTip("TurningTechnologies " + DmResourceBundle.getString("TOOLS"));
	}

	@Override
	public void executeFirmwareUpdate() {
		// The flag is cleared before the search starts; the main form instance is passed to the
		// helper.
		firmwareUpdateAvailable = false;
		String title = DmResourceBundle.getString("FIRMWARE_UPDATES");
		FirmwareUpdateHelper.getInstance().lookForFirmwareUpdate(DeviceManagerForm.getInstance(), title, true);
	}

	@Override
	public void updateMenu(JPopupMenu popup) {
		// The popup argument is not used; the tray's own popup is rebuilt.
		reloadMenuItems();
	}

	private void addMouseListenerToMenuItem(JMenuItem item) {
		// Of the five mouse callbacks, only mouseExited does anything.
		item.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				// getMousePosition() is null once the pointer has left the popup, which hides it
				try {
					int x = popup.getMousePosition().x;
					int y = popup.getMousePosition().y;
				} catch (Throwable e) {
					popup.setVisible(false);
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {

			}

			@Override
			public void mouseClicked(MouseEvent arg0) {

			}
		});
	}

}
