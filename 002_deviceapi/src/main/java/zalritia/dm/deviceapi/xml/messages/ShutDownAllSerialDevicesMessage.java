/*
 * Empty client message whose XML root is ShutDownSerialDevices; extra content is ignored when
 * read.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "ShutDownSerialDevices", strict = false)
public class ShutDownAllSerialDevicesMessage extends ClientMessage {

}
