package zalritia.dm.deviceapi;

/**
 * SharedMemoryNativeInterface.java - a class to expose native shared memory methods to java.
 *
 */
public class SharedMemoryNativeInterface {

/**
 * Maps shared memory segment to local address space.
 * @param key int
 * @param capacity int
 * @return long address
 */
public static native long connectSharedMemoryMacLinux(int key, int capacity);


/**
 * Maps shared memory segment to local address space.
 * @param path String
 * @param capacity int
 * @return long address
 */
public static native long connectSharedMemoryWin(String path, int capacity);


/**
 * Gets the mapped memory segment as a direct byte buffer.
 * @param address long
 * @return Object buffer
 */
public static native Object retrieveSharedMemoryDirectByteBuffer(long address);


/**
 * Unmaps shared memory segment from local address space.
 * @param address long
 * @return boolean result
 */
public static native boolean releaseSharedMemory(long address);


/**
 * Status byte values shared with the native side; both sides must use the same numbers.
 */
public static final byte CLIENT_TERMINATED = 4;
public static final byte MEMORY_READ_COMPLETE = 6;

/**
 * Message data starts at byte 4 of the mapped buffer; the bytes before it are kept for status and
 * header data.
 */
public static final int MESSAGE_START_INDEX = 4;


}
