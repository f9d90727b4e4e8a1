/*
 * Modal preferences dialog that shows tabs for general settings, pen buttons and firmware updates,
 * plus a reports tab when that property is enabled. The constructor first builds the bare widgets,
 * then adds the tabs, applies localized labels and binds Escape. The firmware tab is registered
 * with the update notifier singleton when the dialog is built. The button and Escape paths both
 * run thisWindowClosing, which unregisters it and hides the dialog. Only the OK path saves, and it
 * saves only the general and pen button tabs.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.devices.PenCommandMap;
import zalritia.dm.firmware.FirmwareUpdateNotifier;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.properties.SoftKeysPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * Preferences form. 
 * 
 *
 */
public class PreferencesForm extends JDialog {
	/**
	 * Ctor of create form.
	 * 
	 * @param owner
	 */
	public PreferencesForm(Frame owner) {
		super(owner);
		setModal(true);
		// Must run first, because myInit, setText and addListeners use tabbedPane, okButton and
		// cancelButton, which are created here.
		initComponents();
		myInit();
		setText();
		addListeners();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		validate();
		// Packs again after the tabs exist, since the pack inside initComponents sized the dialog
		// with an empty tabbed pane.
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Adds the preference tabs.
	 */
	private void myInit() {
		tabbedPane.add(DmResourceBundle.getString("APPLICATION_PREFERENCES"), generalPrefsForm = new GeneralPrefsForm());
		
		// Initialize the commandMap and give to the panel for properties.
		PenCommandMap commandMap = PenCommandMap.getInstance();
		tabbedPane.add(DmResourceBundle.getString("PEN_BUTTONS"), softKeysPanel = new SoftKeysPanel(commandMap));

		tabbedPane.add(DmResourceBundle.getString("FIRMWARE_UPDATES"), firmwarePrefsForm = new FirmwarePrefsForm());
		
		// Register the firmware form with the update notifier.
		if ( firmwarePrefsForm != null ) {
			firmwarePrefsForm.setOwner(this);
			// Pairs with removeListener in thisWindowClosing, so the notifier stops holding this
			// form once the dialog closes through that method.
			firmwarePrefsForm.addListener( FirmwareUpdateNotifier.getInstance());
		}
		
		// Mobi Reports tab
		if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SHOW_REPORTS_PREFERENCES)) {
			// When the property is disabled, mobiReportsPrefsForm stays null and no reports tab
			// appears.
			tabbedPane.add(DmResourceBundle.getString("MOBI_REPORTS"), mobiReportsPrefsForm = new MobiReportsPrefsForm());
		}
		
		// With cancel hidden, the OK button, relabelled Close, is the only button, and pressing it
		// saves.
		cancelButton.setVisible(false);

	}

	/**
	 * Sets the localized texts.
	 */
	private void setText() {
		setTitle(DmResourceBundle.getString("APPLICATION_PREFERENCES"));
		// The label says Close, but the button's handler saves the general and pen button settings
		// before hiding.
		okButton.setText(DmResourceBundle.getString("CLOSE"));
		cancelButton.setText(DmResourceBundle.getString("CANCEL"));
	}

	/**
	 * Listener for ESC Key to close the dialog.
	 */
	private void addListeners() {
		CloseAction closeAction = new CloseAction();

		// Binds Escape through the root pane, so it closes the dialog without saving, like the
		// cancel path.
		getRootPane().getActionMap().put("CloseAction", closeAction);

		getRootPane()
				.getInputMap()
				.put(KeyStroke.getKeyStroke("ESCAPE"),"CloseAction");
	}

	/**
	 * Hides the dialog.
	 */
	private void thisWindowClosing() {
		
		// Remove Firmware listener.
		if ( firmwarePrefsForm != null) {
			// Runs before hiding, so the singleton no longer calls into a form that is out of
			// view.
			firmwarePrefsForm.removeListener(FirmwareUpdateNotifier.getInstance());
		}
		
		// Hides rather than disposes. For this modal dialog, that ends the blocking call that
		// showed it.
		setVisible(false);
	}


	/**
	 * Saves the preferences and closes the dialog.
	 */
	private void okButtonActionPerformed() {
		
		if ( generalPrefsForm != null) {
			generalPrefsForm.saveProperties();
		}
		
		// Save softbuttons.
		if ( softKeysPanel != null ) {
			softKeysPanel.saveProperties();
		}
		
		// Saving comes before closing. The firmware and reports tabs are not saved here.
		thisWindowClosing();
	}

	/**
	 * Closes the dialog without saving.
	 */
	private void cancelButtonActionPerformed() {
		thisWindowClosing();
	}

	/**
	 * jGoodies GUI Builder code.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		buttonBar = new JPanel();
		cancelButton = new JButton();
		okButton = new JButton();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		dialogPane.setBorder(Borders.DIALOG_BORDER);
		dialogPane.setLayout(new BorderLayout());

		// ======== contentPanel ========
		contentPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));

		// ---- tabbedPane ----
		contentPanel.add(tabbedPane, cc.xy(1, 1));
		dialogPane.add(contentPanel, BorderLayout.CENTER);

		// ======== buttonBar ========
		buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
		// Column 4 holds cancel and column 6 holds OK. The glue column pushes both buttons to the
		// right edge.
		buttonBar.setLayout(new FormLayout("$lcgap, default, $glue, $button, $rgap, $button", "pref"));

		// ---- cancelButton ----
		cancelButton.setText("Close");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed();
			}
		});
		buttonBar.add(cancelButton, cc.xy(4, 1));

		// ---- okButton ----
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed();
			}
		});
		buttonBar.add(okButton, cc.xy(6, 1));

		dialogPane.add(buttonBar, BorderLayout.SOUTH);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	public boolean clearBluetoothList() {
		// generalPrefsForm is assigned in myInit during construction, so it is set whenever the
		// constructor has finished.
		return generalPrefsForm.clearBluetoothList();
	}
	
	// JFormDesigner - Variables declaration - DO NOT MODIFY
	// //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JTabbedPane tabbedPane;
	private JPanel buttonBar;
	private JButton cancelButton;
	private JButton okButton;

	private GeneralPrefsForm generalPrefsForm;
	private SoftKeysPanel softKeysPanel;
	private FirmwarePrefsForm firmwarePrefsForm;
	private MobiReportsPrefsForm mobiReportsPrefsForm;
	
	/**
	 * Close Action to cancel.
	 * 
	 */
	private class CloseAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The Escape path runs the same steps as cancel, so nothing is saved.
			thisWindowClosing();

		}
	}
}
