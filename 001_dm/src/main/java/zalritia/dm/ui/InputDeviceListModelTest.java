/*
 * Checks that InputDeviceListModel reports a removed device's former index to its list data
 * listeners and shifts the next device up.
 */
package zalritia.dm.ui;

import zalritia.dm.FakeSrsDevice;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import junit.framework.TestCase;

public class InputDeviceListModelTest extends TestCase {

	/** Removing the first of two devices tells the list views that row 0 went away. */
	public void testRemovalReportsTheRowTheDeviceHad() throws Exception {
		IDevice first = new FakeSrsDevice(DeviceType.SRS_GEN2_HID, "1.0");
		IDevice second = new FakeSrsDevice(DeviceType.SRS_GEN2_RF, "1.0");
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<IDevice>(Arrays.asList(first, second)));
		final List<Integer> removed = new ArrayList<Integer>();
		model.addListDataListener(new ListDataListener() {
			public void intervalRemoved(ListDataEvent e) {
				removed.add(e.getIndex0());
			}

			public void intervalAdded(ListDataEvent e) {
			}

			public void contentsChanged(ListDataEvent e) {
			}
		});

		// removeElement must return true for a device that is in the list.
		assertTrue(model.removeElement(first));
		// Runs an empty task on the event thread and waits for it, so a notification queued there
		// earlier is delivered before the checks.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Exactly one removal event, with index 0, where the first device was.
		assertEquals(Arrays.asList(0), removed);
		assertSame(second, model.getElementAt(0));
	}
}
