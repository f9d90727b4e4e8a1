/*
 * Defines shared command instances, each an anonymous subclass that sends one client message
 * through the MobiKwikServiceManager singleton. The four report and page navigation commands send
 * only when the device passed in equals the manager's current Mobi device; otherwise they send
 * nothing and still return true. Heartbeat and reset-dirty send whatever device is given. A
 * command returns false only when building or sending the message throws, after logging at SEVERE.
 * The commandSupported flag is carried as an XML attribute by the Simple framework.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.messages.MobiNextPageMessage;
import zalritia.dm.deviceapi.xml.messages.MobiPreviousPageMessage;
import zalritia.dm.deviceapi.xml.messages.NextReportMobiMessage;
import zalritia.dm.deviceapi.xml.messages.PreviousMobiReportMessage;
import zalritia.dm.deviceapi.xml.messages.ResetDirtyReportMessage;
import zalritia.dm.devices.DeviceCommandAdapter;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.ui.languages.DmResourceBundle;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Attribute;

public class DeviceManagerAPICommand extends DeviceCommandAdapter
{
	private final static Logger logger = Logger.getLogger(DeviceManagerAPICommand.class.getName());
	
	/**
	 * Read and written as the "supported" XML attribute; it starts true and no code in this class
	 * changes it.
	 */
	@Attribute(name="supported")
	private boolean commandSupported = true;
	
	/**
	 * The device is used only in the log text; because that log call sits inside the try, a null
	 * device ends in the catch and the command returns false.
	 */
	public static final DeviceManagerAPICommand deviceHeartbeatCommand = new DeviceManagerAPICommand()
	{
		public String getActionString() { return "Heartbeat"; }
		public boolean execute(IDevice device)
		{
			DeviceHeartbeatMessage message = new DeviceHeartbeatMessage();
			try {
				logger.log(Level.FINE, "Firing heartbeat for device: " + device.getDisplayName());
				MobiKwikServiceManager.getInstance().sendMessageToClient(message);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "IOException thrown attempting to send heartbeat to client. " + e.getMessage());
				return false;
			}
			
			return true;
		}
	};
	
	public static final DeviceManagerAPICommand nextMobiReportCommand = new DeviceManagerAPICommand()
	{
		// The action text is rebuilt on each call from a fixed prefix and the localized "REPORT"
		// entry, so it follows the current resource bundle.
		public String getActionString() { return "KWIK " + DmResourceBundle.getString("REPORT"); }
		public boolean execute(IDevice device)
		{
			// The null check keeps equals from being called on null. When no device is current, or
			// a different one is passed, nothing is sent and true is returned, so true does not
			// prove a message went out.
			if ((getCurrentMobiDevice() != null) && getCurrentMobiDevice().equals(device)) {
				logger.info("Execute Next Report Command");
				NextReportMobiMessage message = new NextReportMobiMessage();
				try {
					MobiKwikServiceManager.getInstance().sendMessageToClient(message);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
					return false;
				}
			}
			
			return true;
		}
	};

	/**
	 * Same gate and error handling as the next-report command, sending PreviousMobiReportMessage
	 * instead.
	 */
	public static final DeviceManagerAPICommand previousMobiReportCommand = new DeviceManagerAPICommand()
	{
		public String getActionString() { return "Get previous Mobi report."; }
		public boolean execute(IDevice device)
		{
			if ((getCurrentMobiDevice() != null) && getCurrentMobiDevice().equals(device)) {
				logger.info("Execute Previous Report Command");
				PreviousMobiReportMessage message = new PreviousMobiReportMessage();
				try {
					MobiKwikServiceManager.getInstance().sendMessageToClient(message);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
					return false;
				}
			}
			
			return true;
		}
	};

	/**
	 * Page navigation uses the same current-device gate, so input from any other device is dropped
	 * without error.
	 */
	public static final DeviceManagerAPICommand previousMobiPageCommand = new DeviceManagerAPICommand()
	{
		public String getActionString() { return "Get previous Mobi report."; }
		public boolean execute(IDevice device)
		{
			if ((getCurrentMobiDevice() != null) && getCurrentMobiDevice().equals(device)) {
				logger.info("Execute Previous Page Command");
				MobiPreviousPageMessage message = new MobiPreviousPageMessage();
				try {
					MobiKwikServiceManager.getInstance().sendMessageToClient(message);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
					return false;
				}
			}
			
			return true;
		}
	};

	public static final DeviceManagerAPICommand nextMobiPageCommand = new DeviceManagerAPICommand()
	{
		public String getActionString() { return "Get previous Mobi report."; }
		public boolean execute(IDevice device)
		{
			if ((getCurrentMobiDevice() != null) && getCurrentMobiDevice().equals(device)) {
				logger.info("Execute Next Page Command");
				MobiNextPageMessage message = new MobiNextPageMessage();
				try {
					MobiKwikServiceManager.getInstance().sendMessageToClient(message);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "IOException thrown attempting to ask client for the next Mobi report -- " + e.getMessage());
					return false;
				}
			}
	
			return true;
		}
	};

	/**
	 * Not gated on the current device and the device argument is never read, so this sends for any
	 * caller, including a null device.
	 */
	public static final DeviceManagerAPICommand resetDirtyCommand = new DeviceManagerAPICommand()
	{
		public String getActionString() { return "Reset dirty mobi data."; }
		public boolean execute(IDevice device)
		{
			logger.info("Execute Reset Dirty Command");
			ResetDirtyReportMessage message = new ResetDirtyReportMessage();
			try {
				MobiKwikServiceManager.getInstance().sendMessageToClient(message);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "IOException thrown attempting to ask client to reset dirty data -- " + e.getMessage());
				return false;
			}

			return true;
		}
	};

	/**
	 * Exposes the serialized flag; every instance here keeps the default true.
	 */
	public boolean isCommandSupported() { return commandSupported; }
	
	/**
	 * Returns the same shared instance on every call.
	 */
	public static IDeviceCommand getNextReportCommand() { return nextMobiReportCommand; }

	/**
	 * The anonymous commands do not override this, so each of them reports an empty short
	 * description.
	 */
	@Override public String getShortDescription() { return ""; }
	
	/**
	 * Read fresh from the singleton on every call, so a later setCurrentMobiDevice takes effect at
	 * the next execute.
	 */
	private static IDevice getCurrentMobiDevice() { return MobiKwikServiceManager.getInstance().getCurrentMobiDevice(); }
}
