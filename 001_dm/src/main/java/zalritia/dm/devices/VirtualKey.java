/*
 * Immutable pair of a typed character and, optionally, the device it came from; the device only
 * labels the key in toString.
 */
package zalritia.dm.devices;

import zalritia.dm.IPointerDevice;

/**
 * A character typed on a device's virtual keyboard.
 */
public class VirtualKey
{
    private final char key;
    private final IPointerDevice device;

    public VirtualKey(char key)
    {
        this(key, null);
    }

    public VirtualKey(char key, IPointerDevice device)
    {
        this.key = key;
        this.device = device;
    }

    public char getKey()
    {
        return key;
    }

    @Override
    public String toString()
    {
        // The char prints as its numeric code, so backspace shows as 8; a key without a device
        // leaves out the "from" part.
        return "VirtualKey[" + (int) key + (device == null ? "" : " from " + device.getDisplayName()) + "]";
    }
}
