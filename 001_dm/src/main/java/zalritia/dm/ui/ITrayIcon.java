package zalritia.dm.ui;

import javax.swing.JPopupMenu;

/** What a tray icon asks of the program that owns it. */
public interface ITrayIcon {
	/** Rebuilds the items of the icon's popup menu before it shows. */
	void updateMenu(JPopupMenu popup);

	void executeFirmwareUpdate();

	/**
	 * Asked by the tray icon, for example before it offers executeFirmwareUpdate.
	 */
	boolean isFirmwareUpdateAvailable();

	void setDMFormVisible();
}
