// Stand-in for the commercial serial-port library (a device link, not served by any registry).
// No serial hardware is reached: nothing arrives on the port and nothing written leaves it.
package Serialio;

import java.io.IOException;

public class SerialPortLocal {
	private boolean rts;

	public void setRTS(boolean rts) throws IOException {
		this.rts = rts;
	}

	/** Reads what has arrived into buf; returns the count read (none ever arrives here). */
	public int getData(byte[] buf) throws IOException {
		return 0;
	}

	public void rxFlush() throws IOException {
	}
}
