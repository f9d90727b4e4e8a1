/*
 * Sends a feedback message to a fake server and checks that the handler's current message matches,
 * both by XML and field by field. It then changes the same ResponseEventFeedback, sends a second
 * message over the same client connection, and checks again.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeDeviceManagerServer;
import zalritia.dm.deviceapi.xml.ResponseEventFeedback;

import junit.framework.TestCase;

public class ResponseEventFeedbackMessageTest extends TestCase {

	public void testResponseEventFeedbackMessage() {
		
		ResponseEventFeedback response = new ResponseEventFeedback();
		response.setClickerId("303DF088");
		response.setCorrect(true);
		response.setId(1);
		response.setVote("happy");
		
		IClientMessage message = new ResponseEventFeedbackMessage(response);
		// Captured before sending, so the later comparison is between the client-side
		// serialisation and the server's re-serialised copy.
		String xml1 = message.getXML();
		
		FakeDeviceManagerServer server = DeviceManagerServerTestFixture.getFakeDeviceManagerServer();
		FakeClientApp app = new FakeClientApp(server.getServerPort());
		
		app.sendMessageToServer(message.getBytes(), server.getServerPort());
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}
		
		// Equality here means the message survived a full round trip from XML to object and back
		// to XML on the server side.
		assertEquals(xml1, server.getCurrentHandler().getCurrentMessage().getXML());
		
		ResponseEventFeedbackMessage responseEventMsg = (ResponseEventFeedbackMessage) server.getCurrentHandler().getCurrentMessage();
		assertEquals(response.getClickerId(), responseEventMsg.
					 getFeedback().getClickerId());
		assertEquals(response.getId(), responseEventMsg.
					 getFeedback().getId());
		assertEquals(response.getVote(), responseEventMsg.
					 getFeedback().getVote());
		assertEquals(response.isCorrect(), responseEventMsg.
					 getFeedback().isCorrect());
		
		//Now check writing twice still works
		response.setClickerId("203ACDC9");
		response.setCorrect(false);
		response.setId(10);
		response.setVote("sad");
		
		// A new message wraps the mutated object; xml1 is an already built string, so the changes
		// cannot alter it.
		message = new ResponseEventFeedbackMessage(response);
		String xml2 = message.getXML();
		app.sendMessageToServer(message.getBytes(), server.getServerPort());
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}
		//xml1 should not equal xml2!
		assertEquals(xml2, server.getCurrentHandler().getCurrentMessage().getXML());
		
		// Read again because the assertion above shows the handler now holds the second message,
		// not the first.
		responseEventMsg = (ResponseEventFeedbackMessage) server.getCurrentHandler().getCurrentMessage();
		assertEquals(response.getClickerId(), responseEventMsg.
					 getFeedback().getClickerId());
		assertEquals(response.getId(), responseEventMsg.
					 getFeedback().getId());
		assertEquals(response.getVote(), responseEventMsg.
					 getFeedback().getVote());
		assertEquals(response.isCorrect(), responseEventMsg.
					 getFeedback().isCorrect());	
		
		app.close();
		server.stop();
	}
}
