/*
 * Gives the RF receiver's text-line protocol to a high speed IR receiver, changing only what
 * differs: the device type, the word expected back from "ID?", and the keypad types put on
 * responses. Channel setup only logs a line. Homework is refused without sending anything to the
 * receiver.
 */
package zalritia.dm.receivers.responseIO;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.KeypadType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * A ResponseIO high speed IR receiver: the RF receiver's line protocol, answering "ID?" with
 * "IR"; it has no channel and no homework.
 */
public class GtcoHSIRDeviceIO extends GtcoRfDeviceIO {
	private static final Logger logger = Logger.getLogger(GtcoHSIRDeviceIO.class.getName());

	protected GtcoHSIRDeviceIO() {
	}

	public GtcoHSIRDeviceIO(InputStream input, OutputStream output) throws IOException {
		super(input, output);
		setType(DeviceType.GTCO_HSIR);
	}

	@Override
	protected String getIdReply() {
		return "IR";
	}

	@Override
	protected KeypadType getKeypadType() {
		return KeypadType.IR;
	}

	@Override
	protected KeypadType getInstructorKeypadType() {
		return KeypadType.IR_MASTER;
	}

	@Override
	public void configureReceiver() {
		logger.config("An IR receiver has no channel to configure");
	}

	/**
	 * Returns false before any command is sent, so votingEnabled keeps its earlier value and votes
	 * are handled as before.
	 */
	@Override
	public boolean startHomework(int numberOfQuestions) {
		return false;
	}

	@Override
	public boolean endHomework() {
		return false;
	}

}
