package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * A request with no payload, identified only by its root element name.
 */
@Root(name = "request-servicelist", strict = false)
public class RequestServiceListMessage extends ClientMessage {
	
	public RequestServiceListMessage() {
		// Default constructor required for XML serialization
	}
}
