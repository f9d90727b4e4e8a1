package zalritia.dm.connections;

import zalritia.dm.ICursorController;
import zalritia.dm.devices.ICalibrateListener;
import zalritia.dm.types.TabletTransducer;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * A pen device on a byte stream sending fixed-size binary reports. A report starts with the only
 * byte that has bit 7 set; subclasses decode its fields.
 */
public abstract class PointerDeviceIO extends StreamDevice implements IPointerDeviceIO {
	private static final Logger logger = Logger.getLogger(PointerDeviceIO.class.getName());

	protected int maxX;
	protected int maxY;
	@Element(required = false)
	protected String deviceSizeDisplayString = "";
	/** Address of this host, written to devices that pair with it. */
	protected String hostAddress;

	protected PointerDeviceIO() {
	}

	public PointerDeviceIO(InputStream input, OutputStream output) throws IOException {
		super(input, output);
	}

	protected abstract int getOutputFormatByteSize();
	protected abstract boolean isSoftKeyMessage(byte[] message);
	protected abstract DeviceMessage processSoftKeyMessage(byte[] message);
	protected abstract TabletTransducer getTransducerType(byte[] message);
	protected abstract int getXCoordinate(byte[] message);
	protected abstract int getYCoordinate(byte[] message);
	protected abstract long processTransducerInfo(byte[] message, TabletTransducer type);
	protected abstract long getMenu(byte[] message);
	protected abstract byte[] getBeepCommand();

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMaxY() {
		return maxY;
	}

	/** The size in inches and centimeters, from the 1000 lines per inch the device reports in. */
	public String getDeviceSizeDisplayString() {
		// Without a reported size, the last string (empty at first) is kept. Inches are whole
		// numbers: maxX 24500 gives 24 in and 60.96 cm.
		if (maxX > 0 && maxY > 0) {
			int inchX = maxX / 1000;
			int inchY = maxY / 1000;
			deviceSizeDisplayString = inchX + "x" + inchY + "(in), " + (inchX * 2.54) + "x" + (inchY * 2.54) + "(cm)";
		}
		return deviceSizeDisplayString;
	}

	public void beep() {
		try {
			// A failed beep is only logged, and the caller is not told.
			send(getBeepCommand());
		} catch (IOException e) {
			logger.warning("Unable to beep " + productName + ": " + e.getMessage());
		}
	}

	/** Stream pen devices go to sleep by themselves; only some take a time. */
	public void setInactivityTime(int inactivityTime) {
	}

	/**
	 * Reads the next report; null when none is complete yet.
	 */
	public DeviceMessage getMessage() throws IOException {
		byte[] report = readReport();
		if (report == null) {
			return null;
		}
		// Soft key reports are told apart before the position layout is applied to them.
		if (isSoftKeyMessage(report)) {
			return processSoftKeyMessage(report);
		}
		return processStandardMessage(report);
	}

	private byte[] readReport() throws IOException {
		int first;
		// Bytes below 0x80 are skipped until a report start, which resynchronises after a partial
		// or corrupt report.
		do {
			// Returns null rather than block when nothing waits; the bytes skipped so far are
			// gone.
			if (input.available() <= 0) {
				return null;
			}
			first = input.read();
		} while (first < 0x80);
		byte[] report = new byte[getOutputFormatByteSize()];
		report[0] = (byte) first;
		int length = 1;
		// Once a start byte is read, this blocks until the rest of the report arrives. An end of
		// stream drops the partial report.
		while (length < report.length) {
			int read = input.read(report, length, report.length - length);
			if (read < 0) {
				return null;
			}
			length += read;
		}
		return report;
	}

	/**
	 * Position report: bit 5 of byte 3 set means the pen is out of proximity.
	 */
	protected DeviceMessage processStandardMessage(byte[] message) {
		DeviceMessage dev = new DeviceMessage();
		TabletTransducer transducer = getTransducerType(message);
		dev.setTransducer(transducer);
		dev.setX(getXCoordinate(message));
		dev.setY(getYCoordinate(message));
		dev.setButtons(processTransducerInfo(message, transducer));
		// The bit is inverted: clear means the pen is in proximity.
		dev.setProximity((message[3] & 0x20) == 0);
		dev.setMaxX(maxX);
		dev.setMaxY(maxY);
		dev.setDeviceType(deviceType);
		dev.setMessageType(8);
		return dev;
	}

	/** Calibration runs in the device from the pen reports; the IO has no part in it. */
	public void calibrate(ICalibrateListener listener, ICursorController parent) {
	}

	public List<Point> getCalibrationPoints() {
		return null;
	}

	public Double[][][] getXtransformation() {
		return null;
	}

	public Double[][][] getYtransformation() {
		return null;
	}
}
