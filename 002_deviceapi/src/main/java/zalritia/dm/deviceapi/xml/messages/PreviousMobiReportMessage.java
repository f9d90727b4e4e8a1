package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Represents a test message sent back and forth to see if a client service application is 
 * listening to the PREVIOUS REPORT event.  
 */
@Root (name = "previous-mobi-report", strict = false)
public class PreviousMobiReportMessage extends ClientMessage{

}
