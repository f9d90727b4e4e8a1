package zalritia.dm.connections;

/**
 * Reads the RFCOM module version of a dual board from its reply to the hub query.
 */
public class DBQueryCommandParser extends RFHubQueryCommandParser {

	public String getDbRfComVersion() {
		// Null until a parse of a reply has succeeded.
		return getFirmWareVersion();
	}
}
