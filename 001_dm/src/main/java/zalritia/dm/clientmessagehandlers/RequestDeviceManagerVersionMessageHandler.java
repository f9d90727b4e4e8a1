/*
 * Replies with the version information message that DeviceManager builds; nothing in the request
 * is read.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.DeviceManager;

public class RequestDeviceManagerVersionMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		serviceClient.sendMessageToClient(DeviceManager.getVersionInfo());
	}
}
