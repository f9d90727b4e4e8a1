package zalritia.dm.connections;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Reads the firmware version from the hub's reply to the hub query: the text
 * "40-nnnnn rev release [date]" somewhere in the packet gives "40nnnnn-rev" (numeric revision)
 * or "40nnnnnREV" (letter revision).
 */
public class RFHubQueryCommandParser implements ICommandParser<Boolean, byte[]> {
	private static final Logger logger = Logger.getLogger(RFHubQueryCommandParser.class.getName());

	private String firmWareVersion;

	public String getFirmWareVersion() {
		return firmWareVersion;
	}

	@Override
	public Boolean parse(byte[] data) {
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int pos = text.indexOf("40-");
		if (pos < 0) {
			logger.config("No version in hub query reply");
			return false;
		}
		// Spaces and NUL padding both split tokens. "40-12345 07 release" gives "4012345-7",
		// because parseInt drops the leading zero. "40-12345 B release" gives "4012345B".
		String[] tokens = text.substring(pos).trim().split("[ \\x00]+");
		// Needs the model, the revision and the release word. On failure the version from an
		// earlier parse is kept.
		if (tokens.length < 3) {
			return false;
		}
		String model = tokens[0].replace("-", "");
		firmWareVersion = tokens[1].matches("\\d+") ? model + "-" + Integer.parseInt(tokens[1]) : model + tokens[1];
		return true;
	}
}
