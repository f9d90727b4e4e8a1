package zalritia.dm.connections;

import zalritia.dm.types.TabletTransducer;

/**
 * Pen report of the smaller USB tablets: byte 1 status (bits 0-2 buttons, bit 5 in range),
 * X and Y as 16-bit values at bytes 2 and 4, pressure at byte 6, all low byte first.
 * Subclasses change the layout through the hooks.
 */
public class SmallFormatUsbParser implements IDeviceMessageParser {

	protected int getCoordinateSize() {
		return 2;
	}

	protected boolean isInRange(int status) {
		return (status & 0x20) != 0;
	}

	protected long getButtons(int status) {
		return status & 0x07;
	}

	protected TabletTransducer getTransducer(int status) {
		return TabletTransducer.TABLET_TRANSDUCER_STYLUS;
	}

	protected static int readLittleEndian(byte[] message, int offset, int size) {
		int value = 0;
		for (int i = size - 1; i >= 0; i--) {
			// Low byte first: 0x34 0x12 gives 4660. An int holds three-byte values unsigned.
			value = (value << 8) | (message[offset + i] & 0xFF);
		}
		return value;
	}

	@Override
	public DeviceMessage parseMessage(byte[] message) {
		int size = getCoordinateSize();
		// Pressure follows X and Y: byte 6 for two-byte coordinates, byte 8 for three-byte ones.
		int pressureOffset = 2 + 2 * size;
		// A null or short report gives null, so a report needs 8 or 10 bytes.
		if (message == null || message.length < pressureOffset + 2) {
			return null;
		}
		// Byte 0 is not read.
		int status = message[1] & 0xFF;
		DeviceMessage deviceMessage = new DeviceMessage();
		deviceMessage.setX(readLittleEndian(message, 2, size));
		deviceMessage.setY(readLittleEndian(message, 2 + size, size));
		deviceMessage.setPressure(readLittleEndian(message, pressureOffset, 2));
		deviceMessage.setButtons(getButtons(status));
		deviceMessage.setProximity(isInRange(status));
		deviceMessage.setTransducer(getTransducer(status));
		deviceMessage.setMessageType(8);
		return deviceMessage;
	}

	@Override
	public DeviceMessage[] parseMessages(byte[] message) {
		DeviceMessage deviceMessage = parseMessage(message);
		return deviceMessage == null ? null : new DeviceMessage[] { deviceMessage };
	}
}
