package zalritia.dm.clientmessagehandlers;

import zalritia.dm.SrsServiceManager;

/**
 * Base of the handlers whose messages go to the clicker session service; replies OK when the
 * service reports success.
 */
public abstract class SrsMessageHandler extends ClientMessageHandler {

	protected SrsServiceManager getSrsService() {
		return SrsServiceManager.getInstance();
	}

	/**
	 * On failure the client gets no reply at all; only a warning naming the message class is
	 * logged.
	 */
	protected void reply(boolean success) {
		if (success) {
			serviceClient.sendMessageToClient(OK_RESPONSE);
		} else {
			logger.warning(message.getClass().getSimpleName() + " was not carried out");
		}
	}
}
