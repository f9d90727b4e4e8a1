/*
 * Exercises the firmware update helper singleton against a local firmware server fixture. setUp
 * starts the server and writes its path into the stored preferences; tearDown stops it, deletes
 * the preferences file and clears the static RF comm hub list. Tests build an InputDeviceListModel
 * of fake devices, mostly through generateFakeDevicesToUpdate, then call checkForFirmwareUpdates,
 * downloadFirmwareUpdates or lookForFirmwareUpdate on the shared helper instance. Because the
 * helper, the preferences file and the hub list are all shared, each test depends on the setUp and
 * tearDown pair to reset them.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.FakeInputDevice;
import zalritia.dm.FakeSrsDevice;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.RFCommHub;
import zalritia.dm.SrsDeviceFixture;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.VirtualKey;
import zalritia.dm.devices.VirtualKeyFactory;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.ui.DeviceManagerForm;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.PreferencesForm;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class FirmwareUpdateHelperTest extends TestCase {
	private static final Logger logger = Logger.getLogger(FirmwareUpdateHelperTest.class.getName());

	/**
	 * Rebuilt by each test that needs devices, so it only holds the devices of the current test.
	 */
	InputDeviceListModel model;
	DeviceDiscoveryService service;

    /**
     * Server path written into the preferences file before each test: the firmware server
     * stand-in that setUp starts on loopback.
     */
	private static final String FIRMWARE_INTERNAL_SERVERPATH = FirmwareServerFixture.SERVER_PATH;

	/**
	 * Points the preferences at a path the local server does not serve, then expects the update
	 * check to report a failed download.
	 */
	public void testDownloadFailed() {
		// Replaces the path setUp saved; the preferences file is deleted and rewritten, so only
		// this path is in effect for the check below.
		initializeToInternalServerPath("http://localhost:8080/no-firmware/");
		generateFakeDevicesToUpdate(false);
		assertTrue(FirmwareUpdateHelper.getInstance().checkForFirmwareUpdates().getState().isDownloadFailed());
	}

    public void testNoConnectedDevices() {
        // First, no connected devices.
        model = new InputDeviceListModel(new ArrayList<>());
        // No assertion: the test passes unless the check throws, and the result is only printed.
        FirmwareUpdateResult result = FirmwareUpdateHelper.getInstance().checkForFirmwareUpdates();
        System.out.println(result);
    }

    public void testNoUpdatableDevices() {
        // Builds a model with one pad and one GTCO receiver; as in the test above, the result is
        // only printed.
        model = new InputDeviceListModel(new ArrayList<>());
        model.addElement(InputDeviceFixture.getFakeInputDevice(DeviceType.PAD_SP400));
        model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.GTCO_HSIR));
        FirmwareUpdateResult result = FirmwareUpdateHelper.getInstance().checkForFirmwareUpdates();
        System.out.println(result);
    }

    public void testGen3BootloaderDevice() {
        model = new InputDeviceListModel(new ArrayList<>());
        // Bootloader-mode Gen3 receiver at revision 0.24; the result is printed, not asserted.
        model.addElement(SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3_BOOTLOADER, "0.24"));
        FirmwareUpdateResult result = FirmwareUpdateHelper.getInstance().checkForFirmwareUpdates();
        System.out.println(result);
    }

	public void testDownloadListener() {
		generateFakeDevicesToUpdate(false);
		FirmwareUpdateHelper instance = FirmwareUpdateHelper.getInstance();
		// The check runs before the listener is registered, so only events from the download below
		// can reach the mock.
		instance.checkForFirmwareUpdates();

		Mockery mockery = new Mockery();
		final IProgressListener listener = mockery.mock(IProgressListener.class);
		instance.addDownloadProgressListeners(listener);

		// Expectations are declared before downloadFirmwareUpdates because jMock matches each call
		// to the mock as it happens; one or more progress events of any kind pass.
		mockery.checking(new Expectations() {
			{
				atLeast(1).of(listener).progressChanged(with(any(ProgressEvent.class)));
			}
		});
		instance.downloadFirmwareUpdates();

		// Cleanup runs before assertIsSatisfied, so the temporary files are deleted even when no
		// progress event arrived.
		instance.removeDownloadProgressListeners(listener);
		instance.deleteTemporaryFirmwareUpdateFiles();
		mockery.assertIsSatisfied();
	}

	public void testLookForFirmwareUpdate() {
		generateFakeDevicesToUpdate(false);
		DeviceManagerForm dmForm = DeviceManagerForm.setModel(model);

		PreferencesForm pForm = new PreferencesForm(dmForm);
		// The first round parents the dialog on the preferences form and the second on the device
		// manager form; each round sends Enter, then Alt+F4, as real key events.
		FirmwareUpdateHelper.getInstance().lookForFirmwareUpdate(pForm, "title", false);

		// Fire and handle an 'enter' key.
		try {
			// The pause gives the dialog time to appear and take focus before synthetic keys are
			// sent; an interruption is ignored.
			Thread.sleep(1000);
		}
		catch (Exception ignored) {
		}

		VirtualKeyFactory.generateVirtualKeyEvent(new VirtualKey('\n'));
		try {
			Thread.sleep(1000);
		}
		catch (Exception ignored) {
		}

		// Fire Alt+F4 to close the dialog.
		VirtualKeyFactory.generateCombinationalKeysForTestOnly(KeyEvent.VK_ALT, KeyEvent.VK_F4);

		FirmwareUpdateHelper.getInstance().lookForFirmwareUpdate(dmForm, "title", false);

		// Fire and handle an 'enter' key.
		try {
			Thread.sleep(1000);
		}
		catch (Exception ignored) {
		}

		VirtualKeyFactory.generateVirtualKeyEvent(new VirtualKey('\n'));
		try {
			Thread.sleep(1000);
		}
		catch (Exception ignored) {
		}

		// Fire Alt+F4 to close the dialog.
		VirtualKeyFactory.generateCombinationalKeysForTestOnly(KeyEvent.VK_ALT, KeyEvent.VK_F4);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The server must be running before its path is written and before any test checks for
		// updates.
		FirmwareServerFixture.start();

		initializeToInternalServerPath(FIRMWARE_INTERNAL_SERVERPATH);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		FirmwareServerFixture.stop();

		deleteDmPreferenceFile();
		// generateFakeDevicesToUpdate adds a hub to this static list on each call, so clearing it
		// keeps one test's hub out of the next.
		DeviceDiscoveryService.getRFCommHubList().clear();
	}

	/**
	 * Replaces the model with five fake devices at fixed part numbers or revisions and adds one RF
	 * comm hub. Every shown call passes false, which keeps the Gen3 receiver at revision 0.29;
	 * true would swap in a bootloader receiver at 0.30.
	 */
	private void generateFakeDevicesToUpdate(boolean useBootloader) {
		model = new InputDeviceListModel(new ArrayList<>());

		// Create whiteboard to require update.
		FakeInputDevice whiteboard = InputDeviceFixture.getFakeInputDevice(DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD, "4000809C");
		model.addElement(whiteboard);

		// Create Mobi student to require update.
		FakeInputDevice mobiStudent = InputDeviceFixture.getFakeInputDevice(DeviceType.MOBI_STUDENT, "4000822C");
		model.addElement(mobiStudent);

		// Create Mobi teacher to require update.
		FakeInputDevice mobiTeacher = InputDeviceFixture.getFakeInputDevice(DeviceType.MOBI_TEACHER, "4000813E");
		model.addElement(mobiTeacher);

		// Create Touchboard2 to require update.
		FakeInputDevice tb2 = InputDeviceFixture.getFakeInputDevice(DeviceType.MOBI_TOUCH, "4000878-4");
		model.addElement(tb2);

		// Create Gen3 receiver to require update.
		FakeSrsDevice gen3Receiver = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3, "0.29");
		if (useBootloader) {
			gen3Receiver = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3_BOOTLOADER, "0.30");
		}
		model.addElement(gen3Receiver);

		service = new DeviceDiscoveryService(model);

		RFCommHub rfCommHub = InputDeviceFixture.getFakeRFCommHub(DeviceType.WORKSPACE_RF, "4000815C");
		DeviceDiscoveryService.getRFCommHubList().add(rfCommHub);
	}

	/**
	 * Reads each revision from the helper's firmware list, by part number or, for the Gen3
	 * receiver, by the device type name, so every device is built at the revision that list
	 * offers.
	 */
	private void generateFakeDevicesWithLatestFirmware(FirmwareUpdateHelper updateHelper) {
		model = new InputDeviceListModel(new ArrayList<>());

		// Create whiteboard with current firmware.
		IFirmware fw = updateHelper.getFirmwareUpdates().findByPartNumber("4000809C");
		FakeInputDevice whiteboard = InputDeviceFixture.getFakeInputDevice(DeviceType.WHITEBOARD_DUAL_SCHOOLBOARD, fw.getRevision());
		model.addElement(whiteboard);

		// Create Mobi student with current firmware.
		fw = updateHelper.getFirmwareUpdates().findByPartNumber("4000822F");
		FakeInputDevice mobiStudent = InputDeviceFixture.getFakeInputDevice(DeviceType.MOBI_STUDENT, fw.getRevision());
		model.addElement(mobiStudent);

		// Create Mobi teacher with current firmware.
		fw = updateHelper.getFirmwareUpdates().findByPartNumber("4000813G");
		FakeInputDevice mobiTeacher = InputDeviceFixture.getFakeInputDevice(DeviceType.MOBI_TEACHER, fw.getRevision());
		model.addElement(mobiTeacher);

		// Create Touchboard2 with current firmware.
		fw = updateHelper.getFirmwareUpdates().findByPartNumber("4000878-60");
		FakeInputDevice tb2 = InputDeviceFixture.getFakeInputDevice(DeviceType.MOBI_TOUCH, fw.getRevision());
		model.addElement(tb2);

		// Create Gen3 receiver with current firmware.
		fw = updateHelper.getFirmwareUpdates().find(DeviceType.SRS_GEN3.toString());
		FakeSrsDevice gen3Receiver = SrsDeviceFixture.getFakeSrsDevice(DeviceType.SRS_GEN3, fw.getRevision());
		model.addElement(gen3Receiver);

		service = new DeviceDiscoveryService(model);

		fw = updateHelper.getFirmwareUpdates().findByPartNumber("4000898-3");
		RFCommHub rfCommHub = InputDeviceFixture.getFakeRFCommHub(DeviceType.WORKSPACE_RF, fw.getRevision());
		DeviceDiscoveryService.getRFCommHubList().add(rfCommHub);
	}

	private void initializeToInternalServerPath(String serverPath) {
		// Deleting first keeps settings from a file left by an earlier test out of the preferences
		// loaded here; only the server path is then changed and saved.
		deleteDmPreferenceFile();
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		prefs.setServerPath(serverPath);
		StoredPreferencesManager.savePreferences(prefs);
	}

	private void deleteDmPreferenceFile() {
		File currentFile = new File(StoredPreferencesManager.getStorageFilename());
		if (currentFile.exists()) {
			// A failed delete is only logged, so later tests may still see the old file.
			if (!currentFile.delete()) {
				logger.warning("Unable to delete preference file");
			}
		}
	}
}
