package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * A request with no payload; only the root name identifies it.
 */
@Root(name = "request-capabilities", strict = false)
public class RequestCapabilitiesMessage extends ClientMessage {

    public RequestCapabilitiesMessage() {
        // Default constructor required for XML serialization
    }

}
