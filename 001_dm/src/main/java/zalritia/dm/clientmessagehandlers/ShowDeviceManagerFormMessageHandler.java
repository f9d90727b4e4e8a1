/*
 * Shows the tray's device manager form directly on the handler's thread, not through the event
 * queue, then replies OK.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.ui.DeviceManagerTray;

public class ShowDeviceManagerFormMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		DeviceManagerTray.INSTANCE.setDMFormVisible();
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
