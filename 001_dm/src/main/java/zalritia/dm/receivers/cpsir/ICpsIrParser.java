package zalritia.dm.receivers.cpsir;

import java.util.List;

/** Reads the vote packets of one generation of CPS IR receiver. */
public interface ICpsIrParser {
	/** True when the first data of a receiver shows it speaks this parser's packets. */
	boolean isValidParser(byte[] firstPacket);
	/**
	 * Checks one packet of exactly this parser's length.
	 */
	boolean isValidPacket(byte[] packet);
	String parsePadId(byte[] packet);
	String parseVote(byte[] packet);
	/** Moves the whole valid packets of the buffer to packets; returns the bytes left over. */
	byte[] scanBufferForValidPackets(byte[] buffer, List<byte[]> packets);
}
