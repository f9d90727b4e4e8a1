/*
 * Decodes the eight-byte report format used by dual whiteboards, building on the six-byte
 * whiteboard decoding. The transducer byte moves to index 6, a pressure value is attached to each
 * standard message, and transducer codes of 16 or more collapse to 1. The copy constructor turns a
 * whiteboard connection that has already been probed into this one: it reuses that connection's
 * streams and copies the identity and size read during initialization.
 */
package zalritia.dm.connections;

import zalritia.dm.BitUtils;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.TabletTransducer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Whiteboard8DeviceIO extends WhiteboardDeviceIO {
	private static final int MESSAGE_FORMAT_BYTE_SIZE = 8;

	@SuppressWarnings("unused")
	private Whiteboard8DeviceIO() {

	}

	public Whiteboard8DeviceIO(InputStream inputStream, OutputStream outputStream) throws IOException {
		super(inputStream, outputStream);
		setManufacturer("zalriTia");
		setDeviceType(DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD);
	}

	public Whiteboard8DeviceIO(WhiteboardDeviceIO whiteboardDeviceIO) throws IOException {
		// The same streams are reused, and the device type set by the chained constructor is then
		// overwritten with the source's type.
		this(whiteboardDeviceIO.input, whiteboardDeviceIO.output);

		deviceType = whiteboardDeviceIO.deviceType;
		productName = whiteboardDeviceIO.productName;
		firmwareVersion = whiteboardDeviceIO.firmwareVersion;
		maxX = whiteboardDeviceIO.maxX;
		maxY = whiteboardDeviceIO.maxY;
		deviceSizeDisplayString = whiteboardDeviceIO.getDeviceSizeDisplayString();
	}

	@Override
	protected DeviceMessage processStandardMessage(byte[] message) {
		// The parent builds the message from the shared decoders, and pressure is added
		// afterwards.
		DeviceMessage dev = super.processStandardMessage(message);
		dev.setPressure(getPressure(message));
		return dev;
	}

	@Override
	protected byte getTranducerByte(byte[] message) {
		// The same byte also supplies the top two bits of the pressure.
		return message[6];
	}

	@Override
	protected long processTransducerInfo(byte[] message, TabletTransducer type) {
		long info = 0;
		// info stays 0, so the result is the raw transducer code rather than the parent's 1/2/4
		// flag mapping.
		long transducer = (message[0] & BitUtils.BUTTONBITS) >> 2;

		// Transducer values of 16 and above fall back to 1
		if (transducer >= 0x10)
			transducer = 1;

		return (info | transducer);
	}

	protected int getPressure(byte[] message) {
		// Pressure spans nine bits: the low two bits of byte 6 become bits 7 and 8, and byte 7
		// fills the low seven; for example, low bits 01 and byte 7 = 0x20 give 128 + 32 = 160.
		int pressure;
		// 2-byte PRESSURE
		pressure = (int) (message[6] & 0x03) << 7 | message[7];
		return pressure;
	}

	@Override
	protected int getOutputFormatByteSize() {
		return MESSAGE_FORMAT_BYTE_SIZE;
	}

    @Override
    public boolean isMouseModeDevice() {
        return false;
    }
}
