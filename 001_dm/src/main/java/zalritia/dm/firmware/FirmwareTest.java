/*
 * JUnit checks of Firmware: the constructor's getters, how isHigherVersion orders revision
 * strings, and that toString returns the revision.
 */
package zalritia.dm.firmware;

import junit.framework.TestCase;

public class FirmwareTest extends TestCase {

	public void testConstructor() {
		IFirmware f = new Firmware("mobi", "revA", "mobi.hex", "mobi.txt", false);
		assertEquals("mobi.hex", f.getHexFile());
		assertEquals("mobi", f.getName());
		assertEquals("mobi.txt", f.getNoteFile());
		assertEquals("revA", f.getRevision());
	}

	public void testHigherVersion() {
		assertTrue(new Firmware("mobi", "revB", "mobi.hex", "mobi.txt", false).isHigherVersion("revA") > 0);
		assertFalse(new Firmware("mobi", "rev-00", "mobi.hex", "mobi.txt", false).isHigherVersion("revB") > 0);
		assertTrue(new Firmware("mobi", "rev-01", "mobi.hex", "mobi.txt", false).isHigherVersion("rev-00") > 0);
		IFirmware fw = new Firmware("mobi", "revA", "mobi.hex", "mobi.txt", false);
		// A plain revision counts as higher than any dashed number, giving 1. "rev-A" fails to
		// parse, so it counts as invalid and yields 0.
		assertTrue(fw.isHigherVersion("rev-55") > 0);
		assertFalse(fw.isHigherVersion("rev-A") > 0);
	}

	public void testToString() {
		assertEquals("revB", new Firmware("mobi", "revB", "mobi.hex", "mobi.txt", false).toString());
	}
}
