package zalritia.dm.receivers.gen3;

/** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) over the bytes of a Gen3 frame. */
public class Gen3CRC16 {
	public int value = 0xFFFF;

	public void update(byte b) {
		value ^= (b & 0xFF) << 8;
		for (int i = 0; i < 8; i++) {
			value = (value & 0x8000) != 0 ? (value << 1) ^ 0x1021 : value << 1;
		}
		// The left shifts can pass 16 bits; the mask cuts them off. The bytes of "123456789" give
		// 0x29B1.
		value &= 0xFFFF;
	}

	public void reset() {
		value = 0xFFFF;
	}
}
