package zalritia.dm.connections;

import Serialio.SerialPortLocal;

import java.io.IOException;

/**
 * IO of a device on a serial port.
 */
public interface ISerialIO {
	/** True when the device on the port answers. */
	public boolean pingPort();

	/** A check run after the port is opened; true when no further check is needed. */
	public default boolean secondaryInitialization(SerialPortLocal port) throws IOException {
		// True by default, so ports that need no extra check pass straight through.
		return true;
	}
}
