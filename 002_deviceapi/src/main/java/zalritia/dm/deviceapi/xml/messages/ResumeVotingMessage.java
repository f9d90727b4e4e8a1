package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "resume-voting", strict = false)
public class ResumeVotingMessage extends ClientMessage {

	/**
	 * A message with no payload; the root element name alone identifies it.
	 */
	public ResumeVotingMessage() {
		// Default constructor required for XML serialization
	}
}
