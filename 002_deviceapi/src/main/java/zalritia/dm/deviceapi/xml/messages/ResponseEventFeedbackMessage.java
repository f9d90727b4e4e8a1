/*
 * Client message wrapping one ResponseEventFeedback as an XML element; the private no-argument
 * constructor lets Simple create an instance when reading.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.deviceapi.xml.ResponseEventFeedback;

import org.simpleframework.xml.Element;

public class ResponseEventFeedbackMessage extends ClientMessage {

	
	/**
	 * Required by default in Simple, so reading XML that lacks this element fails.
	 */
	@Element
	private ResponseEventFeedback feedback;
	
	public ResponseEventFeedbackMessage(ResponseEventFeedback feedback) {
		setFeedback(feedback);
	}

	public void setFeedback(ResponseEventFeedback feedback) {
		this.feedback = feedback;
	}

	public ResponseEventFeedback getFeedback() {
		return feedback;
	}

	private ResponseEventFeedbackMessage() {
		//Need private constructor to deserialize
	}
}
