package zalritia.dm.ui.properties;

import zalritia.dm.IPointerDevice;

import javax.swing.JSpinner;

/** Double tap settings of a pointer device: how near in device units and how soon in ms. */
public class DoubleClickPanel extends DevicePropertiesBasePanel {

	private final IPointerDevice device;
	private final JSpinner radiusSpinner;
	private final JSpinner timeoutSpinner;

	public DoubleClickPanel(IPointerDevice device) {
		this.device = device;
		// Device values outside 0..5000 or 50..2000 are shown clamped and saved as such.
		radiusSpinner = addRow("DOUBLE_CLICK_RADIUS", spinner(device.getDoubleClickRadius(), 0, 5000, 50));
		timeoutSpinner = addRow("DOUBLE_CLICK_TIMEOUT", spinner(device.getDoubleClickTimeout(), 50, 2000, 50));
	}

	@Override
	public void saveProperties() {
		device.setDoubleClickRadius(intValue(radiusSpinner));
		device.setDoubleClickTimeout(intValue(timeoutSpinner));
	}
}
