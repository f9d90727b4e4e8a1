/*
 * Finds the handler for a client message by the message's exact runtime class, builds a new
 * handler for each message by reflection and hands it the message. execute then gives that handler
 * the service list, the sending client, the client's port and the addressed service, and runs it
 * on the caller's thread. Because every setter is called before handler.execute(), a handler can
 * rely on all of them being set when it runs. The table is filled once, while the class
 * initializes, and is only read after that.
 */
package zalritia.dm;

import zalritia.dm.clientmessagehandlers.*;
import zalritia.dm.deviceapi.xml.messages.*;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the handler for each kind of client message.
 */
public class ClientMessageHandlerFactory {

	/**
	 * Keyed by the exact message class. A subclass of a registered message finds no entry here, so
	 * it fails with the IllegalArgumentException below.
	 */
	private static final Map<Class<?>, Class<? extends IClientMessageHandler>> HANDLERS = new HashMap<Class<?>, Class<? extends IClientMessageHandler>>();

	static {
		HANDLERS.put(SubscribeMessage.class, SubscribeMessageHandler.class);
		HANDLERS.put(RequestServiceListMessage.class, RequestServiceListMessageHandler.class);
		HANDLERS.put(RequestDeviceManagerVersionMessage.class, RequestDeviceManagerVersionMessageHandler.class);
		HANDLERS.put(RequestCapabilitiesMessage.class, RequestCapabilitiesMessageHandler.class);
		// RequestResponsesMessage and RequestJoinsMessage share one handler class, so that handler
		// must tell the two apart by the message it is given.
		HANDLERS.put(RequestResponsesMessage.class, RequestQueuedDataMessageHandler.class);
		HANDLERS.put(RequestJoinsMessage.class, RequestQueuedDataMessageHandler.class);
		HANDLERS.put(ShowDeviceManagerFormMessage.class, ShowDeviceManagerFormMessageHandler.class);
		HANDLERS.put(ShutdownDmMessage.class, ShutdownDmMessageHandler.class);
		HANDLERS.put(RestartDmMessage.class, RestartDmMessageHandler.class);
		HANDLERS.put(DeviceDiscoveryMessage.class, DeviceDiscoveryMessageHandler.class);
		HANDLERS.put(ShutDownAllSerialDevicesMessage.class, ShutDownAllSerialDevicesMessageHandler.class);
		HANDLERS.put(DeviceDataMessage.class, DeviceDataMessageHandler.class);
		HANDLERS.put(BuildRosterMessage.class, BuildRosterMessageHandler.class);
		HANDLERS.put(BuildTestsMessage.class, BuildTestsMessageHandler.class);
		// The three start-class variants all go to StartClassMessageHandler, which receives
		// whichever of them arrived.
		HANDLERS.put(StartClassWithSessionConfigMessage.class, StartClassMessageHandler.class);
		HANDLERS.put(StartClassWithVClickerConfigMessage.class, StartClassMessageHandler.class);
		HANDLERS.put(StartClassWithAllConfigMessage.class, StartClassMessageHandler.class);
		HANDLERS.put(EndClassMessage.class, EndClassMessageHandler.class);
		HANDLERS.put(StartSessionMessage.class, StartSessionMessageHandler.class);
		HANDLERS.put(StartVotingMessage.class, StartVotingMessageHandler.class);
		HANDLERS.put(PauseVotingMessage.class, PauseVotingMessageHandler.class);
		HANDLERS.put(ResumeVotingMessage.class, ResumeVotingMessageHandler.class);
		HANDLERS.put(EndVotingMessage.class, EndVotingMessageHandler.class);
		HANDLERS.put(StartHomeworkMessage.class, StartHomeworkMessageHandler.class);
		HANDLERS.put(EndHomeworkMessage.class, EndHomeworkMessageHandler.class);
		HANDLERS.put(PowerDownMessage.class, PowerDownMessageHandler.class);
		HANDLERS.put(SetQuestionTimeRemainingMessage.class, SetQuestionTimeRemainingMessageHandler.class);
		HANDLERS.put(ChangeTitleMessage.class, ChangeTitleMessageHandler.class);
		HANDLERS.put(ReportAvailableMessage.class, ReportAvailableMessageHandler.class);
		HANDLERS.put(ClearQuestionDataMessage.class, ClearQuestionDataMessageHandler.class);
		HANDLERS.put(ClearSessionDataMessage.class, ClearSessionDataMessageHandler.class);
		HANDLERS.put(EnableDeviceManagerMobiReportsMessage.class, EnableDeviceManagerMobiReportsMessageHandler.class);
		HANDLERS.put(FeedbackEventMessage.class, FeedbackEventMessageHandler.class);
		HANDLERS.put(ResponseEventFeedbackMessage.class, ResponseEventFeedbackMessageHandler.class);
	}

	/**
	 * @return a handler holding the message
	 * @throws IllegalArgumentException for a message the program does not accept from clients
	 */
	public static IClientMessageHandler createClientMessageHandler(IClientMessage message) {
		// A lookup with getClass() matches only that exact class, never a superclass or an
		// interface of the message.
		Class<? extends IClientMessageHandler> handlerClass = HANDLERS.get(message.getClass());
		if (handlerClass == null) {
			throw new IllegalArgumentException("No handler for client message " + message.getClass().getName());
		}
		try {
			// Needs a constructor with no arguments. A new instance is made per message, so no
			// handler state carries over from one message to the next.
			IClientMessageHandler handler = handlerClass.getDeclaredConstructor().newInstance();
			handler.setClientMessage(message);
			return handler;
		} catch (ReflectiveOperationException e) {
			// Any reflective failure is rethrown unchecked: no such constructor, a constructor
			// that cannot be accessed, or one that throws.
			throw new IllegalStateException("Cannot create " + handlerClass.getName(), e);
		}
	}

	/**
	 * Runs the message's handler for a client the way the socket server does.
	 */
	public static void execute(IClientMessage message, IServiceList serviceList, IServiceClient client) {
		IClientMessageHandler handler = createClientMessageHandler(message);
		handler.setServiceList(serviceList);
		handler.setServiceClient(client);
		handler.setClientPort(client.getClientPort());
		// The service is looked up by the message's service id. With DeviceManagerServiceList or
		// the fake server's list, an unknown id gives null, and the handler is given that null.
		handler.setService(serviceList.getService(message.getServiceID()));
		// Runs synchronously, so any RuntimeException reaches the caller; the fake server's reader
		// thread, for one, catches and prints it.
		handler.execute();
	}
}
