package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Resets the dirty report flag
 */
@Root(name = "reset-dirty", strict = false)
public class ResetDirtyReportMessage extends ClientMessage {

	/**
	 * A message with no payload; the root element name alone identifies it.
	 */
	public ResetDirtyReportMessage() {
		// Default constructor required for XML serialization
	}
}
