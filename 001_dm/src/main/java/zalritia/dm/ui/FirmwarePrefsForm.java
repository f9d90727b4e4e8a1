/*
 * Builds the firmware preferences panel from the stored preferences, with a reminder check box, an
 * interval combo box and a check-now button. Each change of the check box or combo box is passed
 * straight to every registered IFirmwareUpdatePreferenceListener, and the panel stores nothing
 * itself. The combo box's item order matches FirmwareUpdateInterval.values(), so an index is
 * converted to an interval in both directions. The interval combo box is only enabled while the
 * reminder is on.
 */
package zalritia.dm.ui;

import zalritia.dm.firmware.FirmwareUpdateHelper;
import zalritia.dm.firmware.FirmwareUpdateInterval;
import zalritia.dm.firmware.IFirmwareUpdatePreferenceListener;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Firmware update tab of the preferences: reminder on/off and its interval, which listeners get
 * at once, and a button that checks for updates now.
 */
public class FirmwarePrefsForm extends JPanel {

	private final List<IFirmwareUpdatePreferenceListener> listeners = new ArrayList<IFirmwareUpdatePreferenceListener>();
	private final JCheckBox reminderCheckBox = new JCheckBox(DmResourceBundle.getString("FIRMWARE_REMINDER"));
	private final JComboBox intervalComboBox = new JComboBox();
	/**
	 * Stays null until setOwner is called. Whatever is held when the button is pressed is passed
	 * on as the parent of the update check.
	 */
	private Dialog owner;

	public FirmwarePrefsForm() {
		super(new FormLayout("pref, 4dlu, pref, pref:grow", "pref, 4dlu, pref, 10dlu, pref"));
		setBorder(Borders.DIALOG_BORDER);
		// Items are the intervals' names in order, so an item's index is its place in values().
		for (FirmwareUpdateInterval interval : FirmwareUpdateInterval.values()) {
			intervalComboBox.addItem(DmResourceBundle.getString("FIRMWARE_INTERVAL_" + interval.name()));
		}
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		reminderCheckBox.setSelected(prefs.isReminderEnabled());
		// The stored value is the interval's name. valueOf turns it into a constant, and its
		// ordinal is the matching combo box index.
		intervalComboBox.setSelectedIndex(FirmwareUpdateInterval.valueOf(prefs.getFirmwareUpdateIntervalValue()).ordinal());
		intervalComboBox.setEnabled(prefs.isReminderEnabled());
		reminderCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				intervalComboBox.setEnabled(reminderCheckBox.isSelected());
				// Listeners hear of the change at once, with no OK step.
				for (IFirmwareUpdatePreferenceListener l : listeners) {
					l.reminderEnabled(reminderCheckBox.isSelected());
				}
			}
		});
		intervalComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected index goes back to its constant, and the constant's getValue is
				// sent. For example, index 0 sends the value of the first constant in values().
				int value = FirmwareUpdateInterval.values()[intervalComboBox.getSelectedIndex()].getValue();
				for (IFirmwareUpdatePreferenceListener l : listeners) {
					l.intervalChanged(value);
				}
			}
		});
		JButton checkButton = new JButton(DmResourceBundle.getString("CHECK_FOR_UPDATES"));
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FirmwareUpdateHelper.getInstance().lookForFirmwareUpdate(owner, DmResourceBundle.getString("FIRMWARE_UPDATES"), false);
			}
		});
		CellConstraints cc = new CellConstraints();
		add(reminderCheckBox, cc.xyw(1, 1, 4));
		add(new JLabel(DmResourceBundle.getString("FIRMWARE_CHECK_INTERVAL")), cc.xy(1, 3));
		add(intervalComboBox, cc.xy(3, 3));
		add(checkButton, cc.xy(1, 5));
	}

	public void setOwner(Dialog owner) {
		this.owner = owner;
	}

	public boolean addListener(IFirmwareUpdatePreferenceListener listener) {
		// The list accepts duplicates, so a listener added twice is told twice and needs two
		// removes.
		return listeners.add(listener);
	}

	public boolean removeListener(IFirmwareUpdatePreferenceListener listener) {
		return listeners.remove(listener);
	}
}
