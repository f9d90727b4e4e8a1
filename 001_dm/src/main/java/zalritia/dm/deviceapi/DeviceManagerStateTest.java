/*
 * Round-trips the DeviceManagerState singleton through save and load. It sets six properties,
 * checking that each getter returns what its setter stored, then persists and reloads the state
 * and checks that the same six values came back. The user profile folder check passes trivially
 * when the lookup returns null, so it only tests the suffix of a real result.
 */
package zalritia.dm.deviceapi;

import junit.framework.TestCase;

public class DeviceManagerStateTest extends TestCase {

	private static final int SERVER_PORT = 9256;
	private static final int SHARED_MEMORY_CAPACITY = 0x40000;
	private static final int INPUT_KEY = 0x162E;
	private static final int OUTPUT_KEY = 0x162F;

	private static final String INPUT_BUFFER_FILENAME = "Local\\dm-input";
	private static final String OUTPUT_BUFFER_FILENAME = "Local\\dm-output";

	/**
	 * A single shared instance, so the values writeProperties stores before save() are the ones
	 * validateProperties expects after load().
	 */
	private static final DeviceManagerState instance = DeviceManagerState.getInstance();

	public void testDeviceManagerState() {
		// set the internal state
		writeProperties();

		// serialize and deserialize the internal state
		instance.save();
		// load() runs after save() so the checks that follow read back the values written just
		// above.
		instance.load();

		// test deserialized properties
		validateProperties();
	}

	private void writeProperties() {

		instance.setServerPort(SERVER_PORT);
		// Each setter is checked against its getter before saving, so a failure here points at the
		// setter and not at persistence.
		assertEquals(SERVER_PORT, instance.getServerPort());

		instance.setSharedMemoryBufferCapacity(SHARED_MEMORY_CAPACITY);
		assertEquals(SHARED_MEMORY_CAPACITY, instance.getSharedMemoryBufferCapacity());

		instance.setSharedMemoryInputKey(INPUT_KEY);
		assertEquals(INPUT_KEY, instance.getSharedMemoryInputKey());

		instance.setSharedMemoryOutputKey(OUTPUT_KEY);
		assertEquals(OUTPUT_KEY, instance.getSharedMemoryOutputKey());

		instance.setSharedMemoryInputBufferPath(INPUT_BUFFER_FILENAME);
		assertEquals(INPUT_BUFFER_FILENAME, instance.getSharedMemoryInputBufferPath());

		instance.setSharedMemoryOutputBufferPath(OUTPUT_BUFFER_FILENAME);
		assertEquals(OUTPUT_BUFFER_FILENAME, instance.getSharedMemoryOutputBufferPath());

		// A null folder path is accepted; only a non-null result must end with the requested
		// subfolder.
		String folderPath = instance.getUserProfileFolder("zalriTia\\Device Manager\\");
		if (null != folderPath) {
			assertTrue(folderPath.endsWith("zalriTia\\Device Manager\\"));
		}
	}

	private void validateProperties() {
		
		assertEquals(SERVER_PORT, instance.getServerPort());
		assertEquals(SHARED_MEMORY_CAPACITY, instance.getSharedMemoryBufferCapacity());
		assertEquals(INPUT_KEY, instance.getSharedMemoryInputKey());
		assertEquals(OUTPUT_KEY, instance.getSharedMemoryOutputKey());
		assertEquals(INPUT_BUFFER_FILENAME, instance.getSharedMemoryInputBufferPath());
		assertEquals(OUTPUT_BUFFER_FILENAME, instance.getSharedMemoryOutputBufferPath());

		String folderPath = instance.getUserProfileFolder("zalriTia\\Device Manager\\");
		if (null != folderPath) {
			assertTrue(folderPath.endsWith("zalriTia\\Device Manager\\"));
		}
	}

}
