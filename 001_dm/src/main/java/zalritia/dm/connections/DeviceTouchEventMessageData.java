package zalritia.dm.connections;

import static zalritia.dm.connections.RFCommHIDMessageConstants.*;

/**
 * A touch on a Mobi screen object: the action, the page and object touched and a payload
 * (a page number, a key, a command id or event data).
 */
public class DeviceTouchEventMessageData extends DeviceAdvanceMessageData {
	private int actionType;
	private int currentPageNumber;
	private int objectID;
	private long payload;

	/**
	 * Protected so the fake factory in this package can build events without raw bytes.
	 */
	protected DeviceTouchEventMessageData(int actionType, int currentPageNumber, int objectID, long payload) {
		this.actionType = actionType;
		this.currentPageNumber = currentPageNumber;
		this.objectID = objectID;
		this.payload = payload;
	}

	/** Bytes 6 action, 7 page, 8-9 object id and 10-13 payload, low byte first. */
	public static DeviceTouchEventMessageData buildNewDeviceTouchMessageData(byte[] buf) {
		// buf must hold four payload bytes. The payload is read unsigned into a long, so 0xFF 0xFF
		// 0xFF 0xFF gives 4294967295, not -1.
		return new DeviceTouchEventMessageData(buf[OFFSET_TOUCH_EVENT_TYPE] & 0xFF, buf[OFFSET_TOUCH_PAGE_NUMBER] & 0xFF,
				(int) readLittleEndian(buf, OFFSET_TOUCH_OBJECT_ID, 2), readLittleEndian(buf, OFFSET_TOUCH_PAYLOAD, 4));
	}

	public int getActionType() {
		return actionType;
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public int getObjectID() {
		return objectID;
	}

	public long getPayload() {
		return payload;
	}

	public String toString() {
		return "TouchEvent [action=" + actionType + ", page=" + currentPageNumber + ", object=" + objectID + ", payload=" + payload + "]";
	}
}
