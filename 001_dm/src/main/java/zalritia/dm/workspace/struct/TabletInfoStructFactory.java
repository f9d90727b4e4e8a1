/*
 * Fills a TabletInfoStruct from a pointer device's getters. The device type's id becomes the
 * product id, and the device size display string becomes the last text field.
 */
package zalritia.dm.workspace.struct;

import zalritia.dm.IPointerDevice;

public class TabletInfoStructFactory
{
    public static TabletInfoStruct createStruct(IPointerDevice device)
    {
        return new TabletInfoStruct(device.getDeviceId(), device.getDeviceType().getDeviceTypeId(), device.getMaxX(), device.getMaxY(),
                device.getBatteryStatus(), device.getDisplayName(), device.getManufacturer(), device.getProductName(),
                device.getSerialNumber(), device.getFirmware(), device.getDeviceSizeDisplayString());
    }
}
