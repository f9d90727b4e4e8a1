package zalritia.dm.deviceapi.xml.messages;

import org.simpleframework.xml.Root;

/**
 * Represents a test message sent back and forth to see if a client service application is
 * listening to the NEXT PAGE event.  
 */
@Root (name = "next-mobi-page", strict = false)
public class MobiNextPageMessage extends ClientMessage{
    
}
