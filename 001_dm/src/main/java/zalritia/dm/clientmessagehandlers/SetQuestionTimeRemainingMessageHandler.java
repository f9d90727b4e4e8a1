/*
 * Passes the message's remaining time to the session service, then replies OK without checking an
 * outcome, because setQuestionTimeRemaining is not routed through reply.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.SetQuestionTimeRemainingMessage;

public class SetQuestionTimeRemainingMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		SetQuestionTimeRemainingMessage msg = (SetQuestionTimeRemainingMessage) message;
		getSrsService().setQuestionTimeRemaining(msg.getTimeRemaining());
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
