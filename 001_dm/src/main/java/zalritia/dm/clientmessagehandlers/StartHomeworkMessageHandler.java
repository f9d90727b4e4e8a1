/*
 * Starts homework with the message's question count; the client hears OK only if the service
 * reports success.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.StartHomeworkMessage;

public class StartHomeworkMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		StartHomeworkMessage msg = (StartHomeworkMessage) message;
		reply(getSrsService().startHomework(msg.getNumQuestions()));
	}
}
