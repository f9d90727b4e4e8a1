/*
 * Drives a Gen2 base over USB HID using the Gen2 serial class's commands, packets and call order.
 * Its write and readReply overrides send and read reports through the NativeUSB handle instead of
 * a stream. With no stream set, no notification thread is started.
 */
package zalritia.dm.receivers.gen2;

import zalritia.dm.connections.usb.NativeUSB;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.SrsConfiguration;

import java.io.IOException;
import java.util.Arrays;

/**
 * A Gen2 receiver on USB HID: the same commands and packets as the serial one, written and read
 * as HID reports through the native USB handle. The device's input thread polls the reports.
 */
public class Gen2RfSrsHidDeviceIO extends Gen2RfSrsDeviceIO {
	private long nativeInstanceHandle;
	private int pid;

	protected Gen2RfSrsHidDeviceIO() {
	}

	public Gen2RfSrsHidDeviceIO(long nativeInstanceHandle) {
		super(new SrsConfiguration());
		this.nativeInstanceHandle = nativeInstanceHandle;
		deviceType = DeviceType.SRS_GEN2_HID;
		productName = deviceType.getDisplayName();
		// Without a stream there is nothing to flush, so flushing is skipped.
		isFlushBuffer = false;
	}

	@Override
	protected void write(byte[] frame) throws IOException {
		char[] report = new char[frame.length];
		for (int i = 0; i < frame.length; i++) {
			report[i] = (char) (frame[i] & 0xFF);
		}
		if (!NativeUSB.writeCommand(nativeInstanceHandle, report)) {
			throw new IOException("Could not write to the Gen2 HID receiver");
		}
	}

	@Override
	protected byte[] readReply(long timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			byte[] report = getMessage();
			for (int i = 0; report != null && i < 2 && i + 1 < report.length; i++) {
				if (report[i] == STX) {
					return Arrays.copyOfRange(report, i + 2, Math.min(report.length, i + 2 + (report[i + 1] & 0xFF)));
				}
			}
			if (!pauseBeforeRead()) {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean hasInput() {
		return true;
	}

	@Override
	public byte[] getMessage() {
		return NativeUSB.readNativeUsbState(nativeInstanceHandle);
	}

	@Override
	public String getSerialNumber() {
		return NativeUSB.getNativeUsbSerialNumber(nativeInstanceHandle);
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
