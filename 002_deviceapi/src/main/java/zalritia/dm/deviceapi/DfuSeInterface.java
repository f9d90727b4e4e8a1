package zalritia.dm.deviceapi;

/**
 * Bindings into the native DfuSe library that writes TouchBoard firmware through the DFU
 * bootloader; only built for Windows. A handle from createDfuSeObject is passed to every other call.
 */
public class DfuSeInterface {

	/**
	 * The handle returned here is passed to every other call. Any call made without the native
	 * library loaded throws UnsatisfiedLinkError.
	 */
	public static native long createDfuSeObject();

	/** @return the name of the DFU device found, or an empty string */
	public static native String scanForDfuSeDevice(long handle);

	/** Opens the DFU device and loads the DfuSe file. */
	public static native boolean initializeDfuSeObject(long handle, String dfuDevice, String dfuFilePath);

	/** Starts erasing and then writing the loaded file. */
	public static native void eraseDFUDevice(long handle);

	/** @return {operation state, status code, percent done} */
	public static native int[] getOperationStatus(long handle);

	public static native void stopCurrentOperation(long handle);

	public static native void loadDFUFileAndUpgrade(long handle);

	public static native void switchBackToHID(long handle);

	public static native void cleanUpAndClose(long handle);
}
