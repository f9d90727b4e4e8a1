/*
 * Replies with a ServiceListMessage built from the handler's service list, which must be set
 * before execute.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.ServiceListMessage;

public class RequestServiceListMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		serviceClient.sendMessageToClient(new ServiceListMessage(serviceList));
	}
}
