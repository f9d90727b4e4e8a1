package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Message used to end the class on the remote student devices.
 */
@Root(name = "end-class", strict = false)
public class EndClassMessage extends ClientMessage {
}
