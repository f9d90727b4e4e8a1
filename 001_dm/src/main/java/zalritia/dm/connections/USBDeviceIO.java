/*
 * Wraps a native USB handle as a device source. initializeDevice reads the maximum coordinates
 * from the native layer and builds a size string. getMessage reads one raw report, passes it to
 * the parser set through setDeviceMessageParser, and stamps the stored maximums on the result, so
 * messages carry zero maximums until initializeDevice has run. Firmware version and size string
 * are optional simpleframework XML elements, and beep writes a short command through one of two
 * native paths chosen by operating system.
 */
package zalritia.dm.connections;

import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.xml.OSdetection;

import java.io.IOException;

import org.simpleframework.xml.Element;

public class USBDeviceIO extends NativeDeviceIO {
    /**
     * getMessage returns null for as long as no parser has been set.
     */
    private IDeviceMessageParser messageParser;
    /**
     * Both maximums stay zero from the constructor until initializeDevice reads them.
     */
    private int maxX;
    private int maxY;
    @Element(required=false)
    private String firmWareVersion = "";
    /**
     * Set true only when setDeviceSizeDisplayString saw both maximums above zero.
     */
    protected boolean isConfigured = false;
    @Element(required=false)
    private String deviceSizeDisplayString;
    private boolean performingFirmwareUpdate;
    
    
    private USBDeviceIO(){
        // Default constructor to support XML deserialization
    }
    
    /**
     * Constructor to force requirement of a native instance handle
     * @param nativeInstanceHandle native instance handle
     */
    public USBDeviceIO(long nativeInstanceHandle, String firmWareVersion){
        super(nativeInstanceHandle);
        // A null version keeps the empty default.
        if (firmWareVersion != null) {
        	this.firmWareVersion = firmWareVersion;
        }
        this.maxX = 0;
        this.maxY = 0;
    }
    
    public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

    @Override
	public DeviceMessage getMessage() {
		DeviceMessage newMessage = null;
		byte[] readBytes;
		// A zero handle skips the read and returns null.
		if (nativeInstanceHandle != 0) {
			readBytes = safelyReadNativeUsbState(this.nativeInstanceHandle);
			if (messageParser == null || readBytes == null
					|| readBytes.length <= 0) {
				return null; // Return a null since we can not parse what we get
			}
			// Only the single-message parser entry is used here, so each read yields at most one
			// message.
			newMessage = messageParser.parseMessage(readBytes);
			if (newMessage != null) {
				// Parsers leave maximums unset, so each message gets this device's values.
				newMessage.setMaxX(this.maxX);
				newMessage.setMaxY(this.maxY);
			}
		}
		return newMessage;
	}
    
	/**
	 * Being protected, this native read can be overridden to supply bytes without hardware.
	 */
	protected byte[] safelyReadNativeUsbState(long nativeInstanceHandle){
	   return NativeUSB.readNativeUsbState(nativeInstanceHandle);
	}  
	
    public void setDeviceMessageParser(IDeviceMessageParser messageParser){
        this.messageParser = messageParser;
    }
    
    public String getSerialNumber() {
        return "-1";
    }

    @Override
    public void sendMessage(byte[] outMsg) {
    }
    
    public boolean hasInput(){
        return true;
    }
    
    public int getMaxX() {
        return this.maxX;
    }
    
    public int getMaxY() {
        return this.maxY;
    }

    public boolean activateAbsoluteMode() {
        return false;
    }
    
	public boolean activateMouseMode(boolean activate) {
        return false;
    }
	
	public boolean isMouseModeDevice() {
        return false;
    }

    public void initializeDevice() throws IOException {
        // Has to run before getMessage, the size string or isConfigured give meaningful results.
        this.maxX = NativeUSB.readMaxX(nativeInstanceHandle);
        this.maxY = NativeUSB.readMaxY(nativeInstanceHandle);
        this.setDeviceSizeDisplayString();
    }
    
    public boolean isConfigured() {
        return this.isConfigured;
    }

    private void setDeviceSizeDisplayString() {
        if (this.maxX > 0 && this.maxY > 0) {
            // Integer division truncates: maxX 32767 with resolution 2540 gives 12 inches, and
            // centimeters are then 12 * 2.54, so the lost fraction carries over.
            int resolution = this.getDeviceType().getResolution();
            int widthInInches = this.maxX/resolution;
            int heightInInches = this.maxY/resolution;
            String centimeters = (widthInInches * 2.54) + "x" + (heightInInches * 2.54) + "(cm)";
            String inches = widthInInches + "x" + heightInInches +"(in)";
            this.setDeviceSizeDisplayString(inches + ", "+centimeters);
            isConfigured = true;
        } else {
            // A zero maximum leaves the size string as it was and sets isConfigured to false.
            isConfigured = false;
        }
    }
    
    public void setDeviceSizeDisplayString(String dsds) {
        this.deviceSizeDisplayString = dsds;
    }
    
    @Override
    public String getDeviceSizeDisplayString(){
        return this.deviceSizeDisplayString;
    }
    
    @Override
    public void beep() {
		// Eight command chars: the first three are set below and the other five stay zero.
		char[] cmd = new char[8];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = 0x00;
		}
		cmd[0] = 0x01;
		cmd[1] = (char) 'T';
		cmd[2] = (char) '1';
		// Windows sends through writeCommand; other systems use a control transfer.
		if (OSdetection.isWindowsOS()) {
			NativeUSB.writeCommand(this.nativeInstanceHandle, cmd);
		} else {
			NativeUSB.writeToControlTransfer(this.nativeInstanceHandle, cmd);
		}
    }
   
    @Override
	public String getFirmWareVersion() {
		// Returns "N/A" when no version was given or deserialized.
		if (!this.firmWareVersion.equals("")) {
			return this.firmWareVersion;
		}
		return "N/A";
	}
}
