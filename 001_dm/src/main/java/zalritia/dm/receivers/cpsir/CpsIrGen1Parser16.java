package zalritia.dm.receivers.cpsir;

/**
 * First generation CPS IR packets of the 16 byte kind: STX, pad id as three ASCII digits, ten
 * vote characters (space padded), a reserved byte and the XOR of bytes 0..14.
 */
public class CpsIrGen1Parser16 extends CpsIrGen1Parser {

	public CpsIrGen1Parser16() {
		// Same digit and XOR checks as the 8 byte kind; only the lengths differ.
		super(16, 10);
	}
}
