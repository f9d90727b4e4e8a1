/*
 * Sets the title of the message's page, then replies OK without checking any outcome, unlike
 * handlers that use reply.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.ChangeTitleMessage;

public class ChangeTitleMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		ChangeTitleMessage msg = (ChangeTitleMessage) message;
		getSrsService().changeTitle(msg.getPage(), msg.getTitle());
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
