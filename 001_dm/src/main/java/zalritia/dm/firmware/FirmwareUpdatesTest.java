/*
 * Tests FirmwareUpdates on a fixed list of five firmware entries built in setUp, covering the
 * constructor, copying one instance into another, and finding a higher revision by name or by
 * revision.
 */
package zalritia.dm.firmware;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class FirmwareUpdatesTest extends TestCase {
	private FirmwareUpdates fu;
	private List<IFirmware> fs;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		fs = new ArrayList<IFirmware>();
		fs.add(new Firmware("mobi", "revA", "mobi.hex", "mobi.txt", false));
		fs.add(new Firmware("hub", "revB", "hub.hex", "hub.txt", false));
		fs.add(new Firmware("lw", "rev-05", "lw.hex", "lw.txt", false));
		fs.add(new Firmware("lw hub", "rev-00", "lwhub.hex", "lwhub.txt", false));
		fs.add(new Firmware("part number", "123456-01", "partnumber.hex", "partnumber.txt", false));
		fu = new FirmwareUpdates(fs, "zipfile");
	}

	public void testConstructor() {
		assertEquals(fs.size(), fu.getFirmwares().size());
		assertEquals("zipfile", fu.getZipFilePath());
	}

	public void testCopy() {
		List<IFirmware> _fs = new ArrayList<IFirmware>();
		_fs.add(new Firmware("lw", "rev-05", "lw.hex", "lw.txt", false));
		_fs.add(new Firmware("lw hub", "rev-00", "lwhub.hex", "lwhub.txt", false));

		FirmwareUpdates _fu = new FirmwareUpdates(_fs, "zipfileX");
		_fu.setZipFileSize(5000);

		// copy takes the source first and the target second: the asserts expect fu to end up with
		// the source's two entries, the zip path zipfileX and the size 5000.
		FirmwareUpdates.copy(_fu, fu);

		assertEquals(_fs.size(), fu.getFirmwares().size());
		assertEquals("zipfileX", fu.getZipFilePath());
		assertEquals(5000, fu.getZipFileSize());
	}

	/**
	 * The asserts fix the lookup results: hub at revA finds the hub entry at revB, a blank name
	 * with rev-05 finds the mobi entry at revA, a blank name with 123456-00 finds the part number
	 * entry at 123456-01, and mobi at its own revision revA finds nothing.
	 */
	public void testFindHighestFirmwareVersion() {
		// Higher version.
		IFirmware fw = fu.findHigherFirmwareVersion("hub", "revA", true);
		assertEquals("hub.hex", fw.getHexFile());
		assertEquals("hub", fw.getName());
		assertEquals("hub.txt", fw.getNoteFile());
		assertEquals("revB", fw.getRevision());

		// Higher version with blank name.
		fw = fu.findHigherFirmwareVersion("", "rev-05", false);
		assertEquals("mobi.hex", fw.getHexFile());
		assertEquals("mobi", fw.getName());
		assertEquals("mobi.txt", fw.getNoteFile());
		assertEquals("revA", fw.getRevision());

		// Higher version with part number.
		fw = fu.findHigherFirmwareVersion("", "123456-00", false);
		assertEquals("partnumber.hex", fw.getHexFile());
		assertEquals("part number", fw.getName());
		assertEquals("partnumber.txt", fw.getNoteFile());
		assertEquals("123456-01", fw.getRevision());

		// Not higher version.
		fw = fu.findHigherFirmwareVersion("mobi", "revA", false);
		assertEquals(null, fw);
	}

}
