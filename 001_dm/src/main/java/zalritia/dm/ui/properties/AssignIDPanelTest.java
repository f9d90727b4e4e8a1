/*
 * Checks that assigning an id in AssignIDPanel writes it to the pad id a clicker joined with. The
 * test feeds the panel a Join as incoming keypad data and drives its list, text field and button
 * as a user would. It then waits for the worker thread to make the mocked write.
 */
package zalritia.dm.ui.properties;

import zalritia.dm.FakeSrsDevice;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.receivers.ISrsDeviceIO;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.States;

public class AssignIDPanelTest extends TestCase {

	/** The receiver addresses a clicker by the pad id it joined with, not by its clicker id. */
	public void testIdIsWrittenToThePadTheClickerJoinedWith() throws Exception {
		Mockery mockery = new Mockery();
		final ISrsDeviceIO io = mockery.mock(ISrsDeviceIO.class);
		// The state turns to yes after the expected write, so the test can poll for the worker
		// thread's call instead of sleeping a fixed time.
		final States written = mockery.states("written").startsAs("no");
		mockery.checking(new Expectations() {
			{
				oneOf(io).writeStudentID("4", "Alice");
				then(written.is("yes"));
				// Any other call on the mocked IO is allowed and not checked.
				ignoring(io);
			}
		});
		AssignIDPanel panel = new AssignIDPanel(new FakeSrsDevice(io));
		Join join = new Join();
		join.setClickerId("00C0FFEE");
		join.setPadID(4);
		panel.onIncomingData(Collections.singletonList(join));
		// The panel adds clicker ids to its list through invokeLater, and this empty invokeAndWait
		// waits until that has run, so index 0 exists before it is selected.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		find(panel, JList.class).setSelectedIndex(0);
		find(panel, JTextField.class).setText("Alice");
		find(panel, JButton.class).doClick();
		// written on a worker thread
		for (int i = 0; i < 200 && !written.is("yes").isActive(); i++) {
			// Polls at most 200 times at 10 ms, about two seconds; on timeout assertIsSatisfied
			// reports the missing write.
			Thread.sleep(10);
		}
		mockery.assertIsSatisfied();
	}

	/** The last one added, so the Assign button comes before the scroll bars' arrow buttons. */
	private static <T> T find(Container container, Class<T> type) {
		// Walks the children from last to first, depth first, and returns the first match, or null
		// if none.
		for (int i = container.getComponentCount() - 1; i >= 0; i--) {
			Component component = container.getComponent(i);
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
