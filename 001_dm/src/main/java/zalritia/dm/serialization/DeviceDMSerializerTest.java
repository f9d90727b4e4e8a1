package zalritia.dm.serialization;

import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.InputDevice;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.receivers.SrsDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Tests write real files under user.home; tearDown deletes them afterwards.
 */
public class DeviceDMSerializerTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		File sourceDefaultFile = getFile("source.xml");
		if(sourceDefaultFile.exists()) sourceDefaultFile.delete();
		File targetDefaultFile = getFile("target.xml");
		if(targetDefaultFile.exists()) targetDefaultFile.delete();
		
		File sourceFileBackUp = getFile("source.xml.backup");
		if(sourceFileBackUp.exists()) sourceFileBackUp.delete();
		File targetFileBackUp = getFile("target.xml.backup");
		if(targetFileBackUp.exists()) targetFileBackUp.delete();

	}

	/**
	 * creates 4 Device objects with 2 SrsDevice and 2 InputDevice and serializes
	 * into an xml file. Asserts that file was created.
	 */
	public void testSerialize() throws InterruptedException {
		DeviceDMSerializer serializer = new DeviceDMSerializer(createDeviceList());
		File to = getFile("source.xml");
		if (to.exists()) {
			to.delete();
		}
		assertFalse(to.exists());
		serializer.serialize(to);
		assertTrue(to.exists());
		
		long now = to.lastModified();
		// wait so that the second serialization gets a different
		// lastModified than the first one.
		Thread.sleep(500);
		serializer.serialize(to);
		long after = getFile("source.xml").lastModified();
		
		// Only holds if the file system records modification times finer than the 500 ms sleep.
		assertTrue(after != now);
		// The backup appears only after the second call, because the first had no existing file to
		// copy.
		assertTrue(getFile("source.xml.backup").exists());
	}

	/**
	 * Creates a new DeviceDMSerializer and deserializes the existing file into it.
	 * Deserialize returns a list or Device objects. For testing, we serialize
	 * such list into another file. Then we'll deserialize the target file and
	 * compare the two lists.
	 */
	public void testDeserialize() {
		// Reads the file written by testSerialize, so it depends on test order; if that file is
		// missing the serializer falls back to backup or legacy data.
		DeviceDMSerializer serializer = new DeviceDMSerializer();
		File source = getFile("source.xml");
		List<IDevice> devices = serializer.deserialize(source);
		serializer.serialize(getFile("target.xml"), devices);
		compareDeviceList(devices, serializer.deserialize(getFile("target.xml")));
		
		assertTrue(getFile("target.xml.backup").exists());
	}
	
	public void testDefaultFile(){
		
		String filename = DeviceManager.getProperty("dm.user") + ".zalriTiaDeviceManagerDevices.xml";
		// Passes only when SHARE_DEVICE_PREFERENCES is disabled, because the shared setting
		// switches to the "dm.preferences" directory.
		assertEquals(DeviceDMSerializer.getDefaultFilename(), filename);
		assertEquals(DeviceDMSerializer.getDefaultFile(), new File(filename));
	}
	
	public void testGetFile(){
		
		File file = DeviceDMSerializer.getFile();
		File expectedFile = DeviceDMSerializer.getDefaultFile();
		if(expectedFile.exists()){
			assertEquals(file, expectedFile);
		} else {
			String fileName = System.getProperty("user.home") + File.separator + ".zalriTiaDeviceManagerDevices.xml";
			assertEquals(file, new File(fileName));
		}
	}

	/**
	 * @param sourceDeviceList
	 *            list of devices loaded from file
	 * @param targetDeviceList
	 *            list of devices loaded from file
	 */
	public static void compareDeviceList(List<IDevice> sourceDeviceList, List<IDevice> targetDeviceList) {
		// Compares only up to the source list's length; a null list on either side makes the check
		// pass silently.
		if (sourceDeviceList != null && targetDeviceList != null) {
			for (int i = 0; i < sourceDeviceList.size(); i++) {
				IDevice original = sourceDeviceList.get(i);
				IDevice newDevice = targetDeviceList.get(i);
				assertEquals(original.getDeviceUrl(), newDevice.getDeviceUrl());
				assertEquals(original.getDeviceId(), newDevice.getDeviceId());
			}
		}
	}

	private File getFile(String file) {
		String userHome = System.getProperty("user.home");
		if (!userHome.endsWith(File.separator)) {
			userHome += File.separator;
		}
		File output = new File(userHome + file);
		return output;
	}

	/**
	 * @return a new List of Device with 4 devices - 2 InputDevice and 2
	 *         SrsDevice
	 */
	private List<IDevice> createDeviceList() {
		List<IDevice> sourceDeviceList = new ArrayList<IDevice>();
		sourceDeviceList.add(new InputDevice("url://0", 0, new DeviceInputProcessor(null), null));
		sourceDeviceList.add(new SrsDevice(1, "url://1"));
		sourceDeviceList.add(new InputDevice("url://2", 2, new DeviceInputProcessor(null), null));
		sourceDeviceList.add(new SrsDevice(3, "url://3"));
		return sourceDeviceList;
	}

}
