package zalritia.dm.clientmessagehandlers;

import zalritia.dm.ui.DeviceManagerTray;

import java.awt.EventQueue;

/**
 * Restarts the program; while a class runs the user is asked first. That runs on the event thread,
 * so the reply still reaches the client, also over HTTP where it goes out after this returns.
 */
public class RestartDmMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		// OK goes out first. The restart is only queued on the event thread, so this method
		// returns before the restart runs.
		serviceClient.sendMessageToClient(OK_RESPONSE);
		EventQueue.invokeLater(DeviceManagerTray.INSTANCE::restartDm);
	}
}
