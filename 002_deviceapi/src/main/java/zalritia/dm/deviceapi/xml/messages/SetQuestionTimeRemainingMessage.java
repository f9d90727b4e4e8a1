/*
 * Message set-question-time-remaining carrying one optional double attribute; when that attribute
 * is absent on reading, timeRemaining keeps its default of 0.0.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "set-question-time-remaining", strict = false)
public class SetQuestionTimeRemainingMessage extends ClientMessage {

	@Attribute(name = "timeRemaining", required = false)
	private double timeRemaining;
	
	public SetQuestionTimeRemainingMessage() {
		// Default constructor required for XML serialization
	}

	public double getTimeRemaining() {
		return timeRemaining;
	}

	public void setTimeRemaining(double timeRemaining) {
		this.timeRemaining = timeRemaining;
	}
}
