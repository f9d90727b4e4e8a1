/*
 * Mutable holder for one pointer-device report, covering position, pressure, tilt, buttons,
 * transducer, softkeys and status flags, filled through setters by whoever parses device input. As
 * an IClientMessage it packs only a subset of these fields into a TabletSocketStruct byte array,
 * and getXML returns those same bytes decoded as a string. toString gives a one-line dump used for
 * logging and appends any attached advanced data object.
 */
package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.workspace.struct.TabletSocketStruct;

/**
 *
 * Our standard, default implementation of an IClientMessage.
 */
public class DeviceMessage implements IClientMessage {
	private long deviceAddress;
	private DeviceType deviceType;
	private int x;
	private int y;
	private int pressure;
	private boolean proximity;
	private int xTilt;
	private int yTilt;
	private long buttons;
	private TabletTransducer transducer;
	private int softkeys;
	private int maxX;
	private int maxY;
	private boolean tip;
	/**
	 * These flags and identifiers default to false or zero; messageType starts at -1, so isXYData
	 * is false until a type is set.
	 */
	private boolean isEmptyAck = false;
	private boolean powerDown = false;
	private boolean friendlyNameChanged = false;
	private int deviceID = 0;
	private int messageType = -1;
	
	//if this device message has some meta-data attached to it
	private Object advancedMessageDataObject = null;

	public DeviceMessage() {
		// Softkeys start at -1 so that a fresh message with no proximity and no buttons counts as
		// invalid in isMessageValid.
		softkeys = -1;
	}

	public int getPressure() {
		return pressure;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	public void setY(int newY) {
		this.y = newY;
	}

	public int getY() {
		return this.y;
	}
	
	public void setX(int newX) {
		this.x = newX;
	}

	public int getX() {
		return this.x;
	}

	public boolean getProximity() {
		return this.proximity;
	}

	public void setProximity(boolean b) {
		this.proximity = b;
	}

	public int getXTilt() {
		return this.xTilt;
	}

	public void setXTilt(int tilt) {
		this.xTilt = tilt;
	}
	
	public int getYTilt() {
		return this.yTilt;
	}

	public void setYTilt(int tilt) {
		this.yTilt = tilt;
	}

	public long getButtons() {
		return this.buttons;
	}

	public void setButtons(long n) {
		this.buttons = n;
	}

	public TabletTransducer getTransducer() {
		// A missing transducer is reported as TABLET_TRANSDUCER_UNKNOWN, which lets getBytes call
		// getValue without a null check.
		if (transducer == null)
			return TabletTransducer.TABLET_TRANSDUCER_UNKNOWN;
		return this.transducer;
	}

	public void setTransducer(TabletTransducer n) {
		this.transducer = n;
	}
	
	public int getSoftkeys() {
		return softkeys;
	}

	public void setSoftkeys(int softkeys) {
		this.softkeys = softkeys;
	}

	public int getMaxY() {
		return maxY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public int getMaxX() {
		return maxX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public boolean getTip() {
		return this.tip;
	}

	public void setTip(boolean b) {
		this.tip = b;
	}

	public long getDeviceAddress() {
		return deviceAddress;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceAddress(long address) {
		this.deviceAddress = address;
	}

	public boolean isPrimary() {
		boolean primary = false;

		// A message without a transducer counts as primary; otherwise the transducer decides.
		if (transducer == null) {
			primary = true;
		} else {
			if (transducer.isPrimary()) {
				primary = true;
			}
		}

		return primary;
	}
	
	/**
	 * valid if it has proximity, pressed buttons or softkeys set
	 */
	public boolean isMessageValid(){
		// Example: proximity false, buttons 0 and softkeys -1 give false; the same message with
		// softkeys 0 gives true.
		return (getProximity() || (getButtons() != 0) || (getSoftkeys() != -1));
	}

	public void setDeviceID(int id) {
		this.deviceID = id;
	}

	public void setDeviceType(DeviceType type) {
		this.deviceType = type;
	}

	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	public String toString() {
		// A null transducer prints as -2 here rather than as the unknown transducer that
		// getTransducer substitutes, and the address is cast to int, so only its low 32 bits
		// appear in hex.
		return String
				.format("DeviceType[%s] DeviceID[%d] proximity[%b] buttons[%d] TabletTransducer[%d] X[%d] Y[%d] MaxX[%d] MaxY[%d] Softkeys[%d] Ack[%b] PowerDown[%b] Address[%X] Friendly Name Changed[%b] MessageType[%d] %s",
						deviceType != null?deviceType.toString():"", deviceID, 
						proximity, buttons, transducer != null?transducer.getValue():-2,
						x, y, 
						maxX, maxY, softkeys, isEmptyAck, powerDown, (int)deviceAddress, friendlyNameChanged, messageType,
						advancedMessageDataObject != null?advancedMessageDataObject.toString():"");
	}

	public boolean isEmptyAck() {
		return isEmptyAck;
	}

	public void setEmptyAck(boolean isEmptyAck) {
		this.isEmptyAck = isEmptyAck;
	}

	public boolean isPowerDown() {
		return this.powerDown;
	}

	public void setPowerDown(boolean powerDown) {
		this.powerDown = powerDown;
	}

	@Override
	public int getServiceID() {
		// The service ID is fixed at 0, and setServiceID ignores its argument.
		return 0;
	}

	public void setServiceID(int serviceID) {
	}
	
	@Override
	public String getXML() {
		// Decodes the binary struct with the platform default charset, so the result is the packed
		// bytes as text, not XML markup.
		return new String(getBytes());
	}
	
	/**
	 * not all the data is supported here.
	 */
	@Override
	public byte[] getBytes() {
		// Packs device ID, x, y, pressure, transducer value, buttons truncated to int, proximity
		// as 1 or 0, two fixed -1 values and softkeys. Tilt, maximum extents, tip, address and the
		// status flags are not included.
		return TabletSocketStruct.toByteArray(deviceID, 
				getX(),
				getY(),
				getPressure(), getTransducer().getValue(), (int) getButtons(),
				getProximity()?(byte)1:(byte)0,
				-1,
				-1,
				getSoftkeys());
	}
	
	
	public void setAdvancedMessageDataObject(Object data){
		this.advancedMessageDataObject = data;
	}

	public Object getAdvancedMessageDataObject(){
		return advancedMessageDataObject;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getMessageType() {
		return messageType;
	}

	/**
	 * @param friendlyNameChanged the friendlyNameChanged to set
	 */
	public void setFriendlyNameChanged(boolean friendlyNameChanged) {
		this.friendlyNameChanged = friendlyNameChanged;
	}

	/**
	 * @return the friendlyNameChanged
	 */
	public boolean isFriendlyNameChanged() {
		return friendlyNameChanged;
	}

	public boolean isXYData() {
		// True only when the message type was set to 0x08.
		return messageType == 0x08;
	}
	
}
