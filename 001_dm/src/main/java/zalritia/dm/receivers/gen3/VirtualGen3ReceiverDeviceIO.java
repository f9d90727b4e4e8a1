package zalritia.dm.receivers.gen3;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.simulator.VirtualConnection;
import zalritia.dm.virtual.IVirtualDeviceIO;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * A Gen3 receiver of the device simulator: the frames go over the simulator link as the 64
 * bytes a USB report carries (no report byte). A frame of 0x0F bytes means the simulator
 * unplugged the receiver.
 */
public class VirtualGen3ReceiverDeviceIO extends Gen3ReceiverDeviceIO implements IVirtualDeviceIO {
	private static final Logger logger = Logger.getLogger(VirtualGen3ReceiverDeviceIO.class.getName());
	/**
	 * 64: the frame without its leading report byte, which the simulator link never carries.
	 */
	private static final int REPORT = Gen3Directives.FRAME_LENGTH - 1;

	private DataInputStream input;
	private DataOutputStream output;
	private IDeviceConnection connection;

	public VirtualGen3ReceiverDeviceIO() {
		super(0);
	}

	public void setInputStream(DataInputStream stream) {
		input = stream;
	}

	public void setOutputStream(DataOutputStream stream) {
		output = stream;
	}

	public void setConnection(IDeviceConnection connection) {
		this.connection = connection;
	}

	/** A whole frame when the simulator sent one, else null. */
	@Override
	public byte[] getMessage() throws IOException {
		// Reads only once a whole report is waiting, so readFully does not block on a partial one;
		// until then this returns null.
		if (input == null || input.available() < REPORT) {
			return null;
		}
		byte[] frame = new byte[Gen3Directives.FRAME_LENGTH];
		// Starting at offset 1 leaves the report byte at zero, so the indexes match the full frame
		// layout.
		input.readFully(frame, 1, REPORT);
		// Stops at the first byte that is not 0x0F; only a report of all 64 bytes 0x0F counts as
		// unplugged.
		for (int i = 1; i < frame.length && frame[i] == 0x0F; i++) {
			if (i == frame.length - 1) {
				logger.info("Simulator unplugged the Gen3 receiver");
				((VirtualConnection) connection).disconnectDevice();
				return null;
			}
		}
		return frame;
	}

	@Override
	protected void sendDirective(byte[] directive) {
		try {
			synchronized (this) {
				// Byte 0 of the directive is not sent; the lock stops directives from two threads
				// interleaving.
				output.write(directive, 1, REPORT);
				output.flush();
			}
		} catch (IOException e) {
			logger.warning("Could not send to the simulated Gen3 receiver: " + e.getMessage());
		}
	}

	@Override
	protected void setSerialNumber() {
		// Needs setConnection first, or this throws NullPointerException.
		serialNumber = "SIM-" + connection.getDeviceUrl();
	}
}
