package zalritia.dm;

import zalritia.dm.connections.AptIPanelUsbParser;
import zalritia.dm.connections.DigitizerUsbParser;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.LargeFormatUsbParser;
import zalritia.dm.connections.SmallFormatUsbParser;
import zalritia.dm.connections.Touchboard2UsbParser;
import zalritia.dm.connections.TouchboardUsbParser;
import zalritia.dm.connections.UclIPanelUsbParser;
import zalritia.dm.deviceapi.xml.DeviceType;

import java.util.logging.Logger;

/**
 * Return the correct {@link IDeviceMessageParser} implementation for a given
 * {@link DeviceType}.
 */
public class DeviceMessageParserFactory {
	private static final Logger logger = Logger.getLogger(DeviceBuilder.class.getName());

	
	/**
	 * Return the correct {@link IDeviceMessageParser} implementation for a
	 * given {@link DeviceType}.
	 * 
	 * @return the correct {@link IDeviceMessageParser} implementation for a
	 *         given {@link DeviceType}.
	 */
	public static IDeviceMessageParser createUSBDeviceMessageParser(DeviceType deviceType, int vendorId) {

		// A null result is valid. The DFU branch leaves it null, so callers must accept a device
		// with no parser.
		IDeviceMessageParser parser = null;
		
		try {
			
			// The order of checks matters. Every type check runs before the vendor id test, so a
			// recognized type always wins over the 69000 threshold.
			if (deviceType.isIPanelAPT()) {
				
				parser = new AptIPanelUsbParser();
				
			}
			else if (deviceType.isTouchboard()) {
				
				parser = new TouchboardUsbParser();
				
			}
			//don't have the touchboard parser messing up the communication while in DFU mode
			else if (deviceType.isTouchboardDfu()){
				
				// In DFU mode no parser is attached, so nothing reads or interprets the device's
				// traffic.
				parser = null;
			}
			else if (deviceType.isTouchboard2()) {
				
				parser = new Touchboard2UsbParser();
				
			}
			else if (deviceType.isIPanelUCL()) {
				
				parser = new UclIPanelUsbParser();
				
			}
			else if (deviceType.isDigitizer()) {
				
				parser = new DigitizerUsbParser();
				
			}
			else if (vendorId >= 69000) { 
				
				parser = new LargeFormatUsbParser();
				
			}
			else {
				
				parser = new SmallFormatUsbParser();
				
			}
		
		} catch (Exception e) {
			
			logger.warning("Cannot create device parser.");
			
			// Any failure while constructing a parser becomes an unchecked exception, so callers
			// never receive a partly set up result.
			throw new IllegalStateException("Was unable to create IDeviceMessageParser");
 
		}
		
		return parser;
	}
}
