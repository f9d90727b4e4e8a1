/*
 * Decodes raw touch reports whose first byte is 6 into TouchMessage objects, one per finger
 * contact. parseMessage and parseMessages check the report id and a touch-state byte at offset 1,
 * then hand the buffer to getXY, which reads one six-byte contact slot at a time starting at
 * offset 1. parseMultiPoints walks up to ten slots and uses isRightClick to fold the first two
 * contacts into one message with buttons 4 when they line up. Nothing is kept between calls, and
 * maximum coordinates are left for the caller to fill in.
 */
package zalritia.dm.connections;

import zalritia.dm.types.TabletTransducer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class Touchboard2UsbParser implements IDeviceMessageParser {
	private static final Logger logger = Logger.getLogger(TouchboardUsbParser.class.getName());
	@Override
	public DeviceMessage parseMessage(byte[] message) {
		DeviceMessage deviceMessage = null;
		int reportId = getByteAsUnsignedInt(message[0]);             
		int touchState = getByteAsUnsignedInt(message[1]);  
		// Any other report id, or a state above 3, yields null; getXY then needs the buffer to
		// reach offset 6.
		if ((reportId == 6) && (touchState <= 3)) {		
			deviceMessage = parseSinglePoint(message);
		}
		return deviceMessage;
	}
	
	@Override
	public DeviceMessage[] parseMessages(byte[] message) {
		DeviceMessage[] messages = null;
		int reportId = getByteAsUnsignedInt(message[0]);             
		int touchState = getByteAsUnsignedInt(message[1]); 
		// The contact count sits at offset 61, just past the tenth slot (which ends at offset 60),
		// so the buffer must hold at least 62 bytes.
		int contactCount = getByteAsUnsignedInt(message[61]);
		// A count of 0 or a non-matching header leaves the result null; a count of 1 gives a
		// one-element array whose element is null when that slot's x and y are both zero.
		if ((reportId == 6) && (touchState <= 3)) {
			if (contactCount >= 2) {
				messages = parseMultiPoints(contactCount, message);
			} else if (contactCount == 1) {
				messages = new DeviceMessage[1];
				messages[0] =  parseSinglePoint(message);
			}
		}
		return messages;
	}
	
	public int getByteAsUnsignedInt(byte b){
	    // Adds 256 to negative bytes, e.g. (byte)0xE2 = -30 becomes 226, and passes the rest
	    // through, so the result is always 0..255.
	    return b < 0 ? (0xFF & b) : (int)b;
	}
	
	private DeviceMessage parseSinglePoint(byte[]message){
		int nextByte=0;
		DeviceMessage deviceMessage = getXY(nextByte, message);
		return deviceMessage;
	}
	
	private TouchMessage getXY(int index, byte[] message) {
		// each contact occupies 6 bytes: state, id, x low/high, y low/high
		int nextByteIndex = 6 * index + 2;
		int x_lowbyte = getByteAsUnsignedInt(message[nextByteIndex +1]);
		int x_highbyte = getByteAsUnsignedInt(message[nextByteIndex +2]);
		int y_lowbyte = getByteAsUnsignedInt(message[nextByteIndex +3]);
		int y_highbyte = getByteAsUnsignedInt(message[nextByteIndex +4]);
		// Low byte first: low 0x34 and high 0x12 give x = 0x1234 = 4660.
		int x = (x_highbyte << 8) | x_lowbyte;
		int y = (y_highbyte << 8) | y_lowbyte;
		// Both values are 0..65535, so this only drops slots where x and y are both zero.
		if (x <= 0 && y <= 0) {
			return null;
		}
		TouchMessage deviceMessage = new TouchMessage();
		deviceMessage.setX(x);
		deviceMessage.setY(y);
		// Bit 0 of the slot's state byte gives buttons 1 and bit 1 gives proximity.
		deviceMessage.setButtons((message[nextByteIndex - 1] & 0x01) == 0x01 ? 1L : 0L);
		deviceMessage.setProximity((message[nextByteIndex - 1] & 0x02) == 0x02);
		deviceMessage.setMessageType(8);
		// The id byte is switched as a signed byte, so ids 0..9 pick a transducer in order and
		// anything else, including bytes 0x80 and up, maps to UNKNOWN.
		switch (message[nextByteIndex]) {
		case 0:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING);
			break;
		case 1:	
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_DUAL_PEN);
			break;
		case 2:	
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_THREE);
			break;
		case 3:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_FOUR);
			break;
		case 4:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_FIVE);
			break;
		case 5:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_SIX);
			break;
		case 6:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_SEVEN);
			break;
		case 7:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_EIGHT);
			break;
		case 8:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_NINE);
			break;
		case 9:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_TOUCH_TEN);
			break;
		default:
			deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_UNKNOWN);
		}
		return deviceMessage;
	}
	
	/**
	 * Two contacts count as one gesture when they share an exact x and differ by under 5 in y, or
	 * the reverse: (100,200) and (100,203) match, (100,200) and (101,203) do not.
	 */
	private boolean isRightClick(DeviceMessage first, DeviceMessage second) {
		boolean result = false;
		int dist = 0;
		if (Math.abs(first.getX() - second.getX()) == dist && 
				Math.abs(first.getY() - second.getY()) < 5) {
			result = true;
		} else if (Math.abs(first.getY() - second.getY()) == dist 
				&& Math.abs(first.getX() - second.getX()) < 5) {
			result = true;
		}
		return result;
	}
	
	private DeviceMessage[] parseMultiPoints(int contacCount, byte[]message){
		List<DeviceMessage> deviceMessages = new ArrayList<DeviceMessage>();
		int maxContactCount = 10;
		TouchMessage touchMessage0 = null;
		// Stops once contacCount non-null contacts are collected or ten slots are read, so empty
		// slots are skipped without using up the count.
		for (int i = 0; i < maxContactCount && deviceMessages.size() < contacCount; i++) {
			TouchMessage deviceMessage = getXY(i, message);
			// Slot 0 is remembered even when null, and a null first contact turns off the
			// right-click check.
			if (i == 0) {
				touchMessage0 = deviceMessage;
			} 
			// On a right click the second contact is never added and the loop ends, leaving only
			// slot 0, already in the list, with buttons set to 4.
			if (i == 1 && touchMessage0 != null && deviceMessage != null && isRightClick(touchMessage0, deviceMessage)) {
				touchMessage0.setButtons(4);
				break;
			}
			if (deviceMessage != null) {
				deviceMessages.add(deviceMessage);
			}
		}
		DeviceMessage[] resultArray = null;
		// Null rather than an empty array when no slot had coordinates.
		if (!deviceMessages.isEmpty()) {
		    resultArray = new DeviceMessage[deviceMessages.size()];
		    resultArray = deviceMessages.toArray(resultArray);
		    
		} 
		return resultArray;
	}
}
