package zalritia.dm.clientmessagehandlers;

import zalritia.dm.IService;
import zalritia.dm.IServiceClient;
import zalritia.dm.IServiceList;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.deviceapi.xml.messages.StringListMessage;

import java.util.Collections;
import java.util.logging.Logger;

/**
 * Base of the client message handlers: holds the message and where it came from.
 */
public abstract class ClientMessageHandler implements IClientMessageHandler {
	protected static final Logger logger = Logger.getLogger(ClientMessageHandler.class.getName());

	/** Reply to a request that was carried out and has no other answer. */
	protected static final IClientMessage OK_RESPONSE = new StringListMessage(Collections.singletonList("<OK/>"));

	/**
	 * The setters fill these before execute. Handlers read them directly and expect message and
	 * serviceClient to be set.
	 */
	protected IClientMessage message;
	protected IServiceList serviceList;
	protected IServiceClient serviceClient;
	/**
	 * Null when the message names no existing service; each handler checks this itself.
	 */
	protected IService service;
	protected int clientPort;

	public void setClientMessage(IClientMessage message) {
		this.message = message;
	}

	public void setServiceList(IServiceList serviceList) {
		this.serviceList = serviceList;
	}

	public void setServiceClient(IServiceClient serviceClient) {
		this.serviceClient = serviceClient;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public void setService(IService service) {
		this.service = service;
	}
}
