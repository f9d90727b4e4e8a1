package zalritia.dm.receivers.gen3;

/**
 * The last acknowledgement (type 0x90) the base sent. Byte 2 is the status code of the directive,
 * byte 6 holds the flags: bit 0 data EEPROM CRC fail, bit 1 last directive CRC fail, bit 2 message
 * buffer full.
 */
public class Gen3Acknowledgement {
	private volatile byte[] directive;
	/**
	 * The fields are volatile for readers on other threads. directive is written before changed,
	 * so a reader that sees changed also sees the new directive.
	 */
	private volatile boolean changed;

	public void setDirective(byte[] directive) {
		this.directive = directive;
		changed = true;
	}

	public boolean isChanged() {
		return changed;
	}

	public void resetChanged() {
		changed = false;
	}

	public int getStatusCodeOne() {
		// -1 until an acknowledgement has arrived.
		return directive == null ? -1 : directive[2] & 0xFF;
	}

	public boolean isDataEepromCrcFail() {
		return flag(0x01);
	}

	public boolean isLastDirectiveCRCFail() {
		return flag(0x02);
	}

	public boolean isMessageBufferFull() {
		return flag(0x04);
	}

	private boolean flag(int mask) {
		return directive != null && (directive[6] & mask) != 0;
	}
}
