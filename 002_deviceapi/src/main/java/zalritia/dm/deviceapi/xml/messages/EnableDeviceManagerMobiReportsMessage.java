package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Message used to enable Get Mobi Type Reports for Mobi devices.
 */
@Root(name = "enable-mobi-reports", strict = false)
public class EnableDeviceManagerMobiReportsMessage extends ClientMessage {

}
