/*
 * Simulates a touch-capable pointer device whose fire methods each place one DeviceMessage in a
 * single pending slot that getMessage hands out once and then clears. Every event except sketch
 * data is message type 17 with a touch-event payload from FakeDeviceTouchEventMessageDataFactory,
 * and the events differ only in the four factory arguments. Sketch data is message type 16 with a
 * DeviceSketchMessageData payload. Fire and read calls share the instance lock, and bytes sent to
 * the device are kept in a list a caller can inspect afterward.
 */
package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.DeviceSketchMessageData;
import zalritia.dm.connections.DeviceTouchEventMessageData;
import zalritia.dm.connections.FakeDeviceTouchEventMessageDataFactory;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FakeMobiTouchIO implements IPointerDeviceIO {
	
	/**
	 * Holds at most one message, so a fire call made before the previous message is read replaces
	 * it.
	 */
	DeviceMessage currentMessage = null;
	
	/**
	 * Stays at MOBI_TOUCH because setDeviceType ignores its argument; only direct field access
	 * within the package changes what getDeviceType returns.
	 */
	DeviceType type = DeviceType.MOBI_TOUCH;
	
	/**
	 * Each array passed to sendMessage is appended in call order; the synchronizedList wrapper
	 * keeps appends from different threads from corrupting the list.
	 */
	private List<byte[]> outMessages = Collections.synchronizedList(new ArrayList<byte[]>());
	
	private boolean performingFirmwareUpdate;
	
	public boolean isPerformingFirmwareUpdate() {
		return performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

	/**
	 * Report and page navigation all pass 3 and 10 as the first two factory arguments and 0 as the
	 * fourth, differing only in the third: 4 and 3 for next and previous report, 6 and 5 for next
	 * and previous page.
	 */
	public void fireNextReportEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 10, 4, 0);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
	}
	
	public void firePreviousReportEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 10, 3, 0);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
	}
	
	public void fireNextPageEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 10, 6, 0);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
	}
	
	public void firePreviousPageEvent() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 10, 5, 0);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
	}
	
	/**
	 * Unlike the other type-17 events, this passes 1, -1, -1 and carries the caller's page number,
	 * unchecked, as the fourth argument.
	 */
	public void fireGotoPageEvent(int pageNumber) {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(1, -1, -1, pageNumber);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
	}
	
	/**
	 * All nine arguments go unchanged to buildNewDeviceSketchMessageData, so each call yields one
	 * sketch message for a single point and replaces any message still pending.
	 */
	public void fireSketchData(int finger, boolean finalPoint, int x, int y, int width, int height, int color, int penType, int penWidth) {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(16);
			DeviceSketchMessageData data = DeviceSketchMessageData.buildNewDeviceSketchMessageData(finger, finalPoint, x, y, width, height, color, penType, penWidth);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
	}
	
	/**
	 * Pen type, colour, line width and style changes pass 3 and 6 and differ in the third argument
	 * (11, 20, 13, 14); each passes the caller's value through as the fourth with no range check.
	 */
	public void fireChangePenType(int penType) {
		
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 11, penType);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
		
	}
	
	public void fireChangeColor(int color) {
		
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 20, color);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
		
	}
	
	public void fireChangeLineWidth(int width) {
		
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 13, width);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
		
	}
	
	public void fireChangeStyle(int style) {
		
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 14, style);
			currentMessage.setAdvancedMessageDataObject(data);
			
		}
		
	}
	
	/**
	 * The note actions pass 3 and 6 with third arguments 2 to 6 for previous, share, delete, next
	 * and add, and always 0 as the fourth.
	 */
	public void firePreviousNote() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 2, 0);
			currentMessage.setAdvancedMessageDataObject(data);	
		}
	}
	
	public void fireShareNote() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 3, 0);
			currentMessage.setAdvancedMessageDataObject(data);	
		}
	}
	
	public void fireDeleteNote() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 4, 0);
			currentMessage.setAdvancedMessageDataObject(data);	
		}
	}
	
	public void fireNextNote() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 5, 0);
			currentMessage.setAdvancedMessageDataObject(data);	
		}
	}
	
	public void fireAddNote() {
		synchronized (this) {
			currentMessage = new DeviceMessage();
			currentMessage.setMessageType(17);
			DeviceTouchEventMessageData data = FakeDeviceTouchEventMessageDataFactory.create(3, 6, 6, 0);
			currentMessage.setAdvancedMessageDataObject(data);	
		}
	}
	
	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#beep()
	 */
	public void beep() {
		
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getDeviceSizeDisplayString()
	 */
	public String getDeviceSizeDisplayString() {
		return null;
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMaxX()
	 */
	public int getMaxX() {
		return 0;
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#getMaxY()
	 */
	public int getMaxY() {
		return 0;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getMessage()
	 */
	public DeviceMessage getMessage() throws IOException {
		// Read and clear happen under the fire methods' lock, so a message reaches exactly one
		// caller, and null comes back when nothing is pending.
		synchronized (this) {
			DeviceMessage m = currentMessage;
			if (currentMessage != null)
				currentMessage = null;
			return m;
		}
	}

	/**
	 * @see zalritia.dm.connections.IPointerDeviceIO#setInactivityTime(int)
	 */
	public void setInactivityTime(int inactivityTime) {
	}

    public boolean activateAbsoluteMode() {
        return false;
    }

    public boolean activateMouseMode(boolean restore) {
        return false;
    }

    public boolean isMouseModeDevice() {
        return false;
    }


	/**
	 * @see zalritia.dm.connections.IDeviceIO#getBatteryLevel()
	 */
	public int getBatteryLevel() {
		return 0;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getDeviceType()
	 */
	public DeviceType getDeviceType() {
		return type;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getFirmWareVersion()
	 */
	public String getFirmWareVersion() {
		return "1.0.0";
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getManufacturer()
	 */
	public String getManufacturer() {
		return "zalriTia";
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getProductName()
	 */
	public String getProductName() {
		return "FakeMobiTouch";
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#getSerialNumber()
	 */
	public String getSerialNumber() {
		return "-2";
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#hasInput()
	 */
	public boolean hasInput() throws IOException {
		// Returns false even while a fired message waits, so only polling getMessage finds it.
		return false;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#initializeDevice()
	 */
	public void initializeDevice() throws IOException {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#isLocked()
	 */
	public boolean isLocked() {
		return false;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#sendMessage(byte[])
	 */
	public void sendMessage(byte[] message) {
		// Stores the array reference, not a copy, so later changes the caller makes to the same
		// array show up in getOutMessages.
		outMessages.add(message);
	}

	/**
	 * @return the messages sent to this device so far
	 */
	public List<byte[]> getOutMessages() {
		// Returns the live synchronized list rather than a snapshot; a caller iterating it while
		// sendMessage may still run must hold the list's lock, as Collections.synchronizedList
		// requires.
		return outMessages;
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setDeviceMessageParser(IDeviceMessageParser)
	 */
	public void setDeviceMessageParser(IDeviceMessageParser parser) {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setDeviceType(zalritia.dm.deviceapi.xml.DeviceType)
	 */
	public void setDeviceType(DeviceType type) {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#setLock(boolean)
	 */
	public void setLock(boolean lock) {
	}

	/**
	 * @see zalritia.dm.connections.IDeviceIO#writeDisplayNameToDevice(java.lang.String)
	 */
	public void writeDisplayNameToDevice(String displayName) {
	}
}
