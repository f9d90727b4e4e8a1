/*
 * Packs a device's description into the fixed layout Workspace reads. Five little-endian ints
 * (device id, product id, max X, max Y, battery level) come first, then six 64-byte text fields,
 * each cut and zero-padded by TabletStatusStruct.putString. The constructor is package-private, so
 * instances come from TabletInfoStructFactory.
 */
package zalritia.dm.workspace.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A device's description for Workspace: little-endian ints, then zero-padded text fields of
 * {@link TabletStatusStruct#STRING_SIZE} bytes.
 */
public class TabletInfoStruct
{
    private final int deviceId, productId, maxX, maxY, batteryLevel;
    private final String displayName, manufacturer, productName, serialNumber, firmware, deviceSize;

    TabletInfoStruct(int deviceId, int productId, int maxX, int maxY, int batteryLevel, String displayName, String manufacturer,
            String productName, String serialNumber, String firmware, String deviceSize)
    {
        this.deviceId = deviceId;
        this.productId = productId;
        this.maxX = maxX;
        this.maxY = maxY;
        this.batteryLevel = batteryLevel;
        this.displayName = displayName;
        this.manufacturer = manufacturer;
        this.productName = productName;
        this.serialNumber = serialNumber;
        this.firmware = firmware;
        this.deviceSize = deviceSize;
    }

    public byte[] toByteArray()
    {
        // 5 * 4 + 6 * 64 = 404 bytes, exactly what the writes below fill, so the returned array
        // has no slack.
        ByteBuffer b = ByteBuffer.allocate(5 * 4 + 6 * TabletStatusStruct.STRING_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(deviceId).putInt(productId).putInt(maxX).putInt(maxY).putInt(batteryLevel);
        // The order of this array is the wire order of the text fields. A null string is written
        // as 64 zero bytes.
        for (String s : new String[] {displayName, manufacturer, productName, serialNumber, firmware, deviceSize}) {
            TabletStatusStruct.putString(b, s);
        }
        return b.array();
    }
}
