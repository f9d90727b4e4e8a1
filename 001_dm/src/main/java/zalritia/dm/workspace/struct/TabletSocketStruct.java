package zalritia.dm.workspace.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A pen sample as a hijacked device's client reads it: little-endian ints in the order of the
 * arguments, the proximity as one byte.
 */
public class TabletSocketStruct
{
    public static byte[] toByteArray(int deviceId, int x, int y, int pressure, int transducer, int buttons, byte proximity,
            int xTilt, int yTilt, int softkeys)
    {
        // Nine ints and one byte make 37 bytes with no padding, so the proximity byte shifts xTilt
        // and everything after it off four-byte alignment.
        return ByteBuffer.allocate(9 * 4 + 1).order(ByteOrder.LITTLE_ENDIAN).putInt(deviceId).putInt(x).putInt(y).putInt(pressure)
                .putInt(transducer).putInt(buttons).put(proximity).putInt(xTilt).putInt(yTilt).putInt(softkeys).array();
    }
}
