package zalritia.dm.workspace.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The command struct of Workspace messages: two little-endian ints, a device id and a value. An
 * API request has the device id followed by a zero-ended text, e.g. the Workspace version on init.
 */
public class CommandStruct
{
    public static final int SIZE = 8;

    public static byte[] toByteArray(int deviceId, int value)
    {
        return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(deviceId).putInt(value).array();
    }

    public static int getDeviceId(byte[] bytes)
    {
        // Needs at least four bytes; getValue needs eight.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
    }

    public static int getValue(byte[] bytes)
    {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
    }

    public static int getDeviceIDFromAPIRequestMessage(byte[] bytes)
    {
        return getDeviceId(bytes);
    }

    public static String getVersionFromAPIRequestMessage(byte[] bytes)
    {
        // Reads from byte 4 up to the first zero byte or the end. A struct of only the device id
        // gives an empty string; fewer than four bytes throws.
        int end = 4;
        while (end < bytes.length && bytes[end] != 0)
            end++;
        // Decodes with the platform's default charset.
        return new String(bytes, 4, end - 4);
    }
}
