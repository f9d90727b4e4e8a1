/*
 * Represents a workspace tablet whose state arrives as WorkspaceMessage objects instead of a byte
 * stream. parseWorkspaceMessage fills the version, size and firmware strings from a
 * comma-separated payload. createPenDownMessage and createPenUpMessage set or clear the single
 * DeviceMessage that getMessage returns. The device type is fixed, since setDeviceType ignores its
 * argument, and most other operations do nothing or return fixed values.
 */
package zalritia.dm.connections;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.workspace.WorkspaceMessage;

import java.io.IOException;

import org.simpleframework.xml.Element;

public class WorkspaceTabletDeviceIO implements IPointerDeviceIO {

	DeviceType type = DeviceType.WORKSPACE_TABLET;

	/**
	 * Simple XML treats this element as optional, so it may be absent when the object is
	 * serialized or deserialized.
	 */
	@Element(required = false)
	String deviceSize = "";
	@Element(required = false)
	String firmwareVersion = "";
	String deviceVersion = "";
	DeviceMessage message;
	private boolean performingFirmwareUpdate;

	@SuppressWarnings("unused")
	private WorkspaceTabletDeviceIO() {

	}

	/**
	 * The port argument is ignored; everything starts at its field defaults.
	 */
	public WorkspaceTabletDeviceIO(String port) {
		this();
	}

	public boolean isPerformingFirmwareUpdate() {
		return this.performingFirmwareUpdate;
	}

	public void setPerformingFirmwareUpdate(boolean performingFirmwareUpdate) {
		this.performingFirmwareUpdate = performingFirmwareUpdate;
	}

	public void parseWorkspaceMessage(WorkspaceMessage wmessage) {
		// The bytes are decoded with the platform default charset.
		String m = new String(wmessage.getStructMessage());
		String[] tokens = m.split(",");
		// Token 0 is the version, 1 the size and 2 the firmware, and extra tokens are ignored.
		// Missing tokens keep their old values: "A,B" leaves the firmware unchanged, and ","
		// splits into zero tokens, so nothing changes.
		if (tokens.length > 0) {
			this.deviceVersion = tokens[0];
			if (tokens.length > 1) {
				this.deviceSize = tokens[1];
			}
			if (tokens.length > 2) {
				this.firmwareVersion = tokens[2];
			}
		}
	}

	@Override
	public boolean hasInput() throws IOException {
		return false;
	}

	@Override
	public void sendMessage(byte[] message) {

	}

	@Override
	public DeviceMessage getMessage() throws IOException {
		return message;
	}

	public void createPenDownMessage() {
		// Repeated pen-downs keep the existing message object instead of replacing it.
		if (message == null) {
			DeviceMessage msg = new DeviceMessage();
			msg.setTransducer(TabletTransducer.TABLET_TRANSDUCER_MOUSE);
			this.message = msg;
		}
	}

	public void createPenUpMessage() {
		// Until the next pen-down, getMessage returns null.
		this.message = null;
	}

	@Override
	public void beep() {

	}

	@Override
	public void setDeviceMessageParser(IDeviceMessageParser deviceMessageParser) {
	}

	@Override
	public String getDeviceSizeDisplayString() {
		return this.deviceSize;
	}

	@Override
	public void setDeviceType(DeviceType type) {
	}

	@Override
	public DeviceType getDeviceType() {
		return this.type;
	}

	@Override
	public int getBatteryLevel() {
		return -1;
	}

	@Override
	public String getFirmWareVersion() {
		return this.firmwareVersion;
	}

	@Override
	public String getManufacturer() {
		// Returns the first payload token, the same value parseWorkspaceMessage stores as
		// deviceVersion.
		return this.deviceVersion;
	}

	@Override
	public String getProductName() {
		return type.getDisplayName();
	}

	@Override
	public String getSerialNumber() {
		// Fixed value, the same for every instance.
		return "-2";
	}

	@Override
	public int getMaxX() {
		return 0;
	}

	@Override
	public int getMaxY() {
		return 0;
	}

	@Override
	public void setInactivityTime(int time) {
	}

	@Override
	public void initializeDevice() throws IOException {
	}

	@Override
	public boolean activateAbsoluteMode() {
		return false;
	}

	@Override
	public boolean activateMouseMode(boolean moving) {
		return false;
	}

	@Override
	public boolean isMouseModeDevice() {
		return false;
	}

	@Override
	public void setLock(boolean f) {

	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void writeDisplayNameToDevice(String displayName) {
	}

}
