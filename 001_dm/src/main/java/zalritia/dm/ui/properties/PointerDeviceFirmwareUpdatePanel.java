package zalritia.dm.ui.properties;

import zalritia.dm.DiscoveryListener;
import zalritia.dm.IPointerDevice;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Updates a pointer device (Mobi, hub, dual board) from a firmware file; not while discovery runs. */
public class PointerDeviceFirmwareUpdatePanel extends UpdateBasePanel implements DiscoveryListener {

	public PointerDeviceFirmwareUpdatePanel(JDialog owner, IPointerDevice device) {
		super(owner, device);
	}

	public void discoveryStarted() {
		setUpdateAllowed(false);
	}

	/**
	 * Update is allowed again only if a file has been chosen and the device is still connected.
	 */
	public void discoveryFinished() {
		setUpdateAllowed(fileField.getText().length() > 0 && device.isConnected());
	}

	private void setUpdateAllowed(final boolean allowed) {
		// Posted to the event dispatch thread so the button changes there, whichever thread
		// reports discovery.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateButton.setEnabled(allowed);
			}
		});
	}
}
