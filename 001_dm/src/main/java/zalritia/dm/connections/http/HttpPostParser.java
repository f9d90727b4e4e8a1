package zalritia.dm.connections.http;

import zalritia.dm.ClientMessageFactory;
import zalritia.dm.ClientMessageHandlerFactory;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.util.logging.Logger;

import org.apache.http.HttpResponse;

/**
 * Carries out a client message posted to the HTTP server.
 */
public class HttpPostParser {
	private static final Logger logger = Logger.getLogger(HttpPostParser.class.getName());

	/**
	 * @return the replies and the data kept for the HTTP client, or null when the content is not a
	 *         client message
	 */
	public String processRequest(HttpConnection connection, HttpResponse response, String content) {
		// Null here tells the caller that the content was not a client message; no handler runs.
		IClientMessage message = ClientMessageFactory.createMessage(content);
		if (message == null) {
			return null;
		}
		logger.info("HTTP client message: " + message.getClass().getName());
		// The handlers answer through the shared HttpClient, which only queues. The next line
		// takes everything queued so far, including anything left from earlier.
		ClientMessageHandlerFactory.execute(message, connection.getDeviceManagerServiceList(), HttpClient.getInstance());
		return HttpClient.getInstance().takeMessages();
	}
}
