/*
 * Ends homework; OK is sent only if the service reports success.
 */
package zalritia.dm.clientmessagehandlers;

public class EndHomeworkMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		reply(getSrsService().endHomework());
	}
}
