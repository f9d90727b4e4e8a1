package zalritia.dm;

import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.deviceapi.xml.messages.ClientMessage;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;

import java.nio.charset.StandardCharsets;

/**
 * Turns the XML a client sent into its message object, found through the "class" attribute.
 */
public class ClientMessageFactory {

	/**
	 * One serializer is shared by all calls. The synchronized createMessage lets only one thread
	 * use it at a time.
	 */
	private static final DMSerializer serializer = new DMSerializer();

	/** @return the message, or null when the text is not a client message */
	public static synchronized IClientMessage createMessage(String xml) {
		// trim() drops surrounding whitespace and line endings before parsing.
		return (IClientMessage) serializer.deserialize(xml.trim(), ClientMessage.class);
	}

	public static IClientMessage createMessage(byte[] xml) {
		// The bytes are always read as UTF-8.
		return createMessage(new String(xml, StandardCharsets.UTF_8));
	}
}
