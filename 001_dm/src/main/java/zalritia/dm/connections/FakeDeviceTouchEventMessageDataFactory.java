package zalritia.dm.connections;

/**
 * Test helper: touch event data as a Mobi would send it, for fakes that play Mobi input.
 */
public class FakeDeviceTouchEventMessageDataFactory {

	public static DeviceTouchEventMessageData create(int actionType, int currentPageNumber, int objectID, long payload) {
		// Goes through the protected constructor, which code outside this package cannot reach.
		return new DeviceTouchEventMessageData(actionType, currentPageNumber, objectID, payload);
	}
}
