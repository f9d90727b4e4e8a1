/*
 * Builds a Swing settings panel for one receiver device, with three titled boxes: RF pad options
 * holding a power-off button, response card options holding three mutually exclusive checkboxes,
 * and receiver options holding a base channel spinner and a power level slider. The constructor
 * runs its steps in a fixed order: components are created first, then visibility is chosen by
 * device type, then labels, border titles and finally the values from the device configuration are
 * applied. The checkbox handlers write straight into the device configuration as the user clicks.
 * Base channel and power level are not written back; callers read them through the two public
 * getters. The power-off button runs its work on a SwingWorker.
 */
package zalritia.dm.ui.properties;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.receivers.TurningDevice;
import zalritia.dm.receivers.TurningDeviceIO;
import zalritia.dm.ui.SwingWorker;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class CpsRfGeneralPanel extends JPanel {
    
    /**
     * Its device type chooses which controls are shown, its IO reports login and custom id
     * support, and its configuration both seeds the controls and receives checkbox changes.
     */
    private ISrsDevice device;
    
    public CpsRfGeneralPanel(ISrsDevice device) {
        super();
        this.device = device;
        // Must run first, because every later step dereferences the component fields created here
        // and would throw a NullPointerException without them.
        initComponents();
        initLocalComponents();
        setText();
        initTitledBorder();
        // Runs last and uses setSelected, which fires no action events, so loading stored values
        // does not trigger the exclusivity handlers or write anything back.
        setConfigurationData();
    }
    private void initLocalComponents() {
        // A turning RF device gets the response card box and no power controls; any other device
        // gets the RF pad box and the power controls instead.
        if (device.getDeviceType().isTurningRF()) {
            powerOffButton.setVisible(false);
            powerLevelLabel.setVisible(false);
            powerLevelSlider.setVisible(false);
            // The cast relies on every device whose type reports turning RF being a TurningDevice;
            // any other class here throws ClassCastException.
            TurningDevice turningDevice = (TurningDevice)device;
            /*
             * The login and custom id checkboxes are hidden for the RRRF-02;
             * for other units they follow what the device IO supports.
             */
            if (turningDevice.getModel().equals("RRRF-02")) { //$NON-NLS-1$
                checkBoxUseLogin.setVisible(false);
                checkBoxUseCustomId.setVisible(false);
            }
            else {                
                // The device IO is likewise cast to TurningDeviceIO, so each checkbox shows only
                // when that IO reports the feature as supported.
                if (((TurningDeviceIO)device.getDeviceIO()).isLoginSupported()) {
                    checkBoxUseLogin.setVisible(true);
                }
                else
                    checkBoxUseLogin.setVisible(false);
                
                if (((TurningDeviceIO)device.getDeviceIO()).isCustomIdSupported()) {
                    checkBoxUseCustomId.setVisible(true);
                    }
                else
                    checkBoxUseCustomId.setVisible(false);
            }
            checkBoxResponseCardRF.setVisible(true);
            rfPadOptionsPanel.setVisible(false);
            responseCardPanel.setVisible(true);
        } else {
            powerOffButton.setVisible(true);
            powerLevelLabel.setVisible(true);
            powerLevelSlider.setVisible(true);
            checkBoxUseLogin.setVisible(false);
            checkBoxResponseCardRF.setVisible(false);
            rfPadOptionsPanel.setVisible(true);
            // Hiding responseCardPanel also hides all three checkboxes inside it, whatever their
            // own visibility flags say.
            responseCardPanel.setVisible(false);
        }
    }
    
    private void setText() {
        // Labels are fetched once, from the resource bundle's current locale; nothing in this
        // class fetches them again afterwards.
        powerOffButton.setText(DmResourceBundle.getString("POWER_OFF")); //$NON-NLS-1$
        powerLevelLabel.setText(DmResourceBundle.getString("POWER_LEVEL")); //$NON-NLS-1$
        baseChannelLabel.setText(DmResourceBundle.getString("BASE_CHANNEL")); //$NON-NLS-1$
        checkBoxResponseCardRF.setText(DmResourceBundle.getString("RESPONSECARD_RF_USED")); //$NON-NLS-1$
        checkBoxUseLogin.setText(DmResourceBundle.getString("RESPONSECARD_LOGIN")); //$NON-NLS-1$
        checkBoxUseCustomId.setText(DmResourceBundle.getString("RESPONSECARD_CUSTOM_ID")); //$NON-NLS-1$
    }
    
    private void initTitledBorder() {
        // The cast holds because initComponents gives each of these panels a TitledBorder.
        TitledBorder tb = (TitledBorder) rfReceiverOptionsPanel.getBorder();
        // Every "RF" in the translated title is replaced, so "RF Receiver Options" becomes "RRRF
        // Receiver Options"; a translation without "RF" stays unchanged.
        if (device.getDeviceType().isTurningRF())
            tb.setTitle(DmResourceBundle.getString("RF_RECEIVER_OPTIONS").replace("RF", "RRRF")); //$NON-NLS-1$ //$NON-NLS-2$
        else
            tb.setTitle(DmResourceBundle.getString("RF_RECEIVER_OPTIONS")); //$NON-NLS-1$
        tb.setTitleColor(Color.BLUE);
        
        TitledBorder tb2 = (TitledBorder) responseCardPanel.getBorder();
        tb2.setTitle(DmResourceBundle.getString("RESPONSECARD_OPTIONS")); //$NON-NLS-1$
        tb2.setTitleColor(Color.BLUE);
        TitledBorder tb3 = (TitledBorder) rfPadOptionsPanel.getBorder();
        tb3.setTitle(DmResourceBundle.getString("RF_RESPONSE_PAD_OPTIONS")); //$NON-NLS-1$
        tb3.setTitleColor(Color.BLUE);
    }
    
    private void setConfigurationData() {
        // Without a configuration the controls take defaults: channel 1 and slider 4, its maximum;
        // the custom id box keeps its initial unselected state.
        if (device.getConfiguration() == null) {
            baseChannelValue.setValue(Integer.valueOf(1));
            powerLevelSlider.setValue(4);
            checkBoxUseLogin.setSelected(false);
            checkBoxResponseCardRF.setSelected(false);
        }
        else {
            baseChannelValue.setValue(Integer.valueOf(device.getConfiguration().getBaseChannel()));
            // The slider shows levels 1 to 4 and the configuration is offset by one, so a stored 2
            // displays as 3; the slider model clamps any result outside 1 to 4.
            powerLevelSlider.setValue(device.getConfiguration().getPowerLevel()+1);
            checkBoxUseLogin.setSelected(device.getConfiguration().getUseLoginTurningDevices());
            checkBoxResponseCardRF.setSelected(device.getConfiguration().isResponseCardRFCapabilities());
            checkBoxUseCustomId.setSelected(device.getConfiguration().getUseCustomIdTurningDevices());
        }
    }
    
    private void powerOffButtonActionPerformed() {
        // construct runs off the event thread, so the UI stays responsive while powerDownClickers
        // runs; the button stays disabled until finished re-enables it.
        SwingWorker worker = new SwingWorker() {

            public Object construct() {
                powerOffButton.setEnabled(false);
                device.powerDownClickers();
                return null;
            }

            public void finished() {
                powerOffButton.setEnabled(true);
            }
        };
        worker.start();
    }
    
    
    
    public int getBaseChannel() {
        try {
            // SpinnerNumberModel stores an Integer; if the value cannot be cast, the stored
            // configuration channel is returned instead.
            return ((Integer)baseChannelValue.getValue()).intValue();
        }
        catch (Exception e) {
            return device.getConfiguration().getBaseChannel();
        }
    }
    
    public int getPowerLevel() {
        // Undoes the offset added when loading, so slider 3 returns 2; the slider is hidden for
        // turning RF devices, which therefore always get -1.
        if (powerLevelSlider.isVisible())
            return powerLevelSlider.getValue()-1;
        else
            return -1; // slider hidden: no power level
    }
    
    /**
     * The login, response card RF and custom id options are mutually exclusive. Selecting one
     * clears the other two in both the UI and the configuration, while deselecting clears nothing
     * else. With no configuration, only the UI is updated.
     */
    private void checkBoxUseLoginActionPerformed() {
        boolean selected = checkBoxUseLogin.isSelected();
        if (selected) {
            // setSelected fires no action event, so clearing the other two boxes does not re-enter
            // their handlers.
            checkBoxResponseCardRF.setSelected(false);
            checkBoxUseCustomId.setSelected(false);
        }
        if (device.getConfiguration() == null)
            return;
        // The chosen flag is written whether it was set or cleared; the other two flags are
        // cleared only on selection.
        device.getConfiguration().setUseLoginTurningDevices(selected);
        if (selected) {
            device.getConfiguration().setResponseCardRFCapabilities(false);
            device.getConfiguration().setUseCustomIdTurningDevices(false);
        }
    }
    
    /**
     * Same exclusivity rule as the login handler, with response card RF as the chosen option.
     */
    private void checkBoxResponseCardRFActionPerformed() {
        boolean selected = checkBoxResponseCardRF.isSelected();
        if (selected) {
            checkBoxUseLogin.setSelected(false);
            checkBoxUseCustomId.setSelected(false);
        }
        if (device.getConfiguration() == null)
            return;
        device.getConfiguration().setResponseCardRFCapabilities(selected);
        if (selected) {
            device.getConfiguration().setUseLoginTurningDevices(false);
            device.getConfiguration().setUseCustomIdTurningDevices(false);
        }
    }
    
    /**
     * Same exclusivity rule as the login handler, with custom id as the chosen option.
     */
    private void checkBoxUseCustomIdActionPerformed() {
        boolean selected = checkBoxUseCustomId.isSelected();
        if (selected) {
            checkBoxUseLogin.setSelected(false);
            checkBoxResponseCardRF.setSelected(false);
        }
        if (device.getConfiguration() == null)
            return;
        device.getConfiguration().setUseCustomIdTurningDevices(selected);
        if (selected) {
            device.getConfiguration().setResponseCardRFCapabilities(false);
            device.getConfiguration().setUseLoginTurningDevices(false);
        }
    }
    
    private void initComponents() {
        rfPadOptionsPanel = new JPanel();
        powerOffButton = new JButton();
        responseCardPanel = new JPanel();
        checkBoxUseLogin = new JCheckBox();
        checkBoxUseCustomId = new JCheckBox();
        checkBoxResponseCardRF = new JCheckBox();
        rfReceiverOptionsPanel = new JPanel();
        baseChannelLabel = new JLabel();
        baseChannelValue = new JSpinner();
        powerLevelLabel = new JLabel();
        powerLevelSlider = new JSlider();

        CellConstraints cc = new CellConstraints();

        // Rows expand to 6dlu, box, gap, box, gap, box, 6dlu, so the three boxes sit in rows 2, 4
        // and 6 of the middle, growing column.
        setLayout(new FormLayout(
                "6dlu, default:grow, 6dlu", //$NON-NLS-1$
                "6dlu, 2*(default, $lgap), default, 6dlu")); //$NON-NLS-1$

        //======== rfPadOptionsPanel ========
        rfPadOptionsPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP)); //$NON-NLS-1$
        // Five rows of default, gap, default, gap, default; the button goes in row 3, centred by
        // the column spec.
        rfPadOptionsPanel.setLayout(new FormLayout(
            "center:default:grow", //$NON-NLS-1$
            "2*(default, $lgap), default")); //$NON-NLS-1$

        //---- powerOffButton ----
        powerOffButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                powerOffButtonActionPerformed();
            }
        });
        rfPadOptionsPanel.add(powerOffButton, cc.xy(1, 3));
        add(rfPadOptionsPanel, cc.xy(2, 2));

        //======== responseCardPanel ========
        responseCardPanel.setBorder(new TitledBorder("")); //$NON-NLS-1$
        // Seven rows: three pairs of default and gap, then a final default; the checkboxes take
        // rows 3, 5 and 7, leaving row 1 empty.
        responseCardPanel.setLayout(new FormLayout(
                "default:grow", //$NON-NLS-1$
                "3*(default, $lgap), default")); //$NON-NLS-1$

        //---- checkBoxUseLogin ----
        checkBoxUseLogin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkBoxUseLoginActionPerformed();
            }
        });
        responseCardPanel.add(checkBoxUseLogin, cc.xy(1, 3));

        //---- checkBoxUseCustomId ----
        checkBoxUseCustomId.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkBoxUseCustomIdActionPerformed();
            }
        });
        responseCardPanel.add(checkBoxUseCustomId, cc.xy(1, 5));

        //---- checkBoxResponseCardRF ----
        checkBoxResponseCardRF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkBoxResponseCardRFActionPerformed();
            }
        });
        responseCardPanel.add(checkBoxResponseCardRF, cc.xy(1, 7));
        add(responseCardPanel, cc.xy(2, 4));

        //======== rfReceiverOptionsPanel ========
        rfReceiverOptionsPanel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP));
        // Columns 1 to 6 are three default and gap pairs, column 7 is a 12dlu spacer, and columns
        // 8 to 13 are gap and default pairs; this puts the channel label and spinner in columns 3
        // and 5, and the power label and slider in columns 9 and 11.
        rfReceiverOptionsPanel.setLayout(new FormLayout(
                "3*(default, $lcgap), 12dlu, 3*($lcgap, default)", //$NON-NLS-1$
                "default, $lgap, default")); //$NON-NLS-1$
        rfReceiverOptionsPanel.add(baseChannelLabel, cc.xy(3, 1));
        // Initial value 1, minimum 1, maximum 75, step 1, so the spinner arrows stay within
        // channels 1 to 75.
        baseChannelValue.setModel(new SpinnerNumberModel(1, 1, 75, 1));
        rfReceiverOptionsPanel.add(baseChannelValue, cc.xy(5, 1));
        rfReceiverOptionsPanel.add(powerLevelLabel, cc.xy(9, 1));

        // The maximum is set before the minimum so the range never has a minimum above its
        // maximum. Ticks every 1 and snapping limit the choice to whole levels 1 to 4, the range
        // getPowerLevel maps back to 0 to 3.
        powerLevelSlider.setMaximum(4);
        powerLevelSlider.setMinimum(1);
        powerLevelSlider.setMinorTickSpacing(1);
        powerLevelSlider.setPaintTicks(true);
        powerLevelSlider.setPaintLabels(true);
        powerLevelSlider.setSnapToTicks(true);
        powerLevelSlider.setMajorTickSpacing(1);
        rfReceiverOptionsPanel.add(powerLevelSlider, cc.xy(11, 1));
        add(rfReceiverOptionsPanel, cc.xy(2, 6));
    }

    /**
     * These component fields are assigned only in initComponents, which the constructor calls
     * before any other method uses them.
     */
    private JPanel rfPadOptionsPanel;
    private JButton powerOffButton;
    private JPanel responseCardPanel;
    private JCheckBox checkBoxUseLogin;
    private JCheckBox checkBoxUseCustomId;
    private JCheckBox checkBoxResponseCardRF;
    private JPanel rfReceiverOptionsPanel;
    private JLabel baseChannelLabel;
    private JSpinner baseChannelValue;
    private JLabel powerLevelLabel;
    private JSlider powerLevelSlider;
}
