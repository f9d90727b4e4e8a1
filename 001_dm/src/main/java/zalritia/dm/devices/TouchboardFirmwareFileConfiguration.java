package zalritia.dm.devices;

import java.util.List;

/**
 * A TouchBoard DfuSe (.dfu) firmware file. It is checked as Touchboard2FirmwareFileConfiguration
 * checks it; read hands back the first image element in the layout TouchboardDeviceIO writes:
 * start address (4 bytes, most significant first), data size (4 bytes, least significant first),
 * then the data.
 */
public class TouchboardFirmwareFileConfiguration extends Touchboard2FirmwareFileConfiguration {

    public TouchboardFirmwareFileConfiguration(String fileName) throws Exception {
        super(fileName);
    }

    public TouchboardFirmwareFileConfiguration(String fileName, String version) throws Exception {
        super(fileName, version);
    }

    /**
     * @param baseAddress not used; the address comes from the file
     * @return the image, or null if the file has no complete image element
     */
    @Override
    public byte[] read(int baseAddress) {
        if (super.read(baseAddress) == null) {
            return null;
        }
        List<byte[]> images = getImages();
        // A DfuSe image element: address and size, each 4 bytes least significant first, then data.
        if (images.isEmpty() || images.get(0).length < 8) {
            return null;
        }
        byte[] element = images.get(0);
        // Size bytes are least significant first: 10 00 00 00 is 16.
        int size = (element[4] & 0xFF) | (element[5] & 0xFF) << 8 | (element[6] & 0xFF) << 16 | (element[7] & 0xFF) << 24;
        // A negative size means the top bit was set; either way the element must hold at least as
        // many data bytes as it claims.
        if (size < 0 || size > element.length - 8) {
            return null;
        }
        byte[] buffer = new byte[8 + size];
        for (int i = 0; i < 4; i++) {
            // The address is reversed to most significant first (00 00 00 08 becomes 08 00 00 00);
            // the size bytes are kept as they are.
            buffer[i] = element[3 - i];
            buffer[4 + i] = element[4 + i];
        }
        System.arraycopy(element, 8, buffer, 8, size);
        return buffer;
    }
}
