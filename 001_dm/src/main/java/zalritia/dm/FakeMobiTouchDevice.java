package zalritia.dm;

/**
 * A Mobi touch tablet for tests whose touch events are fired by the test; what the DM sends it
 * is kept by its FakeMobiTouchIO.
 */
public class FakeMobiTouchDevice extends FakeInputDevice {

	public FakeMobiTouchDevice(String url, int id) {
		super(url, id, new FakeMobiTouchIO());
	}

	private FakeMobiTouchIO io() {
		// Throws ClassCastException if setDeviceIO replaced the FakeMobiTouchIO.
		return (FakeMobiTouchIO) getDeviceIO();
	}

	public void fireNextReportEvent() {
		io().fireNextReportEvent();
	}

	public void firePreviousReportEvent() {
		io().firePreviousReportEvent();
	}

	public void fireNextPageEvent() {
		io().fireNextPageEvent();
	}

	public void firePreviousPageEvent() {
		io().firePreviousPageEvent();
	}

	public void fireGotoPageEventEvent(int pageNumber) {
		io().fireGotoPageEvent(pageNumber);
	}
}
