package zalritia.dm.connections;

import zalritia.dm.types.TabletTransducer;

/**
 * Pen report of the UCL pen displays: byte 1 bit 0 tip, bit 1 side switch, bit 6 in range.
 */
public class UclIPanelUsbParser extends SmallFormatUsbParser {

	@Override
	protected boolean isInRange(int status) {
		return (status & 0x40) != 0;
	}

	@Override
	protected long getButtons(int status) {
		// Tip and side switch are bits 0 and 1; bit 2 and above are dropped.
		return status & 0x03;
	}

	@Override
	protected TabletTransducer getTransducer(int status) {
		return TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING;
	}
}
