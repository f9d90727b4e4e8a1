/*
 * Packs a device's status into a fixed 292-byte little-endian layout. The connected flag and
 * device id come first, then four 64-byte text fields (serial, manufacturer, firmware, display
 * name), then seven ints from product id through connect-on-startup. Its putString helper also
 * lays out the text of TabletInfoStruct.
 */
package zalritia.dm.workspace.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A device's status for Workspace: little-endian ints and zero-padded text fields of
 * {@link #STRING_SIZE} bytes, in the order of the constructor.
 */
public class TabletStatusStruct
{
    /**
     * Each text field takes exactly this many bytes, and the last byte is always zero because text
     * is cut to 63 bytes.
     */
    public static final int STRING_SIZE = 64;

    private final int connected, deviceId, productId, interfaceType, maxX, maxY, presenter, locked, connectOnStartup;
    private final String serialNumber, manufacturer, firmware, displayName;

    TabletStatusStruct(int connected, int deviceId, String serialNumber, String manufacturer, String firmware, String displayName,
            int productId, int interfaceType, int maxX, int maxY, int presenter, int locked, int connectOnStartup)
    {
        this.connected = connected;
        this.deviceId = deviceId;
        this.serialNumber = serialNumber;
        this.manufacturer = manufacturer;
        this.firmware = firmware;
        this.displayName = displayName;
        this.productId = productId;
        this.interfaceType = interfaceType;
        this.maxX = maxX;
        this.maxY = maxY;
        this.presenter = presenter;
        this.locked = locked;
        this.connectOnStartup = connectOnStartup;
    }

    public byte[] toByteArray()
    {
        // 9 * 4 + 4 * 64 = 292 bytes, exactly the nine ints and four strings written below.
        ByteBuffer b = ByteBuffer.allocate(9 * 4 + 4 * STRING_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(connected).putInt(deviceId);
        putString(b, serialNumber);
        putString(b, manufacturer);
        putString(b, firmware);
        putString(b, displayName);
        b.putInt(productId).putInt(interfaceType).putInt(maxX).putInt(maxY).putInt(presenter).putInt(locked).putInt(connectOnStartup);
        return b.array();
    }

    /**
     * Writes the text cut to STRING_SIZE - 1 bytes, padded with zeros to STRING_SIZE.
     */
    static void putString(ByteBuffer b, String s)
    {
        // Null becomes an empty string. getBytes uses the platform default charset, so one
        // character can take more than one byte.
        byte[] text = (s == null ? "" : s).getBytes();
        // For example, a 70-byte name keeps 63 bytes plus one zero, and a 10-byte name gets 54
        // zeros.
        int length = Math.min(text.length, STRING_SIZE - 1);
        b.put(text, 0, length).put(new byte[STRING_SIZE - length]);
    }
}
