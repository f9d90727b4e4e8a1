package zalritia.dm.receivers.cpsir;

/**
 * Second generation CPS IR packets, 8 bytes: 0xA5, pad id (big-endian, 2 bytes), vote key
 * (1..10 for A..J), question number, two reserved bytes and the sum of bytes 0..6.
 */
public class CpsIrGen2Parser extends CpsIrGen1Parser {
	private static final byte SYNC = (byte) 0xA5;

	@Override
	public boolean isValidPacket(byte[] packet) {
		// Fixed at 8 bytes. Only the sync byte, vote key and checksum are checked.
		return packet.length == 8 && packet[0] == SYNC && packet[3] >= 1 && packet[3] <= 10
				&& checksum(packet) == packet[7];
	}

	@Override
	protected byte checksum(byte[] packet) {
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			// Bytes are added as unsigned; the cast keeps the sum modulo 256. Example: a sum of
			// 0x1F3 gives 0xF3.
			sum += packet[i] & 0xFF;
		}
		return (byte) sum;
	}

	@Override
	public String parsePadId(byte[] packet) {
		// Example: 0x01 0x2C gives "300".
		return String.valueOf((packet[1] & 0xFF) << 8 | (packet[2] & 0xFF));
	}

	@Override
	public String parseVote(byte[] packet) {
		// Key 3 gives "C".
		return String.valueOf((char) ('A' + packet[3] - 1));
	}
}
