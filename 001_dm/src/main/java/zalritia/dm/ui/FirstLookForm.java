/*
 * Shows a welcome dialog over the main window as soon as it is built, with a message, a "do not
 * show again" check box and OK. Only OK with the box ticked changes anything. It loads the stored
 * preferences, sets the show-first-look flag to false and saves them again. Closing the window any
 * other way leaves the preference unchanged.
 */
package zalritia.dm.ui;

import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.UniversalString;
import zalritia.dm.ui.resources.deviceIcons.IconFactory;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Welcome note shown with the main window until the user ticks "do not show again". */
public class FirstLookForm extends JDialog {

	private final JCheckBox dontShowCheckBox = new JCheckBox(DmResourceBundle.getString("FIRST_LOOK_CHECK_BOX"));

	public FirstLookForm(Frame owner) {
		super(owner, UniversalString.DEVICE_MANAGER_NAME.toString());
		// The HTML paragraph width wraps the message at 320 pixels and keeps it from becoming one
		// wide line.
		JLabel text = new JLabel("<html><p width=320>" + DmResourceBundle.getString("FIRST_LOOK_MESSAGE") + "</p></html>",
				IconFactory.getImageIcon("ttech_48.png"), JLabel.LEFT);
		JButton okButton = new JButton(DmResourceBundle.getString("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The preference is only written when the box is ticked. Otherwise the dialog is
				// just disposed.
				if (dontShowCheckBox.isSelected()) {
					StoredPreferences prefs = StoredPreferencesManager.getPreferences();
					prefs.setShowFirstLook(false);
					StoredPreferencesManager.savePreferences(prefs);
				}
				dispose();
			}
		});
		JPanel south = new JPanel(new BorderLayout());
		south.add(dontShowCheckBox, BorderLayout.WEST);
		south.add(okButton, BorderLayout.EAST);
		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(text, BorderLayout.CENTER);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
