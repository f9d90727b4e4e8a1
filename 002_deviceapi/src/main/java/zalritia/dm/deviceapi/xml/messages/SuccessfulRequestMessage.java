/*
 * Client message mapped to a SuccessfulRequest XML root, adding nothing to the base class.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "SuccessfulRequest", strict = false)
public class SuccessfulRequestMessage extends ClientMessage {

}
