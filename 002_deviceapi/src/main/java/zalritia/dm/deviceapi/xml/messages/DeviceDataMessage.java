package zalritia.dm.deviceapi.xml.messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * This class represents a message from the mobikwik device
 */
@Root(name = "device-data", strict = false)
public class DeviceDataMessage extends ClientMessage {

    private static final Logger logger = Logger.getLogger(DeviceDataMessage.class.getName());
    /**
     * Required attribute: a message with null data cannot satisfy it when written or read.
     */
    @Attribute(name = "data")
    private byte[] data;

    /**
     * constructor of the class
     */
    public DeviceDataMessage() {
    }

    /**
     * constructor of the class
     * @param data represent the byte array coming from the device
     */
    public DeviceDataMessage(final byte[] data) {
        this.data = data;
    }

    /**
     * method to get device mobi data
     * @return byte array data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * sets the device data
     * @param data represent the byte array coming from the device
     */
    public void setData(final byte[] data) {
        this.data = data;
    }

    /**
     * checks whether the message carries data
     * @return boolean
     */
    public boolean isValid() {
        // Only null counts as invalid; an empty array is valid.
        final boolean result = (data != null);

        if (!result) {
            // The log text names a different message type but refers to this data check.
            logger.log(Level.INFO, "ServiceSubscription message was invalid, mobiData = null ");
        }
        return result;
    }
}
