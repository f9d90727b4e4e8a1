package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * strict = false lets deserialization skip unknown elements and attributes instead of failing.
 */
@Root(name = "confirm-subscription", strict = false)
public class ConfirmSubscriptionMessage extends ClientMessage {

    /**
     * Holds the numeric ConfirmType id rather than the enum, so the XML "type" attribute carries a
     * plain integer.
     */
    @Attribute(name = "type") private int confirmType;
    @Attribute private String message;

    /**
     * No-argument constructor needed by the Simple XML framework when it deserializes this
     * message.
     */
    public ConfirmSubscriptionMessage() {
    }

    /**
     * Constructor for ConfirmSubscriptionMessage with a custom message.
     *
     * @param type The ConfirmType of this confirmation.
     * @param message The message to be returned.
     */
    public ConfirmSubscriptionMessage(ConfirmType type, String message) {
        // A null type throws NullPointerException here.
        this.confirmType = type.getTypeID();
        this.message = message;
    }

    /**
     * Constructor for ConfirmSubscriptionMessage with the default
     * "Subscription successful" message.
     *
     * @param type The ConfirmType of this confirmation.
     */
    public ConfirmSubscriptionMessage(ConfirmType type) {
        this.confirmType = type.getTypeID();
        this.message = "Subscription successful";
    }

    @Override
    public String getXML() {
        return getSimpleXml(this);
    }

    @Override
    public byte[] getBytes() {
        // Uses the platform default charset, so the bytes depend on the JVM's encoding setting.
        return getXML().getBytes();
    }

    public int getConfirmTypeID() {
        return this.confirmType;
    }
}
