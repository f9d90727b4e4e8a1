package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Message used to end the homework on the remote student devices.
 */
@Root(name = "end-homework", strict = false)
public class EndHomeworkMessage extends ClientMessage {
}
