/*
 * Powers down the clickers, then replies OK without checking any success result.
 */
package zalritia.dm.clientmessagehandlers;

public class PowerDownMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		getSrsService().powerDownClickers();
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
