package zalritia.dm.connections;

import zalritia.dm.types.TabletTransducer;

/**
 * Report of the digitizer pads, used with a 16-button cursor: bits 0-4 of byte 1 give the
 * pressed button's number (0 for none), bit 6 is in range.
 */
public class DigitizerUsbParser extends LargeFormatUsbParser {

	@Override
	protected boolean isInRange(int status) {
		return (status & 0x40) != 0;
	}

	@Override
	protected long getButtons(int status) {
		// Five bits give a button number, not a mask of pressed buttons.
		return status & 0x1F;
	}

	@Override
	protected TabletTransducer getTransducer(int status) {
		return TabletTransducer.TABLET_TRANSDUCER_16BTN;
	}
}
