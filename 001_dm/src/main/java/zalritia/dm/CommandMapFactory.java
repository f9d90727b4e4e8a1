/*
 * Picks the ICommandMap implementation for a DeviceType by testing its type predicates in a fixed
 * order, so the first matching branch wins.
 */
package zalritia.dm;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.MobiCommandMap;
import zalritia.dm.devices.MobiKWIKCommandMap;
import zalritia.dm.devices.MobiTouchCommandMap;
import zalritia.dm.devices.PadCommandMap;
import zalritia.dm.devices.WhiteboardCommandMap;

public class CommandMapFactory 
{
	public static ICommandMap getCommandMap(DeviceType deviceType)
	{
		ICommandMap commandMap = null;
		// A whiteboard gets the whiteboard map only when it is none of the touchboard, touchboard
		// DFU, touchboard 2, touchboard 2 DFU or touch panel kinds.
		if(deviceType.isWhiteboard() && !deviceType.isTouchboard() && !deviceType.isTouchboardDfu() && !deviceType.isTouchboard2() && !deviceType.isTouchboard2Dfu() && !deviceType.isTouchPanel())
		{
			commandMap = new WhiteboardCommandMap();
		}
		else if(deviceType.isGenericPad())
		{
			commandMap = new PadCommandMap();
		}
		else if(deviceType.isMobiTeacher())
		{
			commandMap = new MobiKWIKCommandMap();
		}
		else if(deviceType.isMobiTouch())
		{
			commandMap = new MobiTouchCommandMap();
		}
		else if(deviceType.isMobiStudent())
		{
			commandMap = new MobiCommandMap();
		}
		// Stays null when no branch matches.
		return commandMap;
	}

}
