/*
 * Updates a device's firmware from a file chosen in a file chooser, which filters by
 * getFileDescription and getFileExtensions. Choosing a file enables the update button. Pressing it
 * disables the button, tells task listeners the task started, and runs runUpdate on a new thread.
 * That thread then shows success or failure, re-enables the button on the event thread and reports
 * completion. runUpdate gets a FirmwareUpdater from the factory and registers the panel as its
 * listener for the run, so progress events move the bar and the start event asks the user to
 * confirm. Subclasses change the file type and replace runUpdate.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.IDevice;
import zalritia.dm.firmware.FirmwareUpdater;
import zalritia.dm.firmware.FirmwareUpdaterFactory;
import zalritia.dm.firmware.IFirmwareUpdateListener;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.ITaskListener;
import zalritia.dm.ui.TaskEvent;
import zalritia.dm.ui.TaskEventState;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Updates a device's firmware (e.g. a receiver base) from a firmware file the user picks, through
 * the FirmwareUpdater the factory makes for the device. Task listeners hear of start and end.
 */
public class UpdateBasePanel extends DevicePropertiesBasePanel implements IFirmwareUpdateListener {

	private static final Logger logger = Logger.getLogger(UpdateBasePanel.class.getName());

	protected final JDialog owner;
	protected final IDevice device;
	/**
	 * Read-only; only the file chooser fills it, so an update starts only with a chosen file.
	 */
	protected final JTextField fileField = new JTextField(24);
	protected final JButton updateButton = new JButton(DmResourceBundle.getString("UPDATE"));
	protected final JProgressBar progressBar = new JProgressBar();
	private final JFileChooser fileChooser = new JFileChooser();
	private final List<ITaskListener> listeners = new ArrayList<ITaskListener>();
	/**
	 * Set by runUpdate and used by updatePerformed to pass back the user's answer; it holds the
	 * latest run's updater.
	 */
	private FirmwareUpdater updater;

	public UpdateBasePanel(JDialog owner, IDevice device) {
		this.owner = owner;
		this.device = device;
		// Runs in the constructor through overridable methods, before a subclass's own fields are
		// initialized, so overrides must not depend on them.
		fileChooser.setFileFilter(new ExtensionFileFilter(getFileDescription(), getFileExtensions()));
		fileField.setEditable(false);
		JButton browseButton = new JButton(DmResourceBundle.getString("BROWSE") + "...");
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (fileChooser.showOpenDialog(UpdateBasePanel.this) == JFileChooser.APPROVE_OPTION) {
					fileField.setText(fileChooser.getSelectedFile().getPath());
					updateButton.setEnabled(true);
				}
			}
		});
		// Disabled until a file is chosen.
		updateButton.setEnabled(false);
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startUpdate(new File(fileField.getText()));
			}
		});
		addRow("FIRMWARE_FILE", fileField);
		addRow(null, browseButton);
		addRow(null, updateButton);
		addRow("FIRMWARE_UPDATE_PROGRESS", progressBar);
	}

	protected String getFileDescription() {
		return "Firmware File (.zip)";
	}

	protected String[] getFileExtensions() {
		return new String[] { "zip" };
	}

	@Override
	public void saveProperties() {
	}

	public boolean addTaskListener(ITaskListener listener) {
		return listeners.add(listener);
	}

	public boolean removeTaskListener(ITaskListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Called on the event thread for the start and on the update thread for completion, so
	 * listeners can't assume either thread.
	 */
	protected void fireTaskEvent(TaskEvent event) {
		for (ITaskListener listener : listeners) {
			listener.taskPerformed(event);
		}
	}

	/** Runs the update of file on a thread of its own; true from runUpdate means success. */
	private void startUpdate(final File file) {
		// Disabled before the thread starts, so a second press can't begin a parallel update.
		updateButton.setEnabled(false);
		fireTaskEvent(new TaskEvent(TaskEventState.TASK_STARTED));
		new Thread("Firmware Update " + device.getDisplayName()) {
			@Override
			public void run() {
				boolean updated = runUpdate(file);
				// The modal dialog blocks this thread, so the button comes back and completion is
				// reported only after the user dismisses it.
				showMessage(updated ? DmResourceBundle.getString("FIRMWARE_UPDATE_COMPLETE")
						: DmResourceBundle.getString("FIRMWARE_UPDATE_FAILED"), updated ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateButton.setEnabled(true);
					}
				});
				fireTaskEvent(new TaskEvent(TaskEventState.TASK_COMPLETED));
			}
		}.start();
	}

	protected boolean runUpdate(File file) {
		// A null result means the factory has no updater for this device and file; its error
		// message is logged and the run counts as failed.
		updater = FirmwareUpdaterFactory.create(device, file.getPath(), "");
		if (updater == null) {
			logger.warning("No firmware updater for " + device.getDisplayName() + ": " + FirmwareUpdaterFactory.getErrorMessage());
			return false;
		}
		updater.setHeadless(false);
		updater.addListener(this);
		try {
			return updater.update();
		} finally {
			// Removed even when update throws, so this updater sends the panel no more events.
			updater.removeListener(this);
		}
	}

	protected void showMessage(String message, int type) {
		JOptionPane.showMessageDialog(owner, message, DmResourceBundle.getString("UPDATE"), type);
	}

	public void progressChanged(final ProgressEvent progressEvent) {
		// Progress arrives on the update thread; the bar is changed on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The maximum is set before the value, so the value isn't clamped to an older,
				// smaller maximum.
				progressBar.setMaximum(progressEvent.getTotalWork());
				progressBar.setValue(progressEvent.getWorkDone());
			}
		});
	}

	public void validationPerformed(FirmwareEvent event) {
	}

	public void updatePerformed(FirmwareEvent event) {
		String deviceName = device.getDisplayName();
		if (event.getType().isStarted()) {
			// Blocks the update thread on the confirm dialog and hands the OK or CANCEL answer to
			// the updater.
			updater.setUserAction(JOptionPane.showConfirmDialog(owner, DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_1") + " " + deviceName
					+ DmResourceBundle.getString("POINTER_DEVICE_FIRMWARE_2"), DmResourceBundle.getString("UPDATE"), JOptionPane.OK_CANCEL_OPTION));
		} else if (event.getType().isBootloaderRequest()) {
			// The DEVICE_NAME placeholder in the text is replaced with the device's display name.
			showMessage(DmResourceBundle.getString("BOOTLOADER_REQUESTED").replace("DEVICE_NAME", deviceName), JOptionPane.WARNING_MESSAGE);
		} else if (event.getType().isFailed()) {
			// Failure is only logged here; the user learns of it from startUpdate when update
			// returns false.
			logger.warning("Firmware update failed: " + event.getMesssage());
		}
	}
}
