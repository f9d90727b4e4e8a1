/*
 * Drives a report session with a fake Mobi device: three responses to one question, then each
 * report kind in the preference order. Before each kind the captured output is cleared, and the
 * test asserts that at least one display packet was sent. The first kind is triggered by setting
 * page 10 and a report-page-ready message, and every later kind by the next-report command. The
 * finally block ends the class and clears the current device so that the singletons do not carry
 * state into other tests.
 */
package zalritia.dm.mobireports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;
import zalritia.dm.FakeMobiTouchDevice;
import zalritia.dm.IDevice;
import zalritia.dm.FakeMobiTouchIO;
import zalritia.dm.connections.MobiViewService;
import zalritia.dm.deviceapi.xml.DeviceManagerAPICommand;
import zalritia.dm.deviceapi.xml.ResponseEventFeedback;
import zalritia.dm.deviceapi.xml.Roster;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.SessionConfiguration;
import zalritia.dm.deviceapi.xml.messages.ReportPageReadyMessage;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.receivers.StubQuestion;
import zalritia.dm.ui.InputDeviceListModel;

/**
 * A session with reports enabled, as a client runs it: once the tablet shows its report page, each
 * report kind the preferences enable reaches it as display packets, one per next-report key.
 */
public class MobiReportSessionManagerTest extends TestCase {

	public void testReportsReachTheMobiAsDisplayPackets() {
		FakeMobiTouchDevice mobi = new FakeMobiTouchDevice("fake://mobi", 1);
		List<byte[]> sent = ((FakeMobiTouchIO) mobi.getDeviceIO()).getOutMessages();
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<IDevice>(Arrays.asList(mobi)));
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(mobi);
		MobiReportSessionManager manager = MobiReportSessionManager.getInstance();
		manager.setInputDeviceListModel(model);
		try {
			manager.enableDeviceManagerMobiReports();
			manager.startClass(new Roster(RosterType.K12), new SessionConfiguration());
			manager.startVoting(new StubQuestion());
			for (int i = 1; i <= 3; i++) {
				ResponseEventFeedback feedback = new ResponseEventFeedback();
				feedback.setId(i);
				feedback.setClickerId("C" + i);
				// Responder 2 votes B and is marked incorrect, and responders 1 and 3 vote A
				// correctly, so two of the three are correct.
				feedback.setVote(i == 2 ? "B" : "A");
				feedback.setCorrect(i != 2);
				manager.processResponseEventFeedback(feedback);
			}
			for (int report = 0; report < ReportPreferences.getReportOrder().size(); report++) {
				// Clearing the list first makes each count cover only the packets of the current
				// report.
				sent.clear();
				// The tablet opens its report page, then its next-report key moves through the kinds.
				if (report == 0) {
					MobiViewService.getInstance().setPage(mobi, 10);
					manager.mobiMessage(new ReportPageReadyMessage(true, true));
				} else
					DeviceManagerAPICommand.nextMobiReportCommand.execute(mobi);
				assertTrue("display packets of report " + report, countDisplayPackets(sent) > 0);
			}
			// Since the loop ran once per entry, this also shows that six kinds were checked.
			assertEquals(6, ReportPreferences.getReportOrder().size());
		} finally {
			manager.endClass();
			MobiKwikServiceManager.getInstance().setCurrentMobiDevice(null);
		}
	}

	private static int countDisplayPackets(List<byte[]> sent) {
		int count = 0;
		// Iterates while holding the list's monitor; a packet counts when its first two bytes are
		// 0x03 and 0x0D.
		synchronized (sent) {
			for (byte[] packet : sent) {
				if (packet[0] == 0x03 && packet[1] == 0x0D)
					count++;
			}
		}
		return count;
	}
}
