package zalritia.dm;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.DualCursorHijackModeProcessor;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.InputProcessor;
import zalritia.dm.devices.SingleCursorHijackInputProcessor;
import zalritia.dm.devices.SixCursorHijackModeProcessor;

public class HijackInputProcessorFactory {
	
	/**
	 * Returns a HijackInputProcessor for the given {@link DeviceType}
	 * @param deviceType - the type of device for which a HijackInputProcessor is to be returned  
	 * @return a device specific HijackInputProcessor
	 */
	public static InputProcessor getHijackInputProcessor(DeviceType deviceType, int repliedPort) {
		
		// The command map is looked up first, and every branch below receives the same map.
		ICommandMap commandMap = CommandMapFactory.getCommandMap(deviceType);

		// Dual whiteboards, touchboards and touch panels get two cursors. Touchboard 2 gets six,
		// and every other type gets one.
		if (deviceType.isDualWhiteboard() || deviceType.isTouchboard() || deviceType.isTouchPanel()) {
			
			return new DualCursorHijackModeProcessor(repliedPort, commandMap);
			
		}
		else if (deviceType.isTouchboard2()) {			
			
			 return new SixCursorHijackModeProcessor(repliedPort, commandMap);
			 
			
		}
		else {
			
			return new SingleCursorHijackInputProcessor(repliedPort, commandMap);
			
		} 
	}
}
