package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "restartDm", strict = false)
public class RestartDmMessage extends ClientMessage {

    /**
     * A message with no payload; the root element name alone identifies it.
     */
    public RestartDmMessage() {
        // Default constructor required for XML serialization
    }

}
