/*
 * Client message mapped to a subscribe XML root and flagged as guaranteed; extra XML elements are
 * tolerated when read.
 */
package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

@Root(name = "subscribe", strict = false)
public class SubscribeMessage extends ClientMessage {
  @Override
  public boolean isGuaranteedMessage () { return true;}
}
