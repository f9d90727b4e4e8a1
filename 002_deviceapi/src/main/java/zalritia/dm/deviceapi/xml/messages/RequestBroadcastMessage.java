package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * A request with no payload; only the root name carries meaning.
 */
@Root(name = "request-broadcast", strict = false)
public class RequestBroadcastMessage extends ClientMessage {

    public RequestBroadcastMessage() {
        // Default constructor required for XML serialization
    }

}
