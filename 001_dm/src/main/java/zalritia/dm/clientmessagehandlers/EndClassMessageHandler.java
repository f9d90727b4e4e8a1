/*
 * Ends the class; OK is sent only if the service reports success.
 */
package zalritia.dm.clientmessagehandlers;

public class EndClassMessageHandler extends SrsMessageHandler {

	@Override
	public void execute() {
		reply(getSrsService().endClass());
	}
}
