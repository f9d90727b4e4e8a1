/*
 * Checks, in order, that the named service exists and that it is active, and answers each case
 * with its own ConfirmSubscriptionMessage.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.ConfirmSubscriptionMessage;
import zalritia.dm.deviceapi.xml.ConfirmType;

/**
 * Subscribes the client to the service the message names and tells it the outcome.
 */
public class SubscribeMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		int id = message.getServiceID();
		// A null service means no service matched the id, so existence is checked before isActive
		// is called on it.
		if (service == null) {
			serviceClient.sendMessageToClient(new ConfirmSubscriptionMessage(ConfirmType.NO_SUCH_DEVICE, "Device with id: " + id + " does not exist"));
		} else if (!service.isActive()) {
			serviceClient.sendMessageToClient(new ConfirmSubscriptionMessage(ConfirmType.DEVICE_UNAVAILABLE, "Device with id: " + id + " is unavailable for subscriptions."));
		} else {
			// The client is subscribed before CONFIRM is sent, so it is already registered when
			// the confirmation arrives.
			service.subscribe(serviceClient);
			serviceClient.sendMessageToClient(new ConfirmSubscriptionMessage(ConfirmType.CONFIRM));
		}
	}
}
