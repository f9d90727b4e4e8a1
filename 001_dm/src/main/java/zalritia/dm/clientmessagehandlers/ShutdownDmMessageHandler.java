package zalritia.dm.clientmessagehandlers;

import zalritia.dm.ui.DeviceManagerTray;

/**
 * Ends the program; while a class runs the user is asked first.
 */
public class ShutdownDmMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		serviceClient.sendMessageToClient(OK_RESPONSE);
		DeviceManagerTray.INSTANCE.shutdownDm();
	}
}
