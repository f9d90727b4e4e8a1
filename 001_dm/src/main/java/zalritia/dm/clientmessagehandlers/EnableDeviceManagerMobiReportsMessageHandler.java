/*
 * Turns on Device Manager MobiReports in MobiReportSessionManager and acknowledges with
 * OK_RESPONSE.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.EnableDeviceManagerMobiReportsMessage;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.mobireports.MobiReportSessionManager;

public class EnableDeviceManagerMobiReportsMessageHandler extends
		ClientMessageHandler {

	@Override
	public void execute() {
		// setClientMessage must have stored a message first, otherwise execute throws
		// IllegalStateException instead of enabling anything.
		if (message != null) {
			MobiReportSessionManager.getInstance()
					.enableDeviceManagerMobiReports();
			serviceClient.sendMessageToClient(OK_RESPONSE);
		} else {
			throw new IllegalStateException(
					"ClientMessage was null attempting to execute a EnableDeviceManagerMobiReportsMessage!");
		}
	}

	@Override
	public void setClientMessage(IClientMessage message) {
		// Only an EnableDeviceManagerMobiReportsMessage is accepted; any other type, or null, is
		// rejected.
		if (message instanceof EnableDeviceManagerMobiReportsMessage) {
			this.message = message;
		} else {
			throw new IllegalArgumentException(
					"A non-EnableDeviceManagerMobiReportsMessage was passed to EnableDeviceManagerMobiReportsMessageHandler!");
		}
	}

}
