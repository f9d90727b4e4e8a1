// Stand-in for the JDIC tray library (not served by any registry). Only pre-1.6 Java reaches it;
// it keeps the icon's settings and shows nothing.
package org.jdesktop.jdic.tray;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class TrayIcon {
	private Icon icon;
	private String toolTip;
	private JPopupMenu popup;
	private boolean iconAutoSize;

	public TrayIcon(Icon icon, String toolTip, JPopupMenu popup) {
		this.icon = icon;
		this.toolTip = toolTip;
		this.popup = popup;
	}

	public void setIconAutoSize(boolean iconAutoSize) {
		this.iconAutoSize = iconAutoSize;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public void displayMessage(String caption, String text, int type) {
	}
}
