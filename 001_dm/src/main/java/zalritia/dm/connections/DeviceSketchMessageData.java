package zalritia.dm.connections;

/**
 * One point of a note sketched on a Mobi: bytes 6 finger, 7 final-point flag, 8-9 x, 10-11 y,
 * 12-13 width, 14-15 height (low byte first), 16 color, 17 pen type, 18 pen width.
 */
public class DeviceSketchMessageData extends DeviceAdvanceMessageData {
	private int finger;
	private boolean finalPoint;
	private int x;
	private int y;
	private int width;
	private int height;
	private int color;
	private int penType;
	private int penWidth;

	public static DeviceSketchMessageData buildNewDeviceSketchMessageData(byte[] buf) {
		// buf must hold at least 19 bytes. Only bit 0 of byte 7 marks the final point; its other
		// bits are ignored. Coordinates and size are unsigned, 0 to 65535, so bytes 8-9 as 0x10
		// 0x27 give x = 10000.
		return buildNewDeviceSketchMessageData(buf[6] & 0xFF, (buf[7] & 0x01) == 0x01, (int) readLittleEndian(buf, 8, 2),
				(int) readLittleEndian(buf, 10, 2), (int) readLittleEndian(buf, 12, 2), (int) readLittleEndian(buf, 14, 2),
				buf[16] & 0xFF, buf[17] & 0xFF, buf[18] & 0xFF);
	}

	public static DeviceSketchMessageData buildNewDeviceSketchMessageData(int finger, boolean finalPoint, int x, int y, int width,
			int height, int color, int penType, int penWidth) {
		DeviceSketchMessageData data = new DeviceSketchMessageData();
		data.finger = finger;
		data.finalPoint = finalPoint;
		data.x = x;
		data.y = y;
		data.width = width;
		data.height = height;
		data.color = color;
		data.penType = penType;
		data.penWidth = penWidth;
		return data;
	}

	public int getFinger() {
		return finger;
	}

	public boolean isFinalPoint() {
		return finalPoint;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getColor() {
		return color;
	}

	public int getPenType() {
		return penType;
	}

	public int getPenWidth() {
		return penWidth;
	}

	/** Sketch points belong to the note of their own device, active or not. */
	public boolean bypassActiveState() {
		return true;
	}

	public String toString() {
		return "Sketch [finger=" + finger + ", final=" + finalPoint + ", x=" + x + ", y=" + y + ", " + width + "x" + height
				+ ", color=" + color + ", penType=" + penType + ", penWidth=" + penWidth + "]";
	}
}
