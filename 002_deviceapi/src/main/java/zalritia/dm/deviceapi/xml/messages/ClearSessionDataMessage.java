package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Message used to clear the poll or polls.
 */
@Root(name = "clear-session-data", strict = false)
public class ClearSessionDataMessage extends ClientMessage {
}
