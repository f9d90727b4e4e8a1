// Stand-in for the commercial serial-port library (a device link, not served by any registry).
// No serial hardware is reached through it: opening a port fails, as it does on a machine
// without that port.
package Serialio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortLocal {
	private final String portName;
	private boolean rts;

	public SerialPortLocal(String portName) throws IOException {
		this.portName = portName;
		throw new IOException("Serial port " + portName + " cannot be opened: no serial hardware");
	}

	public InputStream getInputStream() {
		return InputStream.nullInputStream();
	}

	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	public void setRTS(boolean rts) throws IOException {
		this.rts = rts;
	}

	/** Reads what has arrived into buf; returns the count read. */
	public int getData(byte[] buf) throws IOException {
		return Math.max(0, getInputStream().read(buf));
	}

	public void rxFlush() throws IOException {
	}

	public void close() throws IOException {
	}
}
