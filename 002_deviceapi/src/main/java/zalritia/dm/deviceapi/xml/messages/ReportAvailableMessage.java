package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Sent from the server to the client to notify the client that there is a Mobi device
 * available to handle the mobi kwik service
 */
@Root (name = "report-available", strict = false)
public class ReportAvailableMessage extends ClientMessage{
}
