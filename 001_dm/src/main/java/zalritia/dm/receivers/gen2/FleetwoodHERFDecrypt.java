package zalritia.dm.receivers.gen2;

/**
 * Encrypts and decrypts the 32-byte packets of Higher Ed RF clickers: XTEA (32 rounds) on each
 * 8-byte block, with the receiver key of the given index.
 */
public class FleetwoodHERFDecrypt {
	private static final int DELTA = 0x9E3779B9;
	private static final int ROUNDS = 32;
	private static final int[] BASE_KEY = { 0x46574431, 0x48455246, 0x5A414C52, 0x47454E32 };

	private final int[] key;

	public FleetwoodHERFDecrypt(int keyIndex) {
		// Cloned so the shared base key is never changed. The index alters only the first word;
		// index 0 uses the base key.
		this.key = BASE_KEY.clone();
		key[0] ^= keyIndex;
	}

	/** The packet bytes of a hex string, encrypted block by block (a partial last block stays plain). */
	public byte[] encryptPackets(String hex) {
		byte[] data = ByteUtil.fromHexString(hex);
		// Only whole 8-byte blocks are processed; up to 7 trailing bytes stay as they are.
		for (int o = 0; o + 8 <= data.length; o += 8) {
			// Blocks are read as two big-endian words.
			int v0 = readInt(data, o), v1 = readInt(data, o + 4), sum = 0;
			for (int i = 0; i < ROUNDS; i++) {
				// The unsigned shift >>> is required; >> would give other results for negative
				// words.
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
			}
			writeInt(data, o, v0);
			writeInt(data, o + 4, v1);
		}
		return data;
	}

	/** The decrypted packet bytes as an upper-case hex string. */
	public String decryptPackets(byte[] packets) {
		// Works on a copy, so the caller's array is left unchanged.
		byte[] data = packets.clone();
		for (int o = 0; o + 8 <= data.length; o += 8) {
			// DELTA * ROUNDS wraps in int exactly as 32 additions of DELTA do, so decryption
			// starts where encryption ended.
			int v0 = readInt(data, o), v1 = readInt(data, o + 4), sum = DELTA * ROUNDS;
			for (int i = 0; i < ROUNDS; i++) {
				// Mirrors encryption in reverse: v1 is undone first and sum is stepped down
				// between the two halves.
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
			}
			writeInt(data, o, v0);
			writeInt(data, o + 4, v1);
		}
		return ByteUtil.toHexString(data);
	}

	private static int readInt(byte[] b, int o) {
		return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF);
	}

	private static void writeInt(byte[] b, int o, int v) {
		b[o] = (byte) (v >>> 24);
		b[o + 1] = (byte) (v >>> 16);
		b[o + 2] = (byte) (v >>> 8);
		b[o + 3] = (byte) v;
	}
}
