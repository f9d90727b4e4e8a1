/*
 * Loads a firmware file into memory and reads it as a DfuSe container. isValid rereads the file,
 * parses the 11-byte prefix and the 16-byte suffix into fields, and checks the signatures and the
 * trailing CRC. getImages cuts the first target's image out of the bytes left by the last read.
 * Both depend on fileData, which read replaces on every call and sets to null on failure, so read
 * or isValid must run before getImages can return anything.
 */
package zalritia.dm.devices;

import zalritia.dm.firmware.FirmwareFileConfiguration;
import zalritia.dm.ui.Utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class Touchboard2FirmwareFileConfiguration extends FirmwareFileConfiguration<byte[]> {
	private static final Logger logger = Logger.getLogger(Touchboard2FirmwareFileConfiguration.class.getName());

	/**
	 * Whole file contents from the last read call; null if the file could not be opened or read.
	 */
	byte[] fileData;

	/**
	 * Set only by parsePrefix, from prefix offset 6.
	 */
	int imageSize;

	private String prefixSignature;

	private String suffixSignature;

	/**
	 * Stored CRC taken from the last four file bytes by parseSuffix.
	 */
	private int validCrc;

	/**
	 * Construct a new Configuration
	 * 
	 * @throws Exception
	 */
	public Touchboard2FirmwareFileConfiguration(String fileName) throws Exception {
		this(fileName, "");
	}

	/**
	 * Construct a new Configuration setting both local and fully qualified title
	 * 
	 * @throws Exception
	 */
	public Touchboard2FirmwareFileConfiguration(String fileName, String title) throws Exception {
		super(fileName, title);
	}

	/*
	 * This function will load firmware file image from filesystem
	 */
	public byte[] read(int baseAddress) {
		String fileToOpen = getFilePath();
		DataInputStream dis = null;
		try {
			File file = new File(fileToOpen);
			// The buffer is sized to the file length at this moment, cast to int.
			byte[] bytes = new byte[(int) file.length()];

			dis = new DataInputStream(new FileInputStream(file));
			int bytesRead = dis.read(bytes);
			System.out.println("bytesRead=" + bytesRead);
			fileData = bytes;
		} catch (FileNotFoundException e) {
			logger.severe("Could not find firmware update file: " + fileToOpen);
			fileData = null;
		} catch (IOException e) {
			logger.severe(e.getLocalizedMessage());
			fileData = null;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
		return fileData;
	}

	/**
	 * @return
	 */
	public int getImageSize() {
		return imageSize;
	}

	public List<byte[]> getImages() {
		List<byte[]> images = new ArrayList<byte[]>();

		// The 11-byte file prefix and the 274-byte target prefix must both fit, so a 284-byte file
		// gives an empty list.
		if (fileData == null || fileData.length < 0 + 11 + 274) {
			logger.severe("Firmware update file is too short to contain a target prefix");
			return images;
		}

		// Local value read straight from fileData offset 6; it does not update the imageSize
		// field.
		int imageSize = getIntegerValueBigEndian(fileData, 0 + 6);
		System.out.println("imageSize=" + imageSize);

		/*************************************
		 * Prefix
		 *************************************/
		byte[] targetPrefix = new byte[274];
		System.arraycopy(fileData, 0 + 11, targetPrefix, 0, targetPrefix.length);
		System.out.println("targetPrefix: " + Utilities.byteArrayToHexString(targetPrefix));

		// Target prefix layout read here: signature in bytes 0-5, alternate setting flag at 6,
		// named flag at 7, name in 11-265, target size at 266 and element count at 270.
		String szTargetSignature = toAsciiString(targetPrefix, 0, 6);
		System.out.println("targetSignature=" + szTargetSignature);
		boolean bAlternateSetting = targetPrefix[6] == 1;
		System.out.println("bAlternateSetting=" + bAlternateSetting);
		boolean bTargetNamed = targetPrefix[7] == 1;
		System.out.println("bTargetNamed=" + bTargetNamed);
		if (bTargetNamed) {
			String szTargetName = toAsciiString(targetPrefix, 11, 11 + 255);
			System.out.println("szTargetName=" + szTargetName);
		}
		int dwTargetSize = getIntegerValueBigEndian(targetPrefix, 11 + 255);
		System.out.println("dwTargetSize=" + dwTargetSize);
		int dwNbElements = getIntegerValueBigEndian(targetPrefix, 11 + 255 + 4);
		System.out.println("dwNbElements=" + dwNbElements);

		/*************************************
		 * target 0 image
		 *************************************/
		int targetImageStart = 0 + 11 + 274;
		// Rejects negative sizes and sizes that run past the end of the file; for example, a
		// 1000-byte file allows at most 715 bytes.
		if (dwTargetSize < 0 || dwTargetSize > fileData.length - targetImageStart) {
			logger.severe("Target size in firmware update file exceeds file length: " + dwTargetSize);
			return images;
		}
		byte[] image = new byte[dwTargetSize];
		System.arraycopy(fileData, targetImageStart, image, 0, image.length);

		images.add(image);

		return images;
	}

	/**
	 * Builds the int with the byte at start as the least significant byte, so bytes 10 00 00 00
	 * give 16; the sign of the fourth byte carries into the result.
	 */
	private int getIntegerValueBigEndian(byte[] bytes, int start) {
		return (((0x00) | (bytes[start++] & 0xff) | ((bytes[start++] << 8)) & 0xffff) | ((bytes[start++] << 16) & 0xffffff) | ((bytes[start] << 24)));
	}

	private int getIntegerValueLittleEndian(byte[] bytes, int start) {
		return (((0x00) | (bytes[start--] & 0xff) | ((bytes[start--] << 8)) & 0xffff) | ((bytes[start--] << 16) & 0xffffff) | ((bytes[start] << 24)));
	}

	/**
	 * Converts data to Ascii. This may not be 100% correct as I believe there are platform specific differences if there is not an Ascii character on a particular platform/locale
	 */
	public static String toAsciiString(byte[] byteData, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (byteData[i] != 0) {
				sb.append((char) byteData[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Indicates whether or not the firmware file is a DfuSe file with a matching CRC.
	 * 
	 * @return true if the DfuSe signatures are present and the stored CRC matches the file contents
	 */
	public boolean isValid() {

		// Rereads the file each time, so fileData and the parsed fields follow the current file
		// contents.
		read(0);
		// Sixteen bytes cover the suffix and also the 11-byte prefix.
		if (fileData == null || fileData.length < 16) {
			return false;
		}
		parsePrefix();
		parseSuffix();

		return isValidDfuFile() && isValidCrc();
	}

	private boolean isValidDfuFile() {
		// Offset length-8 is the same as suffix offset 8, so this reads the same three bytes as
		// parseSuffix.
		String suffixSignature = toAsciiString(fileData, fileData.length - 8, fileData.length - 8 + 3);
		return "DfuSe".equals(prefixSignature) && "UFD".equals(suffixSignature);
	}

	private void parsePrefix() {
		byte[] prefix = new byte[11];
		System.arraycopy(fileData, 0, prefix, 0, prefix.length);
		System.out.println("prefix: " + Utilities.byteArrayToHexString(prefix));

		// Five bytes: byte 5 is not part of the signature, and the image size starts at offset 6.
		prefixSignature = toAsciiString(prefix, 0, 5);
		System.out.println("prefixSignature=" + prefixSignature);
		imageSize = getIntegerValueBigEndian(prefix, 6);
		System.out.println("imageSize=" + imageSize);
		// Byte values above 127 come out negative here, because byte is signed.
		int numberOfImages = prefix[10];
		System.out.println("numberOfImages=" + numberOfImages);

	}

	private void parseSuffix() {
		byte[] suffix = new byte[16];
		// The suffix is the last 16 bytes of the file, with its signature at suffix offset 8 and
		// the stored CRC in its last four bytes.
		System.arraycopy(fileData, fileData.length - 16, suffix, 0, suffix.length);
		System.out.println("suffix: " + Utilities.byteArrayToHexString(suffix));

		suffixSignature = toAsciiString(suffix, 8, 11);
		System.out.println("suffixSignature=" + suffixSignature);

		// Read from fileData rather than from suffix; both point at the last four bytes of the
		// file.
		validCrc = getIntegerValueBigEndian(fileData, fileData.length - 4);
		System.out.println("validCrc as int: " + validCrc);
	}

	@SuppressWarnings("unused")
	private int getId(byte[] bytes, int start) {
		int id = ((0x00) | (bytes[start++] & 0xff) | ((bytes[start] << 8)) & 0xffff);
		System.out.println("id=" + id);
		return id;
	}

	private boolean isValidCrc() {
		String validCRCString = Integer.toHexString(validCrc);
		System.out.println("validCrc (as HEX String)       = " + validCRCString);

		CRC32 crc32 = new CRC32();
		// The stored CRC's own four bytes are left out of the checksum.
		crc32.update(fileData, 0, fileData.length - 4);
		final int crc = (int) crc32.getValue();

		/* Since the CRC obtained from Java's CRC32 library was computed in a different way than the CRC's stored in the DfuSe file we have to xor it with -1 */
		String crcString = Integer.toHexString(~crc);
		System.out.println("CRC32 (via Java's library)     = " + crcString);

		// Comparing the hex text is the same as comparing the two ints, since toHexString gives
		// one form for each value.
		return validCRCString.equals(crcString);
	}
}
