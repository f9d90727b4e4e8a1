/*
 * Has the discovery service shut down all serial devices, then replies OK once that call returns.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.DeviceDiscoveryService;

public class ShutDownAllSerialDevicesMessageHandler extends ClientMessageHandler {

	@Override
	public void execute() {
		DeviceDiscoveryService.getInstance().shutDownAllSerialDevices();
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
