/*
 * Asks the discovery service to find and connect all devices, then replies OK once that call
 * returns.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.DeviceDiscoveryService;

public class DeviceDiscoveryMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		DeviceDiscoveryService.getInstance().discoverAndConnectAllDevices();
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
