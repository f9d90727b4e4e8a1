package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * A request with no payload; only the root name carries meaning.
 */
@Root(name = "request-responses", strict = false)
public class RequestResponsesMessage extends ClientMessage {

    public RequestResponsesMessage() {
        // Default constructor required for XML serialization
    }
}
