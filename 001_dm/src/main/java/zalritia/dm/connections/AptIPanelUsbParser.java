package zalritia.dm.connections;

import zalritia.dm.types.TabletTransducer;

/**
 * Pen report of the APT pen displays (HID digitizer layout): byte 1 bit 0 tip, bit 1 barrel,
 * bit 3 eraser, bit 4 in range.
 */
public class AptIPanelUsbParser extends SmallFormatUsbParser {

	@Override
	protected boolean isInRange(int status) {
		// 0x10 is bit 4, the in-range bit.
		return (status & 0x10) != 0;
	}

	@Override
	protected long getButtons(int status) {
		// Keeps bits 0 and 1: tip gives 1, barrel 2, both 3.
		return status & 0x03;
	}

	@Override
	protected TabletTransducer getTransducer(int status) {
		// Bit 3 (0x08) set means eraser; otherwise it is the pen.
		return (status & 0x08) != 0 ? TabletTransducer.TABLET_TRANSDUCER_ERASER_SMALL : TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING;
	}
}
