package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.DeviceDataMessage;

/**
 * Passes the client's data on to the service the message names.
 */
public class DeviceDataMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		DeviceDataMessage msg = (DeviceDataMessage) message;
		// With no target service or with invalid data, nothing is sent and the client gets no
		// reply.
		if (service != null && msg.isValid()) {
			service.sendMessageToService(msg.getData());
		} else {
			logger.warning("Device data not delivered to service " + msg.getServiceID());
		}
	}
}
