package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.ICommandMap;

import java.util.logging.Logger;

/**
 * Input processor of MockInputDevice: messages are dropped, so no cursor moves or commands run.
 */
public class MockDeviceInputProcessor extends DeviceInputProcessor
{
	private static final Logger logger = Logger.getLogger(MockDeviceInputProcessor.class.getName());

	public MockDeviceInputProcessor(ICommandMap commands)
	{
		super(commands);
	}

	/**
	 * Skips the base processing entirely. The message only reaches the log at the finest level,
	 * which is normally not shown.
	 */
	@Override
	public void processMessage(DeviceMessage message, IPointerDevice device)
	{
		logger.finest("Mock device dropped message: " + message);
	}
}
