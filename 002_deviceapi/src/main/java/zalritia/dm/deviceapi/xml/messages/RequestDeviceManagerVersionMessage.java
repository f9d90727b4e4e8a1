/*
 * Empty XML message whose root name request-device-manager-version alone identifies the request,
 * as it carries no fields.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "request-device-manager-version", strict = false)
public class RequestDeviceManagerVersionMessage extends ClientMessage {

	public RequestDeviceManagerVersionMessage() {
		// Default empty RequestDeviceManagerVersionMessage required for deserialisation 
	}
}
