package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Message used to end voting.
 */
@Root(name = "end-voting", strict = false)
public class EndVotingMessage extends ClientMessage {
}
