package zalritia.dm.deviceapi.xml.messages;

import java.io.ByteArrayOutputStream;

//This message is used just to test if anything is being written to the client. 
public class OutputSteamMessage implements IClientMessage{
    
    /**
     * Whatever has been written to this stream becomes the message content at the moment it is
     * read.
     */
    private ByteArrayOutputStream outputSteam;
    
    public OutputSteamMessage(ByteArrayOutputStream outputSteam){
        this.outputSteam = outputSteam;
    }

    public int getServiceID() {
        // Always reports service 0, and setServiceID has no effect, so this message cannot be
        // routed to another service.
        return 0;
    }

    public void setServiceID(int id) {
        
    }

    public String getXML() {
        // Decodes with the platform default charset, so non-ASCII output may differ between
        // machines.
        return new String(getBytes());
    }

    public byte[] getBytes() {
        return this.outputSteam.toByteArray();
    }
    
}
