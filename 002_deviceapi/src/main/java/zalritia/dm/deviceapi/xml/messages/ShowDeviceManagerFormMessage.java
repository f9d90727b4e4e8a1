/*
 * Empty client message serialized under the show-device-manager XML root; extra content is ignored
 * when read.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "show-device-manager", strict = false)
public class ShowDeviceManagerFormMessage extends ClientMessage {

}
