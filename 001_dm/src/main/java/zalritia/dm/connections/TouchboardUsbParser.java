/*
 * Decodes raw reports whose first byte is 5 from a two-contact touch device into at most two
 * DeviceMessage objects. The first contact sits at fixed offsets 1 to 6 and the second at 7 to 12,
 * with a contact count at offset 13. getXY and getX2Y2 read those contacts, and parseDualPoints
 * uses isRightClick to merge a lined-up pair into one message with buttons 4. parseSinglePoint
 * returns only the first contact but still marks it with buttons 4 when the second contact's bit 0
 * is set.
 */
package zalritia.dm.connections;

import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class TouchboardUsbParser implements IDeviceMessageParser {
	private static final Logger logger = Logger.getLogger(TouchboardUsbParser.class.getName());

    /* (non-Javadoc)
     * @see zalritia.dm.connections.IDeviceMessageParser#parseMessage(byte[])
     */
    @Override
    public DeviceMessage parseMessage(byte[] message) {
        DeviceMessage deviceMessage = null;
        int reportId = getByteAsUnsignedInt(message[0]);             
        int touchState = getByteAsUnsignedInt(message[1]); 
        
        // Needs at least 7 bytes for getXY; other report ids or a state above 3 yield null.
        if ((reportId == 5) && (touchState <= 3)) {		
            deviceMessage = parseSinglePoint(message);
        }
        return deviceMessage;
    }
    
    /* (non-Javadoc)
     * @see zalritia.dm.connections.IDeviceMessageParser#parseMessages(byte[])
     */
    @Override
    public DeviceMessage[] parseMessages(byte[] message) {
        DeviceMessage[] messages = null;
        int reportId = getByteAsUnsignedInt(message[0]); 
        // Unlike parseMessage, the state byte at offset 1 is not checked here, and the buffer must
        // reach offset 13.
        int contactCount = getByteAsUnsignedInt(message[13]);
        if (reportId == 5) {
        	// Counts other than 1 and 2, including 0, return null.
        	if (contactCount == 2) {
        		messages = parseDualPoints(message);
        	} else if (contactCount == 1) {
        		messages = new DeviceMessage[1];
        		messages[0] = parseSinglePoint(message);
        	}
        }
    	return messages;
    }
  
    public int getByteAsUnsignedInt(byte b){
        return b < 0 ? (0xFF & b) : (int)b;
    } 
    
    /**
     * Always returns a new message, so the first contact is kept even at (0,0), and its transducer
     * is fixed to non-inking.
     */
    private DeviceMessage getXY(byte[] message) {
    	int x_lowbyte = getByteAsUnsignedInt(message[3]);
    	int x_highbyte = getByteAsUnsignedInt(message[4]);
    	int y_lowbyte = getByteAsUnsignedInt(message[5]);
    	int y_highbyte = getByteAsUnsignedInt(message[6]);
    	int x = (x_highbyte << 8) | x_lowbyte;
    	int y = (y_highbyte << 8) | y_lowbyte;
    	
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setX(x);
        deviceMessage.setY(y);
        // Bit 0 of the state byte at offset 1 gives buttons 1 and bit 1 gives proximity.
        deviceMessage.setButtons((message[1] & 0x01) == 0x01 ? 1L : 0L);
        deviceMessage.setProximity((message[1] & 0x02) == 0x02);
        deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_PEN_NONINKING);
        deviceMessage.setMessageType(8);
        return deviceMessage;
    }
    
    private DeviceMessage parseSinglePoint(byte[]message){
    	logger.config("input message = " + Utilities.byteArrayToHexString(message));
    	DeviceMessage deviceMessage = getXY(message);
    	// The second contact's coordinates are decoded only for the log line below and are not put
    	// into the result.
    	int x2_lowbyte = getByteAsUnsignedInt(message[9]);
    	int x2_highbyte = getByteAsUnsignedInt(message[10]);
    	int y2_lowbyte = getByteAsUnsignedInt(message[11]);
    	int y2_highbyte = getByteAsUnsignedInt(message[12]);
    	int x2 = (x2_highbyte << 8) | x2_lowbyte;
    	int y2 = (y2_highbyte << 8) | y2_lowbyte;
        if ((message[7] & 0x01) == 0x01) {//finger2: x2, y2, proxmity2, and button2
        	logger.config("Touchboard second touch: proximity2:" +
        			((message[7] & 0x02) == 0x02) + ", button2:"+((message[7] & 0x01) == 0x01 ? 1 : 0 )+", x2:"+x2 + ", y2:"+y2);
        	// Any second contact with bit 0 set turns the single result into buttons 4, without
        	// the distance test parseDualPoints applies.
        	deviceMessage.setButtons(4);
        }
        return deviceMessage;
    }
    
    /**
     * Returns null unless bit 0 of the second state byte at offset 7 is set, so buttons is always
     * 1 whenever a message is built.
     */
    private DeviceMessage getX2Y2(byte[] message) {
    	DeviceMessage deviceMessage = null;
        if ((message[7] & 0x01) == 0x01) {
        	int x_lowbyte = getByteAsUnsignedInt(message[9]);
        	int x_highbyte = getByteAsUnsignedInt(message[10]);
        	int y_lowbyte = getByteAsUnsignedInt(message[11]);
        	int y_highbyte = getByteAsUnsignedInt(message[12]);
        	int x = (x_highbyte << 8) | x_lowbyte;
        	int y = (y_highbyte << 8) | y_lowbyte;
        	deviceMessage = new DeviceMessage();
    		deviceMessage.setX(x);
    		deviceMessage.setY(y);
    		deviceMessage.setButtons((message[7] & 0x01) == 0x01 ? 1L : 0L);
    		deviceMessage.setProximity((message[7] & 0x02) == 0x02);
    		// The dual-pen transducer tells the second contact apart from the first, which is
    		// always non-inking.
    		deviceMessage.setTransducer(TabletTransducer.TABLET_TRANSDUCER_DUAL_PEN);
    		deviceMessage.setMessageType(8);
        }
        return deviceMessage;
    }
    
    /**
     * An exact match on one axis plus a gap under 5 on the other counts: (300,40) and (304,40)
     * match, (300,40) and (305,40) do not.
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
     
    private DeviceMessage[] parseDualPoints(byte[]message){
    	logger.config("input message = " + Utilities.byteArrayToHexString(message));
    	List<DeviceMessage> deviceMessages = new ArrayList<DeviceMessage>();
    	DeviceMessage deviceMessage = getXY(message);
    	if (deviceMessage != null) {
    		deviceMessages.add(deviceMessage);
    	}
    	DeviceMessage deviceMessage2 = getX2Y2(message);
    	if (deviceMessage2 != null) {
    		// A right click keeps one message with buttons 4 and drops the second; otherwise both
    		// contacts are returned, first contact first.
    		if (isRightClick(deviceMessage, deviceMessage2)) {
    			logger.warning("change to right click.......");
    			deviceMessage.setButtons(4);
    		} else {
    			deviceMessages.add(deviceMessage2);
    		}
    	}
    	
    	// Since getXY never returns null, the array here always has one or two elements.
    	DeviceMessage[] resultArray = null;
    	if (!deviceMessages.isEmpty()) {
    		resultArray = new DeviceMessage[deviceMessages.size()];
    		for (DeviceMessage myDeviceMessage : deviceMessages) {
    			logger.config("deviceMessage = " + myDeviceMessage);
    		}
            resultArray = deviceMessages.toArray(resultArray);
    		
    	}
    	return resultArray;
    }
     
}
