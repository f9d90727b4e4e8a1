package zalritia.dm.firmware;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The firmware server's manifest (dm670FirmwareUpdates.xml): the zip holding the firmware files
 * and, per device, the newest firmware in it.
 * <pre>
 * &lt;firmwareUpdates zipFilePath="http://host/firmware/firmware.zip" zipFileSize="1234"&gt;
 *   &lt;firmware name="Mobi" revision="4000813G" hexFile="firmware\mobi.hex" noteFile="..." noteFileExists="false"/&gt;
 * &lt;/firmwareUpdates&gt;
 * </pre>
 * A revision is a part number followed by a revision: "4000813G" (part 4000813, revision G) or
 * "4000878-60" (part 4000878, revision 60).
 */
@Root(name = "firmwareUpdates")
public class FirmwareUpdates {

	/**
	 * Inline: the firmware elements sit directly under the root with no wrapper. Not required, so
	 * a manifest with no firmware still reads as an empty list.
	 */
	@ElementList(entry = "firmware", inline = true, type = Firmware.class, required = false)
	private List<IFirmware> firmwares = new ArrayList<IFirmware>();

	/** URL of the zip with the firmware files. */
	@Attribute
	private String zipFilePath;

	/**
	 * Stays -1 when the manifest gives no size.
	 */
	@Attribute(required = false)
	private int zipFileSize = -1;

	public FirmwareUpdates(List<IFirmware> firmwares, String zipFilePath) {
		this.firmwares = firmwares;
		this.zipFilePath = zipFilePath;
	}

	/** Constructor required by the framework. */
	@SuppressWarnings("unused")
	private FirmwareUpdates() {
	}

	public List<IFirmware> getFirmwares() {
		return firmwares;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public int getZipFileSize() {
		return zipFileSize;
	}

	public void setZipFileSize(int zipFileSize) {
		this.zipFileSize = zipFileSize;
	}

	/** Copies the firmware list, zip path and zip size of from into to. */
	public static void copy(FirmwareUpdates from, FirmwareUpdates to) {
		// The list is new, so adding to or removing from either list leaves the other alone. The
		// IFirmware entries themselves are shared.
		to.firmwares = new ArrayList<IFirmware>(from.firmwares);
		to.zipFilePath = from.zipFilePath;
		to.zipFileSize = from.zipFileSize;
	}

	/** The first firmware with this name, or null. */
	public IFirmware find(String name) {
		for (IFirmware firmware : firmwares) {
			if (firmware.getName().equals(name)) {
				return firmware;
			}
		}
		return null;
	}

	/** The first firmware whose revision has the part number of revision, or null. */
	public IFirmware findByPartNumber(String revision) {
		String partNumber = getPartNumber(revision);
		for (IFirmware firmware : firmwares) {
			// Part numbers are compared as exact strings.
			if (getPartNumber(firmware.getRevision()).equals(partNumber)) {
				return firmware;
			}
		}
		return null;
	}

	/**
	 * The first firmware newer than revision among those named name (any name when name is
	 * empty) and, unless matchNameOnly, with the part number of revision.
	 *
	 * @return the firmware, or null if none is newer
	 */
	public IFirmware findHigherFirmwareVersion(String name, String revision, boolean matchNameOnly) {
		String partNumber = getPartNumber(revision);
		for (IFirmware firmware : firmwares) {
			// A null or empty name matches every firmware.
			if ((name == null || name.length() == 0 || firmware.getName().equals(name))
					&& (matchNameOnly || getPartNumber(firmware.getRevision()).equals(partNumber))
					&& firmware.isHigherVersion(revision) > 0) {
				return firmware;
			}
		}
		return null;
	}

	/** The part before the first dash ("4000878-60" gives 4000878), else the revision without a final revision letter ("4000813G" gives 4000813). */
	static String getPartNumber(String revision) {
		// A dash at index 0 is not taken as a separator, so "-60" falls through and, ending in a
		// digit, is returned whole. A null revision throws here.
		int dash = revision.indexOf('-');
		if (dash > 0) {
			return revision.substring(0, dash);
		}
		int end = revision.length();
		// Only one final letter is removed ("4000813AB" gives "4000813A"); an empty revision gives
		// "".
		return (end > 0 && Character.isLetter(revision.charAt(end - 1))) ? revision.substring(0, end - 1) : revision;
	}
}
