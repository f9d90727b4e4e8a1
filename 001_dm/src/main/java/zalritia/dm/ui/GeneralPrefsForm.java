/*
 * A Swing panel for general preferences: display locale, which receiver kinds are scanned, whether
 * device preferences are local or shared, and a pointer smoothing slider. The constructor builds
 * the widgets, fills in localized text, loads the scan flags from DMProperties, then restores
 * locale, first-look and slider values from StoredPreferences. Checkbox and radio handlers write
 * their flag to DMProperties at once and save the device list. Pulse and response-card toggles are
 * refused while ReceiverServiceManager reports a running class; otherwise they start device
 * discovery or removal through a SwingWorker. The locale and slider position are stored only when
 * the owner calls saveProperties.
 */
package zalritia.dm.ui;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.devices.InputProcessorFilter;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.SupportedLocales;
import zalritia.dm.ui.renderers.MyComboBoxRenderer;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This window is a form through which the user can select the locale, and enable
 * or disable receivers.
 */
public class GeneralPrefsForm
	extends JPanel {
	/**
	 * Set by every action event from the locale combo box and never set back to false, so once
	 * true each later saveProperties call fires a locale change.
	 */
	private boolean localeDirty = false;

	private static final Logger logger = Logger.getLogger(GeneralPrefsForm.class.getName());
    /**
     * Applied only to the locale combo box, in initMyComponents.
     */
    private Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Order matters: initComponents creates the fields the other steps use, and initMyComponents
     * replaces the combo model before restorePreferences selects an item in it.
     */
    public GeneralPrefsForm() {
        initComponents();
        setText();
        initMyComponents();
        restorePreferences();
    }

    private void setText() {
        // Separators are created with a placeholder title in initComponents; their real titles are
        // set here from DmResourceBundle, so the text follows the locale in effect when the panel
        // is built.
        Utilities.updateTitleSeparator(localeSeparator,
                                       DmResourceBundle.getString(
                                               "LANGUAGE_MENU_ITEM_R2"));
        Utilities.
                updateTitleSeparator(optionsSeparator,
                                     DmResourceBundle.getString("OPTIONS"));
        Utilities.
                updateTitleSeparator(prefsSeparator,
                                     DmResourceBundle.getString("DEVICE_PREFS"));
        Utilities.
                updateTitleSeparator(pointerSeparator,
                                     DmResourceBundle.getString("POINTER"));

        expressScanCheckBox.setText(DmResourceBundle.getString("EXPRESS_SCAN"));
        expressScanCheckBox.setToolTipText(DmResourceBundle.getString("EXPRESS_SCAN_TOOLTIP"));
        pulseScanCheckBox.setText(DmResourceBundle.getString("PULSE_SCAN"));
        pulseScanCheckBox.setToolTipText(DmResourceBundle.getString("PULSE_SCAN_TOOLTIP"));
        responseCardCheckBox.setText(DmResourceBundle.getString("RESPONSECARD_SCAN"));
        responseCardCheckBox.setToolTipText(DmResourceBundle.getString("RESPONSECARD_SCAN_TOOLTIP"));
        bluetoothScanCheckBox.setText(DmResourceBundle.getString("BLUETOOTH_SCAN"));
        bluetoothScanCheckBox.setToolTipText(DmResourceBundle.getString("BLUETOOTH_SCAN_TOOLTIP"));
        // The clear-cache box gets a label but no tooltip, unlike the scan boxes above.
        clearBtListCheckBox.setText(DmResourceBundle.getString("CLEAR_BLUETOOTH_CACHE_LABEL"));
        
        showFirstLookCheckBox.setText(DmResourceBundle.getString("FIRST_LOOK_CHECK_BOX"));
        
        localPrefsRadioButton.setText(DmResourceBundle.getString("LOCAL_DEVICE_PREFS"));
        sharePrefsRadioButton.setText(DmResourceBundle.getString("SHARE_DEVICE_PREFS"));

        jaggedLabel.setText(DmResourceBundle.getString("JAGGED"));
        smoothLabel.setText(DmResourceBundle.getString("SMOOTH"));
        mouseFilterDescriptionLabel.setText(DmResourceBundle.getString("MOUSE_FILTER_DESCRIPTION"));
    }


    /**
     * init combo box model and check box states
     */
    private void initMyComponents() {
        //update the model of language list
        localeComboBox.setModel(new
                                DefaultComboBoxModel(SupportedLocales.
                getSupportedLocal()));
        localeComboBox.setRenderer(new MyComboBoxRenderer());
        localeComboBox.setFont(defaultFont);

        // Each scan box starts from its DMProperties flag; the response-card box maps to
        // TURNING_SCAN rather than a flag of its own name.
        expressScanCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.
                PropertiesEnum.EXPRESS_SCAN));
        pulseScanCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.PULSE_SCAN));
        responseCardCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.
                PropertiesEnum.TURNING_SCAN));
        bluetoothScanCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN));
        
        // If bluetooth is not allowed uncheck checkbox and don't allow the user to enable it
        if ( (!Utilities.isBluetoothAllowed())) {
            // This overrides only what the boxes show; the stored BLUETOOTH_SCAN flag is left as
            // it was.
            bluetoothScanCheckBox.setSelected(false);
            bluetoothScanCheckBox.setEnabled(false);
            clearBtListCheckBox.setSelected(false);
            clearBtListCheckBox.setEnabled(false);
        }

        // Exactly one radio button is selected here, because both belong to the same ButtonGroup.
        if (DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SHARE_DEVICE_PREFERENCES)) {
        	sharePrefsRadioButton.setSelected(true);
        }
        else
        	localPrefsRadioButton.setSelected(true);
        
        // Pulse scan is offered only on Windows; elsewhere the box is hidden but still holds the
        // stored flag.
        if (OSdetection.isWindowsOS()) {
        	pulseScanCheckBox.setVisible(true);
        } else {
        	pulseScanCheckBox.setVisible(false);
        }
        
        // Always hidden, yet restorePreferences and saveProperties still read and write its state.
        showFirstLookCheckBox.setVisible(false);
    	
        validate();
    }
    
    private void restorePreferences() {
    	// Edit which preferences you want restored.    	
    	StoredPreferences sp = StoredPreferencesManager.getPreferences();
    	// JComboBox.setSelectedItem fires an action event, so this call reaches
    	// languageComboBoxActionPerformed and sets localeDirty.
    	localeComboBox.setSelectedItem(sp.getLocale());
    	showFirstLookCheckBox.setSelected(sp.getShowFirstLook());
    	// JSlider clamps the value to 1..10, and a change fires stateChanged with valueIsAdjusting
    	// false, so the restored index also reaches InputProcessorFilter.
    	ppsIndexSlider.setValue(sp.getPpsProcessedIndex());
    }

    /**
     * Marks the locale as changed when the user changes the language in
     * the combo box.
     */
    private void languageComboBoxActionPerformed() {
        // Only flags the change; the locale is applied later, in saveProperties.
        localeDirty = true;
    }

    /**
     * Fires the locale change for the locale selected in the combo box.
     */
    private void updateLocale() {
        // Assumes the combo box has a selection; a null item would make the toString call below
        // throw.
        Locale locale = (Locale) localeComboBox.getSelectedItem();

        logger.info("Locale changed to " + locale.toString());
        // Listeners are told of the change through LocaleManager, with this panel as the source.
        LocaleManager.fireLocaleChanged(this, locale);
    }

    /**
     * Called by the owner of the panel. The locale change is fired before the preferences are
     * written; the slider value goes both to StoredPreferences and to InputProcessorFilter.
     */
    public void saveProperties(){
    	if (localeDirty)
    		updateLocale();
    	
    	StoredPreferences sp = StoredPreferencesManager.getPreferences(); 
    	sp.setLocale((Locale) localeComboBox.getSelectedItem());
		sp.setShowFirstLook(showFirstLookCheckBox.isSelected());
		sp.setPpsProcessedIndex(ppsIndexSlider.getValue());
		InputProcessorFilter.setPpsProcessedIndex(ppsIndexSlider.getValue());
		StoredPreferencesManager.savePreferences(sp);

    }
    
    /**
     * Only reports the box's state; clearing the cache is up to the caller.
     */
    public boolean clearBluetoothList(){
    	return clearBtListCheckBox.isSelected();
    }
    
    private void showFirstLookCheckBoxActionPerformed() {
    }

    /**
     * Takes effect at once, not on saveProperties: the flag is written and the device list saved
     * right away.
     */
    private void localPrefsRadioButtonActionPerformed() {
    	DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.SHARE_DEVICE_PREFERENCES, false);
    	InputDeviceListModel.getInstance().saveDevices();

    }

    private void sharePrefsRadioButtonActionPerformed() {
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.SHARE_DEVICE_PREFERENCES, true);
    	InputDeviceListModel.getInstance().saveDevices();
    }


    /**
     * The new state is read from the event's source button, then the device list is saved.
     */
    private void expressScanCheckBoxActionPerformed(ActionEvent e) {
		// Save setting to file
        AbstractButton abstractButton = (AbstractButton) e.getSource();
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.EXPRESS_SCAN,
                                               abstractButton.getModel().isSelected());
    	InputDeviceListModel.getInstance().saveDevices();
    }


    private void pulseScanCheckBoxActionPerformed(ActionEvent e) {
		// Save setting to file
		AbstractButton source = (AbstractButton) e.getSource();
		// While a class is running the change is refused and the box is set back to the stored
		// PULSE_SCAN value.
		if (ReceiverServiceManager.getInstance().isClassRunning()){
			DeviceManagerForm.getInstance().showSessionRunningWarning(DmResourceBundle.getString("SESSION_WARNING"));
			// Pulse Scan can't be changed during a running session
			pulseScanCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.PULSE_SCAN));
		}
		else {
			// The flag is written before the worker starts, so discovery runs with pulse scan
			// already enabled.
			DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.PULSE_SCAN,
					source.getModel().isSelected());
			if (source.getModel().isSelected()) {
				// true: Pulse scan enabled
				SwingWorker sw = new SwingWorker() {
					public Object construct() {
					    DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
						return null;
					}
				};
				sw.start();
			}
			else {
				SwingWorker sw = new SwingWorker() {
					public Object construct() {
						// Works on a copy so removeElement can change the model's list during the
						// loop.
						List<IDevice> devicelist = new ArrayList<IDevice>();
						devicelist.addAll(InputDeviceListModel.getInstance().getInputDeviceList());
						for (IDevice thisDevice : devicelist){
							// Only Gen3 receivers are affected: connected ones are disconnected
							// first, then each is removed from the model.
							if (thisDevice.getDeviceType().isReceiverGen3()){
								if (thisDevice.isConnected())
			       				    thisDevice.disconnect();
								InputDeviceListModel.getInstance().removeElement(thisDevice);
							}
						}
						// Saved once, after every removal, so the stored list no longer holds the
						// removed receivers.
						InputDeviceListModel.getInstance().saveDevices();
						return null;
					}
				};
				sw.start();
			}
		}
    }


    /**
     * Same guard as pulse scan: while a class is running the box is set back to the stored
     * TURNING_SCAN value and the warning is shown.
     */
    private void responseCardCheckBoxActionPerformed(ActionEvent e) {
		// Save setting to file
    	if (ReceiverServiceManager.getInstance().isClassRunning()){
			// Response card scan can't be changed during a running session
			responseCardCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.TURNING_SCAN));			
			DeviceManagerForm.getInstance().showSessionRunningWarning(DmResourceBundle.getString("SESSION_WARNING"));
    	}
    	else {
    		boolean rfScan = ((AbstractButton) e.getSource()).getModel().isSelected();
    		// The flag is stored before the receiver manager is set up or removed.
    		DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.TURNING_SCAN, rfScan);
    		if (rfScan){
    			SwingWorker sw = new SwingWorker() {
    				public Object construct() {
    					// Any exception from the setup makes the box follow the stored
    					// TURNING_SCAN flag again and shows the session warning; the device list
    					// is saved in both cases.
    					try { DeviceDiscoveryService.getInstance().setupTurningReceiverManager(); }
    					catch (Exception e){
    						responseCardCheckBox.setSelected(DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.TURNING_SCAN));
    						DeviceManagerForm.getInstance().showSessionRunningWarning(DmResourceBundle.getString("SESSION_WARNING"));
    					}
    					InputDeviceListModel.getInstance().saveDevices();
    					return null;
    				}
    			};
    			sw.start();
    		}
    		else {
    			SwingWorker sw = new SwingWorker() {
    				public Object construct() {
    					// The manager is removed before the loop, then turning RF devices are
    					// dropped from the model without being disconnected, unlike the Gen3 path.
    					DeviceDiscoveryService.getInstance().removeTurningReceiverManager();
    					List<IDevice> devicelist = new ArrayList<IDevice>();
    					devicelist.addAll(InputDeviceListModel.getInstance().getInputDeviceList());
    					for (IDevice thisDevice : devicelist){
    						if (thisDevice.getDeviceType().isTurningRF())
    							InputDeviceListModel.getInstance().removeElement(thisDevice);
    					}
    					InputDeviceListModel.getInstance().saveDevices();
    					return null;
    				}
    			};
    			sw.start();
    		}
    	}
    }


    private void bluetoothScanCheckBoxActionPerformed(ActionEvent e) {
		// Save setting to file
        AbstractButton abstractButton = (AbstractButton) e.getSource();
        DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.BLUETOOTH_SCAN,
                                               abstractButton.getModel().isSelected());
    	InputDeviceListModel.getInstance().saveDevices();
    }


    /**
     * Only the final value of a drag reaches InputProcessorFilter; values during the drag are
     * ignored. Nothing is persisted here; saveProperties does that.
     */
    private void ppsIndexSliderStateChanged(ChangeEvent e) {
        JSlider s = (JSlider) e.getSource();
        if (s != null) {
            if (!s.getValueIsAdjusting()) {
                InputProcessorFilter.setPpsProcessedIndex(s.getValue());
            }
        }
    }


    /**
     * Builds the four sections in rows 3, 5, 7 and 9 of the panel's FormLayout: locale, scan
     * options, pointer and device preferences.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        JPanel panel3 = new JPanel();
        localeSeparator = compFactory.createSeparator("temp");
        localeComboBox = new JComboBox<>();
        JPanel panel1 = new JPanel();
        optionsSeparator = compFactory.createSeparator("temp");
        expressScanCheckBox = new JCheckBox();
        pulseScanCheckBox = new JCheckBox();
        responseCardCheckBox = new JCheckBox();
        bluetoothScanCheckBox = new JCheckBox();
        clearBtListCheckBox = new JCheckBox();
        showFirstLookCheckBox = new JCheckBox();
        pointerPanel = new JPanel();
        pointerSeparator = compFactory.createSeparator("temp");
        mouseFilterDescriptionLabel = new JLabel();
        jaggedLabel = new JLabel();
        ppsIndexSlider = new JSlider();
        smoothLabel = new JLabel();
        JPanel panel2 = new JPanel();
        prefsSeparator = compFactory.createSeparator("temp");
        localPrefsRadioButton = new JRadioButton();
        sharePrefsRadioButton = new JRadioButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setLayout(new FormLayout(
            "10dlu, default:grow, $lcgap, 10dlu",
            "10dlu, 5*($lgap, default)"));

        //======== panel3 ========
        {
            panel3.setLayout(new FormLayout(
                "10dlu, $lcgap, default:grow",
                "2*(default, $lgap), 10dlu"));

            //---- localeSeparator ----
            panel3.add(localeSeparator, cc.xywh(1, 1, 3, 1));

            //---- localeComboBox ----
            localeComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    languageComboBoxActionPerformed();
                }
            });
            panel3.add(localeComboBox, cc.xy(3, 3));
        }
        add(panel3, cc.xy(2, 3));

        //======== panel1 ========
        {
            panel1.setLayout(new FormLayout(
                "10dlu, default:grow",
                "7*(default, $lgap), 10dlu"));

            //---- optionsSeparator ----
            panel1.add(optionsSeparator, cc.xywh(1, 1, 2, 1));

            //---- expressScanCheckBox ----
            expressScanCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    expressScanCheckBoxActionPerformed(e);
                }
            });
            panel1.add(expressScanCheckBox, cc.xy(2, 3));

            //---- pulseScanCheckBox ----
            pulseScanCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    pulseScanCheckBoxActionPerformed(e);
                }
            });
            panel1.add(pulseScanCheckBox, cc.xy(2, 5));

            //---- responseCardCheckBox ----
            responseCardCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    responseCardCheckBoxActionPerformed(e);
                }
            });
            panel1.add(responseCardCheckBox, cc.xy(2, 7));

            //---- bluetoothScanCheckBox ----
            bluetoothScanCheckBox.setSelected(true);
            bluetoothScanCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    bluetoothScanCheckBoxActionPerformed(e);
                }
            });
            panel1.add(bluetoothScanCheckBox, cc.xy(2, 9));
            // No listener: its state is only read through clearBluetoothList.
            panel1.add(clearBtListCheckBox, cc.xy(2, 11));

            //---- showFirstLookCheckBox ----
            showFirstLookCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showFirstLookCheckBoxActionPerformed();
                }
            });
            panel1.add(showFirstLookCheckBox, cc.xy(2, 13));
        }
        add(panel1, cc.xy(2, 5));

        //======== pointerPanel ========
        {
            pointerPanel.setLayout(new FormLayout(
                "10dlu, $lcgap, default, $lcgap, default:grow, $lcgap, default, $lcgap, 10dlu",
                "default, $lgap, default, 6dlu, default, $lgap, 10dlu"));

            //---- pointerSeparator ----
            pointerPanel.add(pointerSeparator, cc.xywh(1, 1, 9, 1));

            //---- mouseFilterDescriptionLabel ----
            pointerPanel.add(mouseFilterDescriptionLabel, cc.xywh(3, 3, 5, 1));

            //---- jaggedLabel ----
            pointerPanel.add(jaggedLabel, cc.xy(3, 5));

            //---- ppsIndexSlider ----
            ppsIndexSlider.setPaintTicks(true);
            // Set while JSlider still has its default 0..100 range, where 10 is valid; after the
            // bounds below the range is 1..10 with the value at the top.
            ppsIndexSlider.setValue(10);
            ppsIndexSlider.setSnapToTicks(true);
            ppsIndexSlider.setMinimum(1);
            ppsIndexSlider.setMaximum(10);
            ppsIndexSlider.setMinorTickSpacing(1);
            // Added after the value and bounds are set, so setup does not call
            // ppsIndexSliderStateChanged.
            ppsIndexSlider.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    ppsIndexSliderStateChanged(e);
                }
            });
            pointerPanel.add(ppsIndexSlider, cc.xy(5, 5));

            //---- smoothLabel ----
            pointerPanel.add(smoothLabel, cc.xy(7, 5));
        }
        add(pointerPanel, cc.xy(2, 7));

        //======== panel2 ========
        {
            panel2.setLayout(new FormLayout(
                "10dlu, default:grow",
                "2*(default, $lgap), default, 10dlu"));

            //---- prefsSeparator ----
            panel2.add(prefsSeparator, cc.xywh(1, 1, 2, 1));

            //---- localPrefsRadioButton ----
            localPrefsRadioButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    localPrefsRadioButtonActionPerformed();
                }
            });
            panel2.add(localPrefsRadioButton, cc.xy(2, 3));

            //---- sharePrefsRadioButton ----
            sharePrefsRadioButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    sharePrefsRadioButtonActionPerformed();
                }
            });
            panel2.add(sharePrefsRadioButton, cc.xy(2, 5));
        }
        add(panel2, cc.xy(2, 9));

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(localPrefsRadioButton);
        buttonGroup1.add(sharePrefsRadioButton);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }


    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JComponent localeSeparator;
    private JComboBox localeComboBox;
    private JComponent optionsSeparator;
    private JCheckBox expressScanCheckBox;
    private JCheckBox pulseScanCheckBox;
    private JCheckBox responseCardCheckBox;
    private JCheckBox bluetoothScanCheckBox;
    private JCheckBox clearBtListCheckBox;
    private JCheckBox showFirstLookCheckBox;
    private JPanel pointerPanel;
    private JComponent pointerSeparator;
    private JLabel mouseFilterDescriptionLabel;
    private JLabel jaggedLabel;
    /**
     * Index from 1 to 10, shown between the jagged label on the left and the smooth label on the
     * right.
     */
    private JSlider ppsIndexSlider;
    private JLabel smoothLabel;
    private JComponent prefsSeparator;
    private JRadioButton localPrefsRadioButton;
    private JRadioButton sharePrefsRadioButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

}
