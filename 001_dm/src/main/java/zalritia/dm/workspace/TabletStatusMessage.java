/*
 * Snapshots a pointer device's connection state and settings into a tablet status struct in the
 * constructor. Each getBytes call frames that struct with the message id through
 * WorkspaceMessageFactory. Only the struct is kept, so later changes to the device do not show up
 * in the message.
 */
package zalritia.dm.workspace;

import zalritia.dm.IPointerDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.workspace.struct.TabletStatusStruct;
import zalritia.dm.workspace.struct.TabletStatusStructFactory;

import java.util.Arrays;

class TabletStatusMessage implements IClientMessage {

    private int fMessageId;
    private TabletStatusStruct fTabletStatus;

    public TabletStatusMessage(int messageId, IPointerDevice device) {
        int productID = device.getDeviceType().getDeviceTypeId();
        // Devices whose type reports isTouchboard2 are sent under the TOUCHBOARD_PLUS_78 type id
        // instead of their own.
        if (device.getDeviceType().isTouchboard2()) {
            productID = DeviceType.TOUCHBOARD_PLUS_78.getDeviceTypeId();
        }
        fMessageId = messageId;
        // Booleans go in as 1 or 0. For example, a connected, unlocked presenter puts 1 first, 1
        // in the presenter slot and 0 in the locked slot. The three empty strings and the two
        // zeros are passed unchanged in their positions.
        fTabletStatus = TabletStatusStructFactory.createStruct(
                device.isConnected() ? 1 : 0,
                device.getDeviceId(),
                "",
                "",
                "",
                device.getDisplayName(),
                productID,
                device.getInterfaceTypeID(),
                0,
                0,
                device.isPresenter() ? 1 : 0,
                device.isLocked() ? 1 : 0,
                device.connectOnStartup() ? 1 : 0);
    }

    public int getServiceID() {
        return 0;
    }

    public void setServiceID(int serviceID) {

    }

    public String getXML() {
        return new String(getBytes());
    }

    public byte[] getBytes() {
        return WorkspaceMessageFactory.buildMessage(fMessageId, fTabletStatus.toByteArray());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("messageId[").append(fMessageId).append("] ");
        sb.append("structSize[").append(fTabletStatus.toByteArray().length).append("] ");
        sb.append("structMessage[").append(Arrays.toString(fTabletStatus.toByteArray())).append("]");
        return sb.toString();
    }

}
