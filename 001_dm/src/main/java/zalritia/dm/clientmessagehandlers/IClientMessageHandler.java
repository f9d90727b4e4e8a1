package zalritia.dm.clientmessagehandlers;

import zalritia.dm.IService;
import zalritia.dm.IServiceClient;
import zalritia.dm.IServiceList;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;

/**
 * Carries out one kind of client message.
 */
public interface IClientMessageHandler {
	void setClientMessage(IClientMessage message);

	void setServiceList(IServiceList serviceList);

	void setServiceClient(IServiceClient serviceClient);

	void setClientPort(int clientPort);

	/** @param service the service the message is addressed to, or null if there is none */
	void setService(IService service);

	/**
	 * Runs after the setters. It carries out the message and sends any reply through the service
	 * client.
	 */
	void execute();
}
