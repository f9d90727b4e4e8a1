/*
 * Forwards the response-event feedback carried by a ResponseEventFeedbackMessage to
 * MobiReportSessionManager and acknowledges with OK_RESPONSE.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.ResponseEventFeedback;
import zalritia.dm.deviceapi.xml.messages.ResponseEventFeedbackMessage;
import zalritia.dm.mobireports.MobiReportSessionManager;

public class ResponseEventFeedbackMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		// Any other message, or none, makes execute do nothing and send no reply.
		if(message instanceof ResponseEventFeedbackMessage){
			ResponseEventFeedback responseEventFeedback = 
				((ResponseEventFeedbackMessage) message).getFeedback();
			
			MobiReportSessionManager.getInstance().processResponseEventFeedback(responseEventFeedback);
			serviceClient.sendMessageToClient(OK_RESPONSE);
		}
	}
}
