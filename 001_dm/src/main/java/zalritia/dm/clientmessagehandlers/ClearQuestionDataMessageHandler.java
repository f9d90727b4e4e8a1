/*
 * Handles a request to clear the stored data for one question: setClientMessage accepts only a
 * ClearQuestionDataMessage and caches its question number, and execute then asks
 * MobiReportSessionManager to clear that question.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.ClearQuestionDataMessage;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.mobireports.MobiReportSessionManager;

public class ClearQuestionDataMessageHandler extends SrsMessageHandler {

	private int questionNumber;

	@Override
	public void setClientMessage(IClientMessage message) {
		logger.info("Creating ClearQuestionDataMessage...");
		if (message instanceof ClearQuestionDataMessage) {
			this.message = message;
			questionNumber = ((ClearQuestionDataMessage)message).getQuestionNumber();
		} else {
			throw new IllegalArgumentException(
					"Cannot create ClearQuestionDataMessageHandler with non-ClearQuestionDataMessage");
		}
	}

	@Override
	public void execute() {
		// execute needs setClientMessage to have run first, otherwise it throws
		// IllegalStateException.
		if (message != null) {
			if(MobiReportSessionManager.getInstance().clearQuestionData(questionNumber)){
				// OK is sent only when clearing reports success; on false the client gets no reply
				// at all.
				serviceClient.sendMessageToClient(OK_RESPONSE);
			}
		} else {
			throw new IllegalStateException(
					"message was null while attempting to execute a ClearQuestionDataMessage");
		}
	}

}
