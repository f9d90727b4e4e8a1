/*
 * Wraps a pointer device's tablet information as a client message. The struct is built once from
 * the device in the constructor, and each getBytes call frames its bytes together with the message
 * id through WorkspaceMessageFactory. The service id is fixed at 0, and setServiceID has no
 * effect.
 */
package zalritia.dm.workspace;

import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.workspace.struct.TabletInfoStruct;
import zalritia.dm.workspace.struct.TabletInfoStructFactory;

import java.util.Arrays;

class TabletInfoMessage implements IClientMessage {

    private int fMessageId;
    private TabletInfoStruct fTabletInfoStruct;

    public TabletInfoMessage(int messageId, IPointerDevice device) {
        fMessageId = messageId;
        fTabletInfoStruct = TabletInfoStructFactory.createStruct(device);
    }

    @Override
    public int getServiceID() {
        return 0;
    }

    @Override
    public void setServiceID(int serviceID) {

    }

    @Override
    public String getXML() {
        // Decodes the framed binary bytes with the platform default charset. The result is not
        // XML, and it may not convert back to the same bytes.
        return new String(getBytes());
    }

    @Override
    public byte[] getBytes() {
        return WorkspaceMessageFactory.buildMessage(fMessageId, fTabletInfoStruct.toByteArray());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("messageId[").append(fMessageId).append("] ");
        sb.append("structSize[").append(fTabletInfoStruct.toByteArray().length).append("] ");
        sb.append("structMessage[").append(Arrays.toString(fTabletInfoStruct.toByteArray())).append("]");
        return sb.toString();
    }

}
