/*
 * Tells the service to send its report-available notice, then replies OK without checking.
 */
package zalritia.dm.clientmessagehandlers;

public class ReportAvailableMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		getSrsService().sendReportAvailable();
		serviceClient.sendMessageToClient(OK_RESPONSE);
	}
}
