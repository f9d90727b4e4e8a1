package zalritia.dm.connections;

/**
 * Pen report of the large USB tablets, whose coordinates need 24 bits: X at byte 2, Y at byte
 * 5, pressure at byte 8.
 */
public class LargeFormatUsbParser extends SmallFormatUsbParser {

	@Override
	protected int getCoordinateSize() {
		// Three bytes hold up to 16777215, and pressure then starts at byte 8.
		return 3;
	}
}
