/*
 * Passes a question's feedback entries from a FeedbackEventMessage to MobiReportSessionManager and
 * acknowledges with OK_RESPONSE.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.FeedbackEventMessage;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.mobireports.MobiReportSessionManager;

import java.util.List;

public class FeedbackEventMessageHandler extends ClientMessageHandler {
	@Override
	public void setClientMessage(IClientMessage message) {
		logger.info("Creating FeedbackEventMessage...");
		// A null message fails this instanceof test and is rejected as well.
		if (message instanceof FeedbackEventMessage) {
			this.message = message;
		} else {
			throw new IllegalArgumentException(
					"Cannot create FeedbackEventMessage with feedback-event");
		}
	}

	@Override
	public void execute() {
		// When no FeedbackEventMessage is set, execute does nothing and sends no reply, rather
		// than throwing.
		if (message instanceof FeedbackEventMessage) {
			List feedbacks = ((FeedbackEventMessage) message)
					.getFeedbacks();
			int questionNumber = ((FeedbackEventMessage) message)
					.getQuestionNumber();
			// The feedback list is passed through untyped, exactly as the message returns it.
			MobiReportSessionManager.getInstance().processFeedbackEvent(questionNumber, feedbacks);
			serviceClient.sendMessageToClient(OK_RESPONSE);
		}
	}
}
