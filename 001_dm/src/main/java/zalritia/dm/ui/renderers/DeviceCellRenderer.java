/*
 * Draws each device entry of a Swing list as a centered icon with the device's display name below
 * it. getListCellRendererComponent sets up this one label for the current row, picks a base
 * picture with getImageIcon from the device type, then getCompilationImageIcon paints status
 * badges onto a copy of that picture. The same label instance is returned for every IDevice row,
 * so every property it uses is set again on each call.
 */
package zalritia.dm.ui.renderers;

import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Acts as its own renderer component: Swing paints the returned label for one row and then reuses
 * it, so anything not set on this call keeps the previous row's value.
 */
public class DeviceCellRenderer extends JLabel implements ListCellRenderer {
	/**
	 * Renders the individual list items in the device list in the Device Manager
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, 
				boolean isSelected, boolean cellHasFocus) {

		// Only IDevice values are formatted; any other value is returned as it is and must already
		// be a Component, or the cast at the end throws ClassCastException.
		if (value instanceof IDevice) {
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			setFont(getFont().deriveFont(Font.PLAIN));
			// A JLabel paints its background only when it is opaque, so without this the selection
			// color set below would not show.
			setOpaque(true);
			
			IDevice device = (IDevice) value;
			setText(device.getDisplayName());
			
			ImageIcon icon = getImageIcon(device);
			// A new composite image is built on every call, so a change in lock or connection
			// state shows the next time the row is painted.
			icon = getCompilationImageIcon(icon, device);
			setToolTipText(device.getProductName());
			setIcon(icon);
			
			Color c;
			// Selected rows use a fixed light blue and other rows white; cellHasFocus and the
			// list's own selection colors are not used.
			c = isSelected ? new Color(0x99ccff) : Color.white;
		
			setBackground(c);
			
			return this;
		}
		
		return (Component)value;
	}

	// Returns and image (icon) based on the type of device
	public static ImageIcon getImageIcon(IDevice device) {
		ImageIcon ret = null;
	
		// A null device falls through to the unknown-device icon; a non-null device must return a
		// non-null type from getDeviceType.
		if (device != null ) {
			DeviceType deviceType = device.getDeviceType();

			// The checks run top to bottom and the first match wins, so a type that answers true
			// to several checks gets the earliest icon; the general isReceiver check, for example,
			// is reached only after every specific receiver kind has failed.
			if (deviceType.isGenericPad() || deviceType.isTablet())
				ret = IconFactory.getImageIcon("pad-connected-64x64-3DAqua.png");
			else if (deviceType.isDualWhiteboard())
				ret = IconFactory.getImageIcon("DM_dualboard_64.png");
			else if (deviceType.isTouchboard() || deviceType.isTouchboardDfu())
				ret = IconFactory.getImageIcon("TouchBoard_64.png");
			else if (deviceType.isTouchboard2() || deviceType.isTouchboard2Dfu())
				ret = IconFactory.getImageIcon("touchboard_plus_icon_64.png");
			else if (deviceType.isTouchPanel())
				ret = IconFactory.getImageIcon("net32icon.png");
			else if (deviceType.isSingleWhiteboard()) 
				ret = IconFactory.getImageIcon("wb-connected-64x64-3DAqua.png");
			else if (deviceType.isIpanel()) {
				ret = IconFactory.getImageIcon("ipanel-connected-64x64-3DAqua.png");
			}
			else if (deviceType.isMobiTeacher() || deviceType.isMobiStudent())
				ret = IconFactory.getImageIcon("DM_teachmobi_64.png");
			else if (deviceType.isTurningRF()) {
				// Model icons need the concrete TurningDevice class; other TurningRF devices, and
				// any model other than the three exact strings, get the unknown-device icon.
				// getModel must not return null, since equals is called on its result.
				if (device instanceof zalritia.dm.receivers.TurningDevice) {
					zalritia.dm.receivers.TurningDevice tDevice = (zalritia.dm.receivers.TurningDevice)device;
					String model = tDevice.getModel();
					if (model.equals("RRRF-02"))
						ret = IconFactory.getImageIcon("rf02-64x64.png");
					else if (model.equals("RRRF-03"))
						ret = IconFactory.getImageIcon("rf03-64x64.png");
					else if (model.equals("RRRF-04"))
						ret = IconFactory.getImageIcon("rf04-64x64.png");
					else
						ret = IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png");
				}
				else
					ret = IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png");
			}
			
			else if (deviceType.isReceiverGen3()) { 
				ret = IconFactory.getImageIcon("01_cps_hub_rf_64.png");
			}
			else if (deviceType.isGen2HID()) {
				ret = IconFactory.getImageIcon("Gen2_HID_64.png");
			}
			else if (deviceType.isCpsRfGen2Stick()) {
				ret = IconFactory.getImageIcon("03_cps_gen2_64.png");
			}
			else if (deviceType.isGen2Wedge()) {
				ret = IconFactory.getImageIcon("04_wedge_hub_64.png");
			}
			else if (deviceType.isGtcoRF()) {
				ret = IconFactory.getImageIcon("rfHub-64x64.png");
			}
			else if (deviceType.isGtcoIrReceiver()) {
				ret = IconFactory.getImageIcon("05_prs_ir_64.png");
			}
			else if (deviceType.isCPSIR() || deviceType.isOldCPSIR()) {
				ret = IconFactory.getImageIcon("02_cps_receiver_64.png");
			}
			
			else if (deviceType.isReceiver())
				ret = IconFactory.getImageIcon("rfHub-64x64.png");
			else if (deviceType.isMobiTouch())
				ret = IconFactory.getImageIcon("DM_touchmobi_64.png");
			else if (deviceType.isWorkspaceTable())
				ret = IconFactory.getImageIcon("workspace-tablet-64x64.png");
			else if (deviceType.isWirelessTouch())
				ret = IconFactory.getImageIcon("touchboard_rfcom_icon_64.png");
			else
				ret = IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png");
		}
		else 
			ret = IconFactory.getImageIcon("unknown-connected-64x64-Aqua.png");
		
		return ret;
	}

	// Puts several kinds of status overlay images on top of the device icon.
	private ImageIcon getCompilationImageIcon(ImageIcon icon, IDevice device) {
		// The canvas takes the base icon's size and badge positions are computed from it: with a
		// 64x64 base and a 24x24 badge, the bottom-right badge is drawn at (40, 40).
		BufferedImage compilationImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = compilationImage.createGraphics();
		g2d.drawImage(icon.getImage(), 0, 0, null);
		ImageIcon iIcon;
		
		// Badges use the four corners: lock top-left, presenter bottom-left, auto-connect
		// bottom-right, connection state top-right.
		if (device.isLocked())
			g2d.drawImage(IconFactory.getImage("locked-24x24-3D.png"), 0,0, null);
		if ((device instanceof IPointerDevice) && (device.isPresenter())) {
			iIcon = IconFactory.getImageIcon("master-24x24.png");
			g2d.drawImage(iIcon.getImage(), 0, icon.getIconHeight() - iIcon.getIconHeight(), null);
		}
		if (device.connectOnStartup()) {
			iIcon = IconFactory.getImageIcon("autoconnect-24x24.png");
			g2d.drawImage(iIcon.getImage(), icon.getIconWidth()-iIcon.getIconWidth(),
								icon.getIconHeight()- iIcon.getIconHeight(), null);			
		}
		// Exactly one of the green check or the red X is drawn in the top-right corner.
		if (device.isConnected()) {
			iIcon = IconFactory.getImageIcon("green-check-24x24.png");
			g2d.drawImage(iIcon.getImage(), icon.getIconWidth()-iIcon.getIconWidth(),0, null);
		} else {
			iIcon = IconFactory.getImageIcon("redX-24x24.png");
			g2d.drawImage(iIcon.getImage(), icon.getIconWidth()-iIcon.getIconWidth(),0, null);
		}
		
		g2d.dispose();
		
		return new ImageIcon(compilationImage);		
	}
}
