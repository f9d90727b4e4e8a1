/*
 * Shows a small dialog that asks for a Bluetooth address and keeps the typed text only when OK is
 * pressed. OK stays disabled until isValidAddress accepts the text, which is checked again on
 * every document change. The static layOut helper builds the label, field and OK/Cancel bar, and
 * AddOldDeviceForm uses it too. After the dialog closes, getDeviceId returns the trimmed text, or
 * null after Cancel or closing the window.
 */
package zalritia.dm.ui;

import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Asks for the Bluetooth address of a device to add (whole or its last four hex digits).
 * getDeviceId returns it after OK, null after Cancel.
 */
public class AddDeviceForm extends JDialog {

	/**
	 * 17 columns fit a full address of six hex pairs with five separators.
	 */
	private final JTextField addressField = new JTextField(17);
	private final JButton okButton = new JButton(DmResourceBundle.getString("OK"));
	private String deviceId;

	public AddDeviceForm(Frame owner, boolean modal) {
		super(owner, DmResourceBundle.getString("FIND_BT_DEVICES_MENU_ITEM_RV2"), modal);
		setIconImage(IconFactory.getImage("bluetooth32.png"));
		// Starts disabled because the empty field is not a valid address.
		okButton.setEnabled(false);
		addressField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				okButton.setEnabled(isValidAddress(addressField.getText()));
			}

			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}

			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The ID is only set here, so any other way of closing leaves it null.
				deviceId = addressField.getText().trim();
				dispose();
			}
		});
		layOut(this, "ADDRESS_LABEL", addressField, okButton);
	}

	/** Lays the dialog out as a labelled field over OK and Cancel; Cancel closes it. */
	static void layOut(final JDialog dialog, String labelKey, JComponent field, JButton okButton) {
		// Cancel only disposes the dialog, so the caller's OK handler is the only place a result
		// is set.
		JButton cancelButton = new JButton(DmResourceBundle.getString("CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel panel = new JPanel(new FormLayout("right:pref, 4dlu, pref:grow", "pref, 10dlu, pref"));
		panel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		panel.add(new JLabel(DmResourceBundle.getString(labelKey)), cc.xy(1, 1));
		panel.add(field, cc.xy(3, 1));
		panel.add(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), cc.xyw(1, 3, 3));
		dialog.setContentPane(panel);
		// Enter presses OK, but only while OK is enabled.
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
	}

	/** Hex digits, optionally split by ':' or '-', at least the four the device is found by. */
	static boolean isValidAddress(String text) {
		String s = text.trim();
		// The text must hold only hex digits, colons and hyphens, and at least four digits once
		// the separators are removed. "00:1A" gives "001A" and passes. "12:3" has three digits,
		// and "12G4" has a non-hex letter, so both fail. Empty text fails the first match.
		return s.matches("[0-9A-Fa-f:\\-]+") && s.replaceAll("[:\\-]", "").length() >= 4;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
