package zalritia.dm.ui;

/** Windows UI functions of the NativeSupport library, which Main loads at start. */
public class NativeUI {
	/** True when the Device Manager's icon is shown in the Windows notification area. */
	public static native boolean isDMTrayIconVisible();
}
