package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Represents a test message sent back and forth from the server to the client application to see 
 * if the server is receiving the NEXT REPORT event from a mobi device
 */
@Root (name = "next-mobi-report", strict = false)
public class NextReportMobiMessage extends ClientMessage{
}
