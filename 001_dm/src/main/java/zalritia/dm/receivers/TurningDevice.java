package zalritia.dm.receivers;

import com.turningtech.responsecardsdk.receiver.Receiver;

/** A Turning base station found by the Turning SDK, wrapped as a receiver device. */
public class TurningDevice extends SrsDevice {

	protected TurningDevice() {
	}

	public TurningDevice(Receiver receiver) {
		// Device id 0; the SDK receiver id serves as the device URL.
		super(0, receiver.getId());
		setDeviceIO(new TurningDeviceIO(receiver));
	}

	public Receiver getReceiver() {
		// Null when the IO is not a TurningDeviceIO, as after the protected constructor.
		return deviceIO instanceof TurningDeviceIO ? ((TurningDeviceIO) deviceIO).getReceiver() : null;
	}

	/** The base station model, e.g. "RRRF-02"; empty when no receiver is attached. */
	public String getModel() {
		Receiver receiver = getReceiver();
		// A receiver that reports a null model also gives "".
		return receiver == null || receiver.getModel() == null ? "" : receiver.getModel();
	}
}
