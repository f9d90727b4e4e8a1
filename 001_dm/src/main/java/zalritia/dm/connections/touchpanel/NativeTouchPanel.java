/*
 * Declares static native entry points, implemented in a native library, for touch subscription,
 * panel identity (unique id, URL, vendor and product ids), coordinate limits and input-mode
 * switching.
 */
package zalritia.dm.connections.touchpanel;

public class NativeTouchPanel {
    //
    //	Methods implemented in the native dll
    //

    public static native void subscribeNativeTouch();

    public static native int unsubscribeNativeTouch();

    public static native byte[] getUniqueId();

    public static native String getURL();

    public static native int getVid();

    public static native int getPid();

    public static native int getMaxX();

    public static native int getMaxY();

    public static native int activateMouseMode();

    public static native int activateAbsoluteMode();
}
