package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * A request with no payload; the root name alone identifies it.
 */
@Root(name = "request-joins", strict = false)
public class RequestJoinsMessage extends ClientMessage {

    public RequestJoinsMessage() {
        // Default constructor required for XML serialization
    }

}
