package zalritia.dm.clientmessagehandlers;

import zalritia.dm.ui.DeviceManagerTray;

/**
 * Restarts the program; while a class runs the user is asked first.
 */
public class RestartDmMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		serviceClient.sendMessageToClient(OK_RESPONSE);
		DeviceManagerTray.INSTANCE.restartDm();
	}
}
