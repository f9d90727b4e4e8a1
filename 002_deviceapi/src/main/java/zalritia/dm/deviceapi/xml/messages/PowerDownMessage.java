/*
 * Empty message type that Simple XML names a power-down element.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root (name = "power-down", strict = false)
public class PowerDownMessage extends ClientMessage{

}
