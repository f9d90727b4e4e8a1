/*
 * Puts the Device Manager into the system tray as an AWT tray icon that shows a Swing popup menu
 * and passes its action to an ITrayIcon owner. A Swing popup needs a parent component, and a tray
 * icon is not one. So a hidden, undecorated, always-on-top dialog is moved to the click point and
 * used as the popup's invoker. A popup listener hides that dialog again whenever the menu closes
 * or is cancelled. createSunSystemTrayObject builds the icon; addToSystemTray and
 * removeFromSystemTray then put it into and take it out of the desktop tray.
 */
package zalritia.dm.ui;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A java.awt.TrayIcon showing a Swing popup menu. A click on the icon or its balloon starts a
 * pending firmware update, else opens the Device Manager window.
 */
public class JTrayIcon extends TrayIcon {

	private static final Logger logger = Logger.getLogger(JTrayIcon.class.getName());

	private final JPopupMenu popup;
	private final ITrayIcon owner;
	/** Invisible window the popup hangs on, so it closes when focus leaves it. */
	private final JDialog invoker = new JDialog();

	public JTrayIcon(Image image, String tooltip, JPopupMenu popup, ITrayIcon owner) {
		super(image, tooltip);
		this.popup = popup;
		this.owner = owner;
		setImageAutoSize(true);
		invoker.setUndecorated(true);
		invoker.setAlwaysOnTop(true);
		popup.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				invoker.setVisible(false);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				invoker.setVisible(false);
			}
		});
		// Both press and release are checked because isPopupTrigger is true on press on some
		// platforms and on release on others.
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e.getXOnScreen(), e.getYOnScreen());
				}
			}

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e.getXOnScreen(), e.getYOnScreen());
				}
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The owner is asked on every action, so a pending update always takes priority
				// over opening the window.
				if (JTrayIcon.this.owner.isFirmwareUpdateAvailable()) {
					JTrayIcon.this.owner.executeFirmwareUpdate();
				} else {
					JTrayIcon.this.owner.setDMFormVisible();
				}
			}
		});
	}

	/**
	 * Returns the icon as a plain Object bound to DeviceManagerTray.INSTANCE; the caller must
	 * still add it to the tray.
	 */
	public static Object createSunSystemTrayObject(ImageIcon icon, String tooltip, JPopupMenu popup) {
		logger.info("Creating a java.awt System Tray Object.");
		return new JTrayIcon(icon.getImage(), tooltip, popup, DeviceManagerTray.INSTANCE);
	}

	private void showPopup(int x, int y) {
		invoker.setLocation(x, y);
		invoker.setVisible(true);
		// The popup goes at the content pane's origin, which sits where setLocation put the
		// dialog, at the click point.
		popup.show(invoker.getContentPane(), 0, 0);
		invoker.toFront();
	}

	/**
	 * Throws AWTException when the desktop has no system tray to add to.
	 */
	public void addToSystemTray() throws AWTException {
		SystemTray.getSystemTray().add(this);
	}

	public void removeFromSystemTray() {
		SystemTray.getSystemTray().remove(this);
	}
}
