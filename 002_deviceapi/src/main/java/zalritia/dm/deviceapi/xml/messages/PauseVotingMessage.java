/*
 * Empty message type that Simple XML names a pause-voting element.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root (name = "pause-voting", strict = false)
public class PauseVotingMessage extends ClientMessage{

}
