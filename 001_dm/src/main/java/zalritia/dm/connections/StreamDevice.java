package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.ui.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * A device that talks through a pair of byte streams (a serial port or a Bluetooth link).
 */
public abstract class StreamDevice implements IDeviceIO {
	private static final Logger logger = Logger.getLogger(StreamDevice.class.getName());

	protected InputStream input;
	protected OutputStream output;

	@Element(required = false)
	protected DeviceType deviceType = DeviceType.UNKNOWN;
	@Element(required = false)
	protected String productName = "";
	@Element(required = false)
	protected String firmwareVersion = "";
	@Element(required = false)
	protected String manufacturer = "";
	/** The device's own address, used as its serial number. */
	@Element(required = false)
	protected String address = "";
	@Element(required = false)
	private boolean locked;

	protected StreamDevice() {
	}

	public StreamDevice(InputStream input, OutputStream output) throws IOException {
		// Both streams are needed, since send and the reads use them directly.
		if (input == null || output == null) {
			throw new IOException("A stream device needs both streams");
		}
		this.input = input;
		this.output = output;
	}

	public InputStream getInputStream() {
		return input;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getProductName() {
		return productName;
	}

	public String getFirmWareVersion() {
		return firmwareVersion;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSerialNumber() {
		return address;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLock(boolean locked) {
		this.locked = locked;
	}

	public boolean hasInput() throws IOException {
		// input is null for devices made with the no-argument constructor.
		return input != null && input.available() > 0;
	}

	/** Stream devices without a name store keep the name on the host only. */
	public void writeDisplayNameToDevice(String displayName) {
		logger.config("Device " + deviceType + " does not store a name: " + displayName);
	}

	public void send(byte[] command) throws IOException {
		logger.log(Level.CONFIG, "Sending to device: " + Utilities.byteArrayToHexString(command));
		output.write(command);
		// Flushed each time so buffered bytes reach the device before any wait.
		output.flush();
	}

	/**
	 * Sends the command, then waits the given milliseconds for the device to act on it.
	 */
	public void send(byte[] command, int waitMillis) throws IOException {
		send(command);
		try {
			Thread.sleep(waitMillis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers still see the interrupt; the wait is cut
			// short.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Drops everything the device has sent so far.
	 */
	protected void flushBuffer() throws IOException {
		int available;
		// skip may drop fewer bytes than asked, and more may arrive meanwhile, so this loops until
		// nothing is available.
		while ((available = input.available()) > 0) {
			input.skip(available);
		}
	}
}
