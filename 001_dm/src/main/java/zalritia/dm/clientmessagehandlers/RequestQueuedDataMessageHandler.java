package zalritia.dm.clientmessagehandlers;

/**
 * Answers a client that polls for responses or joins. Over HTTP the data queued for the client
 * goes back with this answer; a socket client already received it as it came.
 */
public class RequestQueuedDataMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		// Always answers OK, even when nothing is queued for the client.
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
