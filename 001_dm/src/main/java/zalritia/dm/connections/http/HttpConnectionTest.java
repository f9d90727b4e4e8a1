/*
 * Starts a real HttpConnection on the fixed HTTP_SERVER_PORT and posts bodies to it with
 * HttpURLConnection. Each test disconnects in finally, so the next test can bind the same port
 * again.
 */
package zalritia.dm.connections.http;

import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.messages.RequestServiceListMessage;
import zalritia.dm.ui.InputDeviceListModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

public class HttpConnectionTest extends TestCase {

	/** A client posting a service-list request to port 64211 gets the list inside an srs element. */
	public void testPostedRequestIsAnswered() throws Exception {
		DeviceManagerServiceList list = new DeviceManagerServiceList(new InputDeviceListModel(new ArrayList<IDevice>()));
		HttpConnection server = new HttpConnection(list);
		server.connect("localhost");
		try {
			HttpURLConnection post = post(new RequestServiceListMessage().getBytes());
			assertEquals(HttpConnection.HTTP_OK, post.getResponseCode());
			// The body is read as UTF-8 and must equal the service list XML wrapped in the srs
			// element, with nothing added.
			assertEquals("<srs ver=\"1.0\">" + list.getXML() + "</srs>", IOUtils.toString(post.getInputStream(), "UTF-8"));
		} finally {
			server.disconnect();
		}
	}

	/** A body with an encoded '<' and a broken percent sequence is refused, and the server keeps answering. */
	public void testMalformedEncodedBodyLeavesTheServerRunning() throws Exception {
		HttpConnection server = new HttpConnection(new DeviceManagerServiceList(new InputDeviceListModel(new ArrayList<IDevice>())));
		server.connect("localhost");
		try {
			assertEquals(HttpConnection.HTTP_BAD_REQUEST, post("%3C%ZZ".getBytes("UTF-8")).getResponseCode());
			// A second, valid post on the same server must still get 200, which shows the refused
			// body did not stop the server.
			assertEquals(HttpConnection.HTTP_OK, post(new RequestServiceListMessage().getBytes()).getResponseCode());
		} finally {
			server.disconnect();
		}
	}

	private static HttpURLConnection post(byte[] body) throws Exception {
		// Uses the loopback address by number. The 10 s read timeout makes a server that never
		// answers fail the test instead of hanging it.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpConnection.HTTP_SERVER_PORT + "/").openConnection();
		post.setReadTimeout(10000);
		post.setDoOutput(true);
		// With output enabled, writing the body makes the request a POST. The request is sent when
		// the caller asks for the response code or stream.
		post.getOutputStream().write(body);
		return post;
	}
}
