/*
 * Runs the receiver firmware update end to end against a local firmware server fixture and a
 * simulated Gen3 receiver. setUp starts both and publishes the simulator's port as a system
 * property, and tearDown undoes each step. The test checks for updates, downloads and extracts
 * them, builds the updater through the factory and runs it. A listener records progress and
 * interrupts the test thread at WAIT_RESET, and the test finally asserts that firmware records
 * reached the simulator's log.
 */
package zalritia.dm.firmware;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.firmware.event.FirmwareEvent;
import zalritia.dm.firmware.event.ProgressEvent;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.serialization.StoredPreferences;
import zalritia.dm.ui.serialization.StoredPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;
import simulator.DeviceSimulator;
import simulator.Gen3ReceiverDevice;

/**
 * The update as the wizard runs it: the simulated Gen3 receiver (firmware 0.29) is listed against
 * the local firmware server's manifest (0.30), the zip is downloaded and unzipped, and the
 * receiver's updater sends the firmware records to the simulator with progress.
 */
public class SimulatedReceiverFirmwareUpdateTest extends TestCase {
	/**
	 * Collects the simulated receiver's output, which the final assertion searches for the
	 * firmware record line.
	 */
	private final ByteArrayOutputStream simulatorLog = new ByteArrayOutputStream();
	private DeviceSimulator simulator;
	private IDevice receiver;

	@Override
	protected void setUp() throws Exception {
		FirmwareServerFixture.start();
		simulator = new DeviceSimulator(0, System.out);
		simulator.add(new Gen3ReceiverDevice(new PrintStream(simulatorLog, true)));
		simulator.start();
		// Devices built with ConnectionType.SIMULATED read this property, so it must be set before
		// the test creates the receiver.
		System.setProperty("zalritia.dm.simulator.port", String.valueOf(simulator.getPort()));
	}

	@Override
	protected void tearDown() throws Exception {
		// The receiver is null if setUp or device creation failed, so it is disconnected only when
		// it exists.
		if (receiver != null) {
			receiver.disconnect();
		}
		simulator.stop();
		System.clearProperty("zalritia.dm.simulator.port");
		// Removes the files that the download and extract steps wrote, so a later run starts
		// without them.
		FirmwareUpdateHelper.getInstance().deleteTemporaryFirmwareUpdateFiles();
		FirmwareServerFixture.stop();
	}

	public void testOlderReceiverGetsTheFirmwareRecords() throws Exception {
		DeviceBuilder builder = new DeviceBuilder();
		assertTrue(builder.createDevice(ConnectionType.SIMULATED, DeviceType.SRS_GEN3, "1"));
		receiver = builder.getDevice();
		// The model is built around the single receiver and is not kept in a local variable.
		new InputDeviceListModel(new ArrayList<IDevice>(Arrays.asList(receiver)));
		StoredPreferences prefs = StoredPreferencesManager.getPreferences();
		prefs.setServerPath(FirmwareServerFixture.SERVER_PATH);
		StoredPreferencesManager.savePreferences(prefs);
		FirmwareUpdateHelper helper = FirmwareUpdateHelper.getInstance();

		FirmwareUpdateResult result = helper.checkForFirmwareUpdates();
		assertTrue(result.toString(), result.getState().isSuccess());
		// The update table is keyed by the device object itself, and the test expects 0.30 for the
		// receiver that reports 0.29.
		IFirmware firmware = result.getDeviceFirmwareTable().get(receiver);
		assertEquals("0.30", firmware.getRevision());
		assertTrue(helper.downloadFirmwareUpdates());
		assertTrue(helper.extractFirmwareUpdates());

		// The hex file path is relative to the dm.user property; backslashes become the platform
		// separator, so on Windows the path is unchanged.
		String hexFile = (DeviceManager.getProperty("dm.user") + firmware.getHexFile()).replace("\\", File.separator);
		FirmwareUpdater updater = FirmwareUpdaterFactory.create(receiver, hexFile, firmware.getRevision());
		assertTrue(updater instanceof PulseFirmwareUpdater);
		final ArrayList<Integer> progress = new ArrayList<Integer>();
		// Captures the test thread so that the listener, called during update, can interrupt it.
		final Thread updating = Thread.currentThread();
		updater.addListener(new IFirmwareUpdateListener() {
			public void progressChanged(ProgressEvent event) {
				progress.add(event.getWorkDone());
			}

			public void validationPerformed(FirmwareEvent event) {
			}

			// The records are sent by now; the interrupt cuts the wait for the receiver's restart short.
			public void updatePerformed(FirmwareEvent event) {
				if (event.getType().isWaitReset())
					updating.interrupt();
			}
		});
		try {
			assertTrue(updater.update());
		} finally {
			// Clears the interrupt flag even if update throws, so the interrupt set by the
			// listener does not reach tearDown or later tests.
			Thread.interrupted();
		}
		// Uses the whole simulator log as the failure message.
		assertTrue(simulatorLog.toString(), simulatorLog.toString().contains("gen3: firmware record"));
		assertFalse(progress.isEmpty());
	}
}
