// Stand-in for the JDIC tray library (not served by any registry). Only pre-1.6 Java reaches it;
// it records the icons added and shows nothing.
package org.jdesktop.jdic.tray;

import java.util.ArrayList;
import java.util.List;

public class SystemTray {
	private static final SystemTray DEFAULT = new SystemTray();
	private final List<TrayIcon> icons = new ArrayList<TrayIcon>();

	public static SystemTray getDefaultSystemTray() {
		return DEFAULT;
	}

	public void addTrayIcon(TrayIcon trayIcon) {
		icons.add(trayIcon);
	}
}
