/*
 * Validates and decodes fixed-length vote packets. isValidPacket checks the start byte, the
 * three-digit pad id and the checksum. Both scanning methods slide a window of packetLength bytes
 * over their input and test each window with it. Subclasses reuse the scanning by changing the
 * lengths or by overriding validation, checksum and field parsing.
 */
package zalritia.dm.receivers.cpsir;

import java.util.Arrays;
import java.util.List;

/**
 * First generation CPS IR packets, 8 bytes: STX (0x02), pad id as three ASCII digits, the vote
 * (one ASCII character), two reserved bytes and the XOR of bytes 0..6.
 */
public class CpsIrGen1Parser implements ICpsIrParser {
	protected static final byte STX = 0x02;
	private final int packetLength;
	private final int voteLength;

	public CpsIrGen1Parser() {
		this(8, 1);
	}

	protected CpsIrGen1Parser(int packetLength, int voteLength) {
		this.packetLength = packetLength;
		this.voteLength = voteLength;
	}

	public boolean isValidParser(byte[] firstPacket) {
		// Tries every offset, so the packet need not be at the start of the data; data shorter
		// than packetLength gives false.
		for (int i = 0; i + packetLength <= firstPacket.length; i++) {
			if (isValidPacket(Arrays.copyOfRange(firstPacket, i, i + packetLength))) {
				return true;
			}
		}
		return false;
	}

	public boolean isValidPacket(byte[] packet) {
		if (packet.length != packetLength || packet[0] != STX) {
			return false;
		}
		for (int i = 1; i <= 3; i++) {
			if (packet[i] < '0' || packet[i] > '9') {
				return false;
			}
		}
		// The last byte must equal the XOR of all earlier ones; for 02 '1' '2' '3' 'A' 00 00 that
		// is 02^31^32^33^41^00^00 = 0x73.
		return checksum(packet) == packet[packetLength - 1];
	}

	protected byte checksum(byte[] packet) {
		byte sum = 0;
		for (int i = 0; i < packetLength - 1; i++) {
			sum ^= packet[i];
		}
		return sum;
	}

	public String parsePadId(byte[] packet) {
		// parseInt drops leading zeros, so pad digits "007" give "7".
		return String.valueOf(Integer.parseInt(new String(packet, 1, 3)));
	}

	public String parseVote(byte[] packet) {
		// trim removes the space padding around the vote characters.
		return new String(packet, 4, voteLength).trim();
	}

	public byte[] scanBufferForValidPackets(byte[] buffer, List<byte[]> packets) {
		int i = 0;
		// After a match the window jumps a whole packet; otherwise it moves one byte to find the
		// next start. The bytes returned begin at the first offset without a full window, so there
		// are at most packetLength-1 of them.
		while (i + packetLength <= buffer.length) {
			byte[] candidate = Arrays.copyOfRange(buffer, i, i + packetLength);
			if (isValidPacket(candidate)) {
				packets.add(candidate);
				i += packetLength;
			} else {
				i++;
			}
		}
		return Arrays.copyOfRange(buffer, i, buffer.length);
	}
}
