/*
 * Empty client message whose XML root is shutdownDm; extra content is ignored when read.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "shutdownDm", strict = false)
public class ShutdownDmMessage extends ClientMessage {
}
