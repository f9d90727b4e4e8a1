/*
 * Static JNI bindings into a native USB library. A handle from createNativeUsbInstance stands for
 * one device: it goes to connectNativeUsb with a URL, then to the per-device queries, writes and
 * DFU calls, and finally to destroyNativeUsbInstance. Only the device list, the direct VID/PID
 * lookups and the change subscriptions take no handle. As with any native method, each call raises
 * UnsatisfiedLinkError until the library is loaded.
 */
package zalritia.dm.connections.usb;

/**
 * Static bindings into the native USB support library. A handle from createNativeUsbInstance
 * identifies one opened device.
 */
public class NativeUSB {
	//
	//	Methods implemented in the native dll
	//

	public static native String[] getNativeUsbDeviceList();

	/**
	 * The returned handle is the first argument of every per-device call below.
	 */
	public static native long createNativeUsbInstance();

	public static native void destroyNativeUsbInstance(long handle);

	public static native boolean connectNativeUsb(long handle, String url);

	public static native boolean isConnected(long handle);

	/**
	 * Java's short is signed, so an ID above 0x7FFF comes back negative; mask it with 0xFFFF to
	 * get the unsigned value.
	 */
	public static native short getNativeUsbVid(long handle);

	public static native short getNativeUsbPid(long handle);

	/**
	 * Works from a URL alone, with no handle or connect call first, and returns an int rather than
	 * a short.
	 */
	public static native int getNativeUsbVidDirect(String url);

	public static native int getNativeUsbPidDirect(String url);

	public static native String getNativeUsbFirmwareVersion(long handle);

	public static native String getNativeUsbSerialNumber(long handle);

	public static native int readMaxX(long handle);

	public static native int readMaxY(long handle);

	public static native byte[] readNativeUsbState(long handle);

	public static native boolean writeCommand(long handle, char[] command);

	public static native boolean writeToControlTransfer(long handle, char[] command);

	public static native boolean writeFirmwareCommand(long handle, char[] command);

	public static native boolean dfuDownload(long handle, int blockNumber, char[] data, int length);

	public static native byte[] dfuGetStatus(long handle);

	public static native byte[] dfuGetState(long handle);

	public static native boolean dfuClearStatus(long handle);

	public static native boolean dfuAbort(long handle);

	public static native void subscribeUSBChangeEvents();

	public static native void unsubscribeUSBChangeEvents();
}
