/*
 * Lists the ways a device can connect and gives each a display name through toString. Each
 * is-method tests whether this constant is one particular kind. Every display name is a fixed
 * string except UNKNOWN's, which comes from the localized resource bundle.
 */
package zalritia.dm.types;

import zalritia.dm.ui.languages.DmResourceBundle;

/**
 * Kinds of connection a device can use; toString gives the display name.
 */
public enum ConnectionType {
    USB("USB"), 
    BLUETOOTH("Bluetooth"), 
    SERIAL("Serial"), 
    SIMULATED("Simulated Device"), 
    RF("RF"), 
    RESPONSE_IO("ResponseIO"),
    TURNING_SDK("Turning SDK"),
    HTTP_SERVER("Http Server"),
    WORKSPACE("WorkSpace"),
    TOUCHPANEL_API("TouchView API"),
    /**
     * The bundle lookup runs once, when the enum class is initialized, so a later change of
     * language does not change this stored name.
     */
    UNKNOWN(DmResourceBundle.getString("UNKNOWN"));

    private final String name;

    private ConnectionType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
    
    public boolean isUSB(){
    	return this.equals(USB);
    }
    
    public boolean isBluetooth(){
    	return this.equals(BLUETOOTH);
    }
    
    public boolean isSerial(){
    	return this.equals(SERIAL);
    }

    public boolean isSimulated(){
    	return this.equals(SIMULATED);
    }
    
    public boolean isRF() {
    	return this.equals(RF);
    }
    
    public boolean isResponseIO() {
    	return this.equals(RESPONSE_IO);
    }
    
    public boolean isTouchpanelAPI() {
    	return this.equals(TOUCHPANEL_API);
    }

    public boolean isWorkspace() {
    	return this.equals(WORKSPACE);
    }

    public boolean isTurningSDK() {
        return this.equals(TURNING_SDK);
    }

    public boolean isUnknown() {
    	return this.equals(UNKNOWN);
    }
}
