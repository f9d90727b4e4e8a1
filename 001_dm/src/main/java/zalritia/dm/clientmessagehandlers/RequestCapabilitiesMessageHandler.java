/*
 * Answers a capabilities request by building an ISrsCapabilities from the shared
 * InputDeviceListModel and sending it serialized through DMSerializer.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.connections.http.HttpClient;
import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.deviceapi.xml.IDMSerializer;
import zalritia.dm.deviceapi.xml.ISrsCapabilities;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.deviceapi.xml.messages.OutputSteamMessage;
import zalritia.dm.receivers.SrsCapabilitiesFactory;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.ByteArrayOutputStream;

public class RequestCapabilitiesMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		// Capabilities are only sent over an HttpClient with a service list present; in every
		// other case the request is logged as severe and left unanswered.
		if (serviceClient == null || serviceList == null
				|| !(serviceClient instanceof HttpClient)) {
			logger.severe("IServiceClient or IServiceList object was null.");
		} else {
			ISrsCapabilities caps = SrsCapabilitiesFactory
			.getCapabilities(InputDeviceListModel.getInstance());
			serviceClient
					.sendMessageToClient(getObjectBytes(caps));
		}
	}

	/**
	 * Serializes the capabilities into an in-memory buffer and wraps that buffer as an
	 * OutputSteamMessage so it can be sent like any other client message.
	 */
	private IClientMessage getObjectBytes(Object caps) {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		IDMSerializer serializer = new DMSerializer();
		buff.reset();
		serializer.serialize(buff, caps);
		return new OutputSteamMessage(buff);
	}

}
