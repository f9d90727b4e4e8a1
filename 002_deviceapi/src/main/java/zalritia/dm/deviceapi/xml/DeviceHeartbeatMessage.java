/*
 * Client message whose XML and byte forms are both the fixed text <heartbeat/>, encoded with the
 * platform default charset.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.deviceapi.xml.messages.ClientMessage;

public class DeviceHeartbeatMessage extends ClientMessage {
    private String xml = "<heartbeat/>";
    @Override
    public String getXML() {
        return xml;
    }

    @Override
    public byte[] getBytes() {
        return xml.getBytes();
    }
}
