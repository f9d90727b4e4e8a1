/*
 * Shows a device's general properties in a form and writes the edited values back to the device.
 * The constructor builds the widgets and attaches key handling that caps the name length. It then
 * applies a locale-based font, fills the labels from the device and hides rows that do not apply.
 * For RF receiver types it also adds a CpsRfGeneralPanel below the grid. Label filling is moved
 * onto the Swing event thread when needed and runs again from discoveryFinished. The owning form
 * reads values through the getters, and saveProperties pushes the name plus either the inactivity
 * time or the RF base channel and power level into the device.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DiscoveryListener;
import zalritia.dm.HTMLStringFormatter;
import zalritia.dm.IDevice;
import zalritia.dm.IPointerDevice;
import zalritia.dm.RFCommHub;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.connections.USBRFCommDeviceIO;
import zalritia.dm.receivers.ISrsDevice;
import zalritia.dm.ui.Utilities;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

/**
 * This GeneralPanel is used to display the general properties of a device.
 * The device name is editable.
 */
public class GeneralPanel extends DevicePropertiesBasePanel implements DiscoveryListener {
    
    /**
     * The device being shown; every label is read from it and saveProperties writes back into it.
     */
    private IDevice device;
    /**
     * Maximum number of characters the key listener lets the name field hold, enforced for both
     * typing and Ctrl/Cmd+V paste.
     */
    private static final int DISPLAY_NAME_MAX_SIZE = 8;
    /**
     * Owning form whose OK button is enabled or disabled as the name changes; it may be null,
     * which the key listener checks.
     */
    private PropertiesForm propertiesForm;
    
    /**
     * Stays null unless the device type is a CPS RF receiver or turning RF; the getters and
     * saveProperties fall back to defaults when it is null.
     */
    private CpsRfGeneralPanel cpsRfGeneralPanel;

    private static final Logger logger = Logger.getLogger(GeneralPanel.class.getName());

    /**
     * The call order matters: widgets must exist before listeners, fonts and text are applied.
     * disableFields decides visibility from values that setText has already filled in.
     */
    public GeneralPanel(PropertiesForm propertiesForm, IDevice device) {
        this.device = device;
        this.propertiesForm = propertiesForm;
        initComponents();
        setLimitToNameInputField();
        setFont();
        setText();
        disableFields();
        addCpsRfGeneralPanel();
    }
    
    private void addCpsRfGeneralPanel() {
    	// Only these two device types get the extra RF panel, and the device is cast to ISrsDevice
    	// for it.
    	if (device.getDeviceType().isCpsRfReceiver() || device.getDeviceType().isTurningRF()) {
    		cpsRfGeneralPanel = new CpsRfGeneralPanel((ISrsDevice) device);
    		// customPanel uses a BorderLayout and spans the full width of the last grid row, so
    		// the RF panel appears below every other field.
    		customPanel.add(cpsRfGeneralPanel);
    	}
    }

    /**
     * limit function for the device name input field
     */
    private void setLimitToNameInputField() {
        nameTextField.addKeyListener(
                new KeyAdapter() {

                    @Override
                    public void keyTyped(KeyEvent event) {
                        // Selected text counts as replaceable, so a long selection can let a
                        // keystroke through even at the limit.
                        int selectedLength = 0;
                        if (nameTextField.getSelectedText() != null) {
                            selectedLength = nameTextField.getSelectedText().length();
                        }
                        // Blocks a typed character when the field already holds 8 or more
                        // characters, unless at least 8 are selected. Example: "ABCDEFGH" with 3
                        // characters selected beeps and drops the key, while the same text fully
                        // selected lets the key replace it.
                        if (nameTextField.getText().length() >= DISPLAY_NAME_MAX_SIZE
                                && selectedLength < DISPLAY_NAME_MAX_SIZE) {
                            java.awt.Toolkit.getDefaultToolkit().beep();
                            event.consume();
                        }
                    }

                    @Override
                    public void keyPressed(KeyEvent event) {
                        // The clipboard is read on every key press, not only on paste, and its
                        // trimmed length is what gets counted.
                        int pastedStringLength = getClipboard().length();
                        int keyModifier = event.getModifiers();
                        int keyCode = event.getKeyCode();
                        int selectedLength = 0;
                        if (nameTextField.getSelectedText() != null) {
                            selectedLength = nameTextField.getSelectedText().length();
                        }
                        // The modifier must equal CTRL_MASK or META_MASK exactly, so a paste with
                        // extra modifiers held is not checked. Example: 5 characters in the field,
                        // 5 pasted, 2 selected gives 8 and is allowed; 3 pasted with none selected
                        // gives 8 too, but 6 pasted with 2 selected gives 9 and is blocked.
                        if ((keyModifier == InputEvent.CTRL_MASK || keyModifier == InputEvent.META_MASK) && keyCode == KeyEvent.VK_V
                                && (nameTextField.getText().length() + pastedStringLength - selectedLength) > DISPLAY_NAME_MAX_SIZE) {
                            java.awt.Toolkit.getDefaultToolkit().beep();
                            event.consume();
                        }
                    }

                    @Override
                    public void keyReleased(KeyEvent event) {
                        // Checked on release so the text already includes the key's effect;
                        // trimming means a name of only spaces counts as empty.
                        String currentString = ((JTextField) event.getSource()).getText().trim();
                        if (propertiesForm != null) {
                            //  make sure OK button not enabled if string contains only spaces
                            propertiesForm.enableOkButton(currentString.length() > 0);
                        }
                    }
                });
    }

    /**
     * returns the trimmed text content of the system clipboard, or an empty string
     */
    public static String getClipboard() {
        // Passing null as the requestor is allowed by the clipboard API; the result may itself be
        // null, which the next check handles.
        Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        try {
            // Returns an empty string when there is no content, the content has no string flavor,
            // or reading it throws; a failure is only logged at info level.
            if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String data = (String) t.getTransferData(DataFlavor.stringFlavor);

                return data.trim();
            }
        } catch (Exception e) {
            logger.info("Unable to retrieve clipboard string: " + e.toString());
        }
        return "";
    }

    /**
     * set display label text of device properties
     */
    private void setText() {
        // Swing widgets must be touched on the event thread. When called from elsewhere, such as
        // discoveryFinished, the same method is re-posted with invokeLater and the current call
        // returns without changes.
        if (SwingUtilities.isEventDispatchThread() == true) {

            // set device configuration data
            nameTextField.setText(device.getDisplayName());
            manufacturer.setText(device.getManufacturer());
            model.setText(device.getDeviceType().toString());
            interfaceType.setText(device.getConnectionType().toString());
            // The device URL is passed through HTMLStringFormatter with a width of 50 before
            // display in the address label.
            address.setText(new HTMLStringFormatter(device.getDeviceUrl()).getWrappedHTMLString(50));
            
            
            firmware.setText(Utilities.formatInputDeviceFirmwareString(device.getFirmware()));
            
            // The hub label and value are set only when a non-blank hub firmware string is found;
            // otherwise the row keeps the empty text it was created with.
            String hubFirmwareString = getHubFirmware();
						if (!hubFirmwareString.trim().equalsIgnoreCase("")) {
							hubFirmwareLabel.setText("Hub " + DmResourceBundle.getString("FIRMWARE_LABEL"));
			    		hubFirmware.setText(Utilities.formatInputDeviceFirmwareString(hubFirmwareString));
						}
			    
						// The RFCOM row follows the same rule: it is filled only for a non-blank
						// version, which getRfComFirmware returns just for USB dual whiteboards.
						String rfComFirmwareString = getRfComFirmware();
			if (!rfComFirmwareString.trim().equalsIgnoreCase("")) {
	    		rfcomFirmwareLabel.setText("RFCOM " + DmResourceBundle.getString("FIRMWARE_LABEL"));
	    		rfcomFirmware.setText(Utilities.formatInputDeviceFirmwareString(rfComFirmwareString));
	    		}
            // Only pointer devices supply an inactivity time and a size string. For other devices
            // physicalSize stays blank, which later makes disableFields hide its row.
            if (device instanceof IPointerDevice) {
                // set inactivity
                inactivityTimerSlider.setValue(((IPointerDevice) device).getInactivityTime());
                // set screen/device size
                physicalSize.setText(((IPointerDevice) device).getDeviceSizeDisplayString());   
            }

            // set labels names
            nameLabel.setText(DmResourceBundle.getString("NAME_LABEL"));
            manufacturerLabel.setText(DmResourceBundle.getString("MANUFASCTURER_LABEL"));
            modelLabel.setText(DmResourceBundle.getString("MODEL_LABEL"));
            interfaceTypeLabel.setText(DmResourceBundle.getString("INTERFACE_LABEL"));
            addressLabel.setText(DmResourceBundle.getString("ADDRESS_LABEL"));
            physicalSizeLabel.setText(DmResourceBundle.getString("PHYSICAL_SIZE_LABEL"));
            firmwareLabel.setText(DmResourceBundle.getString("FIRMWARE_LABEL"));
            inactivityLabel.setText(DmResourceBundle.getString("INACTIVITY_TIMER_LABEL"));
            batteryStatusLabel.setText(DmResourceBundle.getString("BATTERY_STATUS_LABEL"));
            
            // Unique ID handling only applies to dual whiteboards on USB, whose device IO is cast
            // to USBRFCommDeviceIO. The generate button is shown only when the stored ID fails
            // isValidUniqueId.
            if (device.getDeviceType().isDualWhiteboard() && device.getConnection().getConnectionType().isUSB()) {
            	usbUniqueIdLabel.setText(DmResourceBundle.getString("UNIQUE_ID"));
            	String uId = ((USBRFCommDeviceIO)device.getDeviceIO()).getUniqueID();
            	usbUniqueId.setText(uId);
            	if (!((USBRFCommDeviceIO)device.getDeviceIO()).isValidUniqueId(uId)) {
            		createUniqueIdBtn.setVisible(true);
            		createUniqueIdBtn.setText(DmResourceBundle.getString("GENERATE_UNIQUE_ID"));
            	} else {
            		createUniqueIdBtn.setVisible(false);
            	}
            }
            
        } else {
            SwingUtilities.invokeLater(
                    new Runnable() {

                        public void run() {
                            setText();
                        }
                    });
        }
    }
    
    /**
     * Looks up the RF hub that the device is connected through, and formats the hub input device's
     * firmware. It returns an empty string when no hub is found or when the lookup throws, so
     * setText can treat blank as "no hub".
     */
    private String getHubFirmware() {
    		String hubFirmware = "";
    		try {
					RFCommHub rfCommHub = DeviceDiscoveryService.getInstance().findRfHubFromConnectedDevice(device);
					
					if (rfCommHub != null) {
						hubFirmware = Utilities.formatInputDeviceFirmwareString(rfCommHub.getInputDevice().getFirmware());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		return hubFirmware;
    }
    
    /**
     * Gives the formatted RFCOM version for USB dual whiteboards and an empty string for every
     * other device or on any exception.
     */
    private String getRfComFirmware() {
    		String rfComFirmware = "";
    		try {
					if (device.getDeviceType().isDualWhiteboard() && device.getConnection().getConnectionType().isUSB()) {
	            rfComFirmware = Utilities.formatInputDeviceFirmwareString(((USBRFCommDeviceIO)device.getDeviceIO()).getDbRfComVersion());
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		return rfComFirmware;
    }

    /**
     * set all Jlabel font to current locale, displayFont is type of UIResource
     */
    private void setFont() {
        // The font is derived from nameLabel's current size and style, so this must run after
        // initComponents. Value labels other than usbUniqueId keep their default font.
        FontUIResource displayFont = DmResourceBundle.getLocaleBasedFontUIResource(nameLabel.getFont().getSize(), nameLabel.getFont().getStyle());
        nameLabel.setFont(displayFont);
        manufacturerLabel.setFont(displayFont);
        modelLabel.setFont(displayFont);
        interfaceTypeLabel.setFont(displayFont);
        addressLabel.setFont(displayFont);
        physicalSizeLabel.setFont(displayFont);
        firmwareLabel.setFont(displayFont);
        inactivityLabel.setFont(displayFont);
        batteryStatusLabel.setFont(displayFont);
        usbUniqueIdLabel.setFont(displayFont);
        usbUniqueId.setFont(displayFont);
    }

    /**
     * hides the fields on this panel that do not apply to the device;
     * must be called after initComponents()
     */
    private void disableFields() {
        // -1 stands for "no battery status" for devices that are not pointer devices. Any negative
        // status reported by a pointer device is treated the same way.
        int batteryStatus = -1;
        if (device instanceof IPointerDevice) {
            batteryStatus = ((IPointerDevice) device).getBatteryStatus();
        }

        if (batteryStatus >= 0) {
            batteryStatusProgressBar.setValue(batteryStatus);
            setVisibleBatteryStatus(true);
        } else {
            setVisibleBatteryStatus(false);
        }

        // inactivity timer is only shown for bluetooth devices reporting a battery status
        if (device.getConnectionType().isBluetooth() && batteryStatus >= 0) {
            setVisibleInactivityTimer(true);
        } else {
            setVisibleInactivityTimer(false);
        }

        // physical size field for the pointing device
        if (physicalSize.getText().trim().equalsIgnoreCase("")) {
            setVisiblePhysicalSizeLabel(false);
        }

        // CPSIR, old CPSIR and touch panels do not show the firmware label
        if ((device.getDeviceType().isCPSIR() || device.getDeviceType().isOldCPSIR()) || device.getDeviceType().isTouchPanel()) {
        	firmwareLabel.setVisible(false);
        }

        // unique id is only shown for dual whiteboards connected over USB
        if (!device.getDeviceType().isDualWhiteboard() || !device.getConnectionType().isUSB()) {
            usbUniqueIdLabel.setVisible(false);
            usbUniqueId.setVisible(false);
            createUniqueIdBtn.setVisible(false);
        }

    }

    /**
     * visible/invisible functions for fields on this panel
     */
    private void setVisibleBatteryStatus(boolean visible) {
        batteryStatusLabel.setVisible(visible);
        batteryStatusProgressBar.setVisible(visible);
    }

    private void setVisibleInactivityTimer(boolean visible) {
        inactivityLabel.setVisible(visible);
        inactivityTimerValueLabel.setVisible(visible);
        inactivityTimerSlider.setVisible(visible);
    }

    private void setVisiblePhysicalSizeLabel(boolean visible) {
        physicalSizeLabel.setVisible(visible);
        physicalSize.setVisible(visible);
    }

    /**
     * The slider value is multiplied by 20 before formatting, so the readout moves in steps of 20
     * while the stored value stays raw. Example: slider 4 gives 80, shown as 1 hours 20 minutes;
     * the range 1 to 120 covers 20 up to 2400, that is 40 hours 0 minutes.
     */
    private void inactivityTimerSliderStateChanged() {
    	String inactivityTimerValueString = getPadInactivityTimerString(inactivityTimerSlider.getValue() * 20);
        inactivityTimerValueLabel.setText(inactivityTimerValueString);
       inactivityTimerSlider.setToolTipText(DmResourceBundle.getString("INACTIVITY_TIMER_TOOLTIP") + " " + inactivityTimerValueString);
    }
    
    /**
     * Splits a count into whole hours and remaining minutes using 60. Example: 130 gives 2 hours
     * and 10 minutes, joined with the localized hour and minute labels.
     */
    private String getPadInactivityTimerString(int max) {
    	int hours = max / 60;
        int minutes = max % 60;
        
        return hours + " " + DmResourceBundle.getString("HOURS_LABEL") + " " + minutes + " " + DmResourceBundle.getString("MINUTES_LABEL");
    }

    /**
     * Returns the name exactly as typed, without trimming, and that is what saveProperties stores.
     */
    public String getDisplayDeviceName() {
        return nameTextField.getText();
    }
    
    /**
     * Returns the raw slider position, not the value times 20 shown in the label, matching what
     * setText loaded from the device.
     */
    public int getInactivityTime() {
        return inactivityTimerSlider.getValue();
    }
    
    /**
     * -1 means there is no RF panel; saveProperties treats it as "do not change the base channel".
     */
    public int getBaseChannel() {
    	int baseChannel = -1;
    	if (cpsRfGeneralPanel != null) {
    		baseChannel = cpsRfGeneralPanel.getBaseChannel();
    	}
    	return baseChannel;
    }
    
    /**
     * Falls back to 3 when there is no RF panel. saveProperties does not use this getter and reads
     * the panel directly instead.
     */
    public int getPowerLevel() {
    	int powerLevel = 3;
    	if (cpsRfGeneralPanel != null) {
    		powerLevel = cpsRfGeneralPanel.getPowerLevel();
    	}
    	return powerLevel;
    }
    
    @Override
    public void saveProperties() {
        // The name is always saved. After that, pointer devices get the inactivity time, and every
        // other device is handled as an ISrsDevice.
        device.setDisplayName(getDisplayDeviceName());
        if (device instanceof IPointerDevice) {
            ((IPointerDevice)device).setInactivityTime(getInactivityTime());
        } else {
        	ISrsDevice srsDevice = (ISrsDevice)device;
        	
        	int baseChannel = getBaseChannel();
        	// Base channel is written only when the RF panel supplied a non-negative value.
        	if (baseChannel > -1) {
        		srsDevice.getConfiguration().setBaseChannel(baseChannel);
        	}
        	if (cpsRfGeneralPanel != null) {
	        	int powerLevel = cpsRfGeneralPanel.getPowerLevel();
	        	// Power level is written only when positive, so a value of 0 or below from the
	        	// panel leaves the device setting unchanged.
	        	if (powerLevel > 0) {
	        		srsDevice.getConfiguration().setPowerLevel(powerLevel);
	        	}
        	}
        }
    }

	public void discoveryFinished() {
		// The hub firmware row depends on which devices are connected, so the labels are rebuilt
		// once discovery completes; setText moves the work onto the event thread.
		setText();
		
	}

	public void discoveryStarted() {
	}

	/**
	 * Checks the same USB dual whiteboard condition as setText. It regenerates the ID through the
	 * device IO and then reads it back to refresh the label.
	 */
	private void createUniqueIdBtnActionPerformed() {
		if (device.getDeviceType().isDualWhiteboard() && device.getConnection().getConnectionType().isUSB()) {
			((RFCommDeviceIO)device.getDeviceIO()).generateUniqueId();
			usbUniqueId.setText(((USBRFCommDeviceIO)device.getDeviceIO()).getUniqueID());
		}
		
	}

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {
		javax.swing.JPanel jPanel2 = new javax.swing.JPanel();
		nameLabel = new javax.swing.JLabel();
		nameTextField = new javax.swing.JTextField();
		manufacturerLabel = new javax.swing.JLabel();
		manufacturer = new javax.swing.JLabel();
		modelLabel = new javax.swing.JLabel();
		model = new javax.swing.JLabel();
		interfaceTypeLabel = new javax.swing.JLabel();
		interfaceType =  new javax.swing.JLabel();
		addressLabel = new javax.swing.JLabel();
		address =  new javax.swing.JLabel();
		physicalSizeLabel = new javax.swing.JLabel();
		physicalSize =  new javax.swing.JLabel();
		firmwareLabel = new javax.swing.JLabel();
		firmware =  new javax.swing.JLabel();
		hubFirmwareLabel = new javax.swing.JLabel();
		hubFirmware =  new javax.swing.JLabel();
		rfcomFirmwareLabel = new javax.swing.JLabel();
		rfcomFirmware =  new javax.swing.JLabel();
		usbUniqueIdLabel =  new javax.swing.JLabel();
		usbUniqueId =  new javax.swing.JLabel();
		createUniqueIdBtn =  new javax.swing.JButton();
		inactivityLabel =  new javax.swing.JLabel();
		inactivityTimerSlider =  new javax.swing.JSlider();
		inactivityTimerValueLabel =  new javax.swing.JLabel();
		batteryStatusLabel =  new javax.swing.JLabel();
		batteryStatusProgressBar =  new javax.swing.JProgressBar();
		customPanel = new javax.swing.JPanel();

		com.jgoodies.forms.layout.CellConstraints cc = new com.jgoodies.forms.layout.CellConstraints();

		// The outer panel has one growing cell that holds jPanel2.
		setLayout(new com.jgoodies.forms.layout.FormLayout(
				"default:grow", // columns
				"fill:default:grow")); // rows

		// Columns: 3 holds right-aligned captions, 7 holds values, 9 is the growing column used
		// for the unique-ID button, and 1 to 11 is the full width. Rows 3 to 19 hold the first
		// nine fields with 6dlu spacers between them. Then come row 21 for the unique ID, 22 for
		// the inactivity slider, 23 for its readout, 25 for battery status and 27 for the custom
		// panel.
		jPanel2.setLayout(new com.jgoodies.forms.layout.FormLayout(
				"10dlu, $lcgap, right:default, 2*($lcgap, default), $lcgap, default:grow, $lcgap, default", // columns
				"10dlu, $lgap, 9*(fill:default, 6dlu), 2*(fill:default), default, fill:9dlu, fill:default, $lgap, default")); // rows

		jPanel2.add(nameLabel, cc.xy(3, 3));
		
		jPanel2.add(nameTextField, cc.xy(7, 3));

		jPanel2.add(manufacturerLabel, cc.xy(3, 5));
		jPanel2.add(manufacturer, cc.xy(7, 5));

		jPanel2.add(modelLabel, cc.xy(3, 7));
		jPanel2.add(model, cc.xy(7, 7));

		jPanel2.add(interfaceTypeLabel, cc.xy(3, 9));
		jPanel2.add(interfaceType, cc.xy(7, 9));

		jPanel2.add(addressLabel, cc.xy(3, 11));

		address.setBorder(null);
		jPanel2.add(address, cc.xy(7, 11));

		jPanel2.add(physicalSizeLabel, cc.xy(3, 13));
		jPanel2.add(physicalSize, cc.xy(7, 13));

		jPanel2.add(firmwareLabel, cc.xy(3, 15));
		jPanel2.add(firmware, cc.xy(7, 15));

		jPanel2.add(hubFirmwareLabel, cc.xy(3, 17));
		jPanel2.add(hubFirmware, cc.xy(7, 17));
		
		jPanel2.add(rfcomFirmwareLabel, cc.xy(3, 19));
		jPanel2.add(rfcomFirmware, cc.xy(7, 19));
		
		jPanel2.add(usbUniqueIdLabel, cc.xy(3, 21));
		jPanel2.add(usbUniqueId, cc.xy(7, 21));
		// Placeholder caption; setText replaces it with the localized text when the button is
		// shown.
		createUniqueIdBtn.setText("Create Unique Id");
		createUniqueIdBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				createUniqueIdBtnActionPerformed();
			}
		});
		jPanel2.add(createUniqueIdBtn, cc.xy(9, 21));
		jPanel2.add(inactivityLabel, cc.xy(3, 22));

		// The slider range is 1 to 120 raw steps, which the readout turns into 20 to 2400 through
		// the multiply by 20.
		inactivityTimerSlider.setMaximum(120);
		inactivityTimerSlider.setMinimum(1);
		inactivityTimerSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				inactivityTimerSliderStateChanged();
			}
		});

		jPanel2.add(inactivityTimerSlider, cc.xy(7, 22));

		inactivityTimerValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jPanel2.add(inactivityTimerValueLabel, cc.xy(7, 23));

		jPanel2.add(batteryStatusLabel, cc.xy(3, 25));

		jPanel2.add(batteryStatusProgressBar, cc.xy(7, 25));
		
		customPanel.setLayout(new BorderLayout());
		// Spans all eleven columns of the last row so the RF panel gets the full width.
		jPanel2.add(customPanel, cc.xywh(1, 27, 11, 1));

		add(jPanel2, cc.xy(1, 1));

	}
	// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel address;
    private javax.swing.JLabel addressLabel;
    private javax.swing.JLabel batteryStatusLabel;
    private javax.swing.JProgressBar batteryStatusProgressBar;
    private javax.swing.JButton createUniqueIdBtn;
    private javax.swing.JLabel firmware;
    private javax.swing.JLabel firmwareLabel;
    private javax.swing.JLabel hubFirmware;
    private javax.swing.JLabel hubFirmwareLabel;
    private javax.swing.JLabel rfcomFirmware;
    private javax.swing.JLabel rfcomFirmwareLabel;
    private javax.swing.JLabel interfaceType;
    private javax.swing.JLabel interfaceTypeLabel;
    private javax.swing.JLabel inactivityLabel;
    private javax.swing.JSlider inactivityTimerSlider;
    private javax.swing.JLabel inactivityTimerValueLabel;
    private javax.swing.JLabel manufacturer;
    private javax.swing.JLabel manufacturerLabel;
    private javax.swing.JLabel model;
    private javax.swing.JLabel modelLabel;
    private javax.swing.JLabel physicalSize;
    private javax.swing.JLabel physicalSizeLabel;
    private javax.swing.JLabel usbUniqueId;
    private javax.swing.JLabel usbUniqueIdLabel;
    /* Device name */
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;
	private JPanel customPanel;
    // End of variables declaration//GEN-END:variables
}
