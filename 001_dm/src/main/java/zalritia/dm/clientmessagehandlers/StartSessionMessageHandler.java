/*
 * Starts voting on the message's tests; the handler replies OK on success and otherwise only logs
 * a warning.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.StartSessionMessage;

public class StartSessionMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		StartSessionMessage msg = (StartSessionMessage) message;
		reply(getSrsService().startVoting(msg.getTests()));
	}
}
