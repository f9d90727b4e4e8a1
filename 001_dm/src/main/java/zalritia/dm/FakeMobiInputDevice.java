package zalritia.dm;

/**
 * A Mobi teacher tablet for tests whose button presses are fired by the test.
 */
public class FakeMobiInputDevice extends FakeInputDevice {

	public FakeMobiInputDevice(String url, int id) {
		super(url, id, new FakeMobiDeviceIO());
	}

	public void fireNextReportEvent() {
		((FakeMobiDeviceIO) getDeviceIO()).fireNextReportEvent();
	}

	public void fireNextPageEvent() {
		((FakeMobiDeviceIO) getDeviceIO()).fireNextPageEvent();
	}

	public void firePreviousPageEvent() {
		((FakeMobiDeviceIO) getDeviceIO()).firePreviousPageEvent();
	}
}
