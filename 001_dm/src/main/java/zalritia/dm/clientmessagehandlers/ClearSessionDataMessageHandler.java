/*
 * Clears all MobiReports session data, replying with a success message before clearing and
 * OK_RESPONSE after it.
 */
package zalritia.dm.clientmessagehandlers;

import zalritia.dm.deviceapi.xml.messages.SuccessfulRequestMessage;
import zalritia.dm.mobireports.MobiReportSessionManager;

public class ClearSessionDataMessageHandler extends SrsMessageHandler {
	
	@Override
	public void execute() {
		serviceClient.sendMessageToClient(new SuccessfulRequestMessage());
		MobiReportSessionManager.getInstance().clearSessionData();
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}

}
