/*
 * Holds a device's soft-key configuration as 18 WorkspaceCommand codes read from a raw device
 * buffer, and renders them as action strings for logging.
 */
package zalritia.dm.connections;

import zalritia.dm.devices.WorkspaceCommand;

import java.util.logging.Logger;

public class DeviceSoftkeyConfigMessageData extends DeviceAdvanceMessageData {
	private static final Logger logger = Logger.getLogger(DeviceSoftkeyConfigMessageData.class.getName());
	
	/**
	 * One slot per soft key, filled by buildNewSoftkeyConfigMessage.
	 */
	private int buttonArray[] = new int[18];
	
	public static DeviceSoftkeyConfigMessageData buildNewSoftkeyConfigMessage(byte[] buf){
		DeviceSoftkeyConfigMessageData msg = new DeviceSoftkeyConfigMessageData();
		
		// Reads buf[6] through buf[23], so the buffer needs at least 24 bytes. Each byte is
		// sign-extended, so a byte above 127 is stored as a negative code.
		for(int i=0; i<18; i++){
			msg.getButtonArray()[i] = buf[i+6];
		}

		return msg;
	}
	
	//buttonArray methods
	public int[] getButtonArray() {
		return this.buttonArray;
	}
	
	public void setButtonArray(int[] aButtonArray) {
		this.buttonArray = aButtonArray;
	}
	
	public String toString(){
		StringBuffer msg = new StringBuffer("\nSoftkey Button Array ["); 
			// Every entry but the last is followed by a comma; the last is handled below so that
			// the bracket closes without one. toString needs at least one entry.
			for(int i = 0; i < buttonArray.length-1; i++){
			WorkspaceCommand wc = WorkspaceCommand.getCommand(buttonArray[i]);
			if(wc != null)
				msg.append(wc.getActionString() + ", ");
			else{
				logger.severe("WorkspaceCommand.getCommand(buttonArray[" + i + "]) returned null");
				msg.append("NULL, ");
			}
		}
		
		WorkspaceCommand last = WorkspaceCommand.getCommand(buttonArray[buttonArray.length-1]);
		msg.append((last != null ? last.getActionString() : "NULL") + "]");
		return msg.toString();
	}
	
	/**
	 * Always true for soft-key configuration data.
	 */
	public boolean bypassActiveState() {
		return true;
	}
	
}
