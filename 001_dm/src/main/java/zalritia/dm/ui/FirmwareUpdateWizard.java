/*
 * Puts a FirmwareUpdateForm above Update and Close buttons and shows the dialog as soon as it is
 * built. The wizard listens to the form's task events. Events that are not completions enable
 * Update only when the event says an update can start. The completion event re-enables both
 * buttons and shows the form's messages logged since Update was pressed. The updating flag blocks
 * closing while an update runs. Closing removes the form from discovery and from the helper's
 * archiver listeners.
 */
package zalritia.dm.ui;

import zalritia.dm.DiscoveryManager;
import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog around the FirmwareUpdateForm: lists the devices with newer firmware and runs the update
 * of the ticked ones. Closing is not possible while an update runs.
 */
public class FirmwareUpdateWizard extends JDialog implements ITaskListener {
	private final FirmwareUpdateForm firmwareUpdateForm;
	private final FirmwareUpdateHelper helper;
	private final JButton updateButton = new JButton();
	private final JButton closeButton = new JButton();
	/**
	 * Set on the event thread when an update starts and read again there in close and
	 * taskPerformed.
	 */
	private volatile boolean updating = false;
	/** The length of the form's message log when the update began: its messages follow. */
	private int messagesBefore;

	public FirmwareUpdateWizard(Dialog owner, FirmwareUpdateHelper helper) {
		super(owner);
		this.helper = helper;
		this.firmwareUpdateForm = new FirmwareUpdateForm(helper);
		init(owner);
	}

	public FirmwareUpdateWizard(Frame owner, FirmwareUpdateHelper helper) {
		super(owner);
		this.helper = helper;
		this.firmwareUpdateForm = new FirmwareUpdateForm(helper);
		init(owner);
	}

	public FirmwareUpdateForm getFirmwareUpdateForm() {
		return firmwareUpdateForm;
	}

	private void init(Window owner) {
		setTitle(DmResourceBundle.getString("FIRMWARE_UPDATES"));
		// The window's close box goes through windowClosing to close(), so it is ignored while
		// updating.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		firmwareUpdateForm.addTaskListener(this);

		updateButton.setText(DmResourceBundle.getString("UPDATE"));
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The log length is recorded before the update starts. Messages logged after this
				// point are shown when it completes.
				messagesBefore = firmwareUpdateForm.getUpdateMessages().length();
				// The buttons are only locked if the form reports that an update started.
				if (firmwareUpdateForm.updateFirmware()) {
					updating = true;
					updateButton.setEnabled(false);
					closeButton.setEnabled(false);
				}
			}
		});
		closeButton.setText(DmResourceBundle.getString("CLOSE"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonBar.add(updateButton);
		buttonBar.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(firmwareUpdateForm, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		setSize(560, 360);
		setLocationRelativeTo(owner);
		// The dialog shows from the constructor, and the constructor returns at once because the
		// dialog is not modal.
		setVisible(true);
	}

	/**
	 * Does nothing while updating, so neither button nor window close can remove the listeners in
	 * mid-update.
	 */
	private void close() {
		if (!updating) {
			DiscoveryManager.removeDiscoveryListener(firmwareUpdateForm);
			helper.removeArchiverListener(firmwareUpdateForm);
			dispose();
		}
	}

	/** Discovery tells whether an update can start; the form tells when the update is done, and how it ended. */
	public void taskPerformed(final TaskEvent event) {
		// Events can come from other threads, so all button and dialog work runs on the event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (event.getState().isTaskCompleted()) {
					updating = false;
					closeButton.setEnabled(true);
					updateButton.setEnabled(true);
					// how the update ended: the form's overall messages since it began
					JOptionPane.showMessageDialog(FirmwareUpdateWizard.this, firmwareUpdateForm.getUpdateMessages().substring(messagesBefore),
							DmResourceBundle.getString("FIRMWARE_UPDATES"), JOptionPane.INFORMATION_MESSAGE);
				} else if (!updating) {
					// While an update runs, these events are ignored, so Update stays disabled
					// until the completion event.
					updateButton.setEnabled(event.isCanStart());
				}
			}
		});
	}
}
