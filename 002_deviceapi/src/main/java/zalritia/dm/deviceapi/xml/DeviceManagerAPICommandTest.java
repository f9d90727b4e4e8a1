/*
 * Checks each command against a jMock IServiceClient subscribed to the MobiKwikServiceManager
 * singleton. Each test builds a new input device, subscribes the mock, makes that device current,
 * runs the command once and asserts that exactly one message of the expected type was sent. Calls
 * to getClientPort and sends of ReportPageReadyMessage, plus MobiLanguageChangeMessage in all but
 * the first test, are allowed any number of times, so the tests fix only the command's own
 * message.
 */
package zalritia.dm.deviceapi.xml;

import zalritia.dm.IServiceClient;
import zalritia.dm.InputDevice;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.deviceapi.xml.messages.MobiLanguageChangeMessage;
import zalritia.dm.deviceapi.xml.messages.MobiNextPageMessage;
import zalritia.dm.deviceapi.xml.messages.MobiPreviousPageMessage;
import zalritia.dm.deviceapi.xml.messages.NextReportMobiMessage;
import zalritia.dm.deviceapi.xml.messages.PreviousMobiReportMessage;
import zalritia.dm.deviceapi.xml.messages.ReportPageReadyMessage;
import zalritia.dm.deviceapi.xml.messages.ResetDirtyReportMessage;
import zalritia.dm.devices.DeviceInputProcessor;
import zalritia.dm.devices.IDeviceCommand;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.devices.PadCommandMap;
import zalritia.dm.devices.SingleCursorHijackInputProcessor;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class DeviceManagerAPICommandTest extends TestCase
{
	/**
	 * JUnit 3 makes a new test-case instance for each test method, so each test gets its own
	 * Mockery and expectations.
	 */
	Mockery context = new Mockery();
	
	public void testNextMobiReportCommand()
	{
		final IServiceClient deviceClient = context.mock(IServiceClient.class);
		
		IDeviceCommand nextMobiReportCommand = DeviceManagerAPICommand.nextMobiReportCommand;		
		DeviceInputProcessor inputProcessor = new DeviceInputProcessor(new PadCommandMap());
		// A fresh device per test; the gated commands only need it to be the same object later set
		// as the current Mobi device.
		final InputDevice device = new InputDevice("", 2, inputProcessor, new SingleCursorHijackInputProcessor(2, new PadCommandMap()));
		
		context.checking(new Expectations()
		{{
				ignoring(deviceClient).getClientPort();
				// oneOf requires exactly one NextReportMobiMessage; none or two fails the test.
				// The cast picks the IClientMessage parameter of sendMessageToClient for the
				// matcher.
				oneOf(deviceClient).sendMessageToClient((IClientMessage) with(any(NextReportMobiMessage.class)));
				// ignoring allows zero or more such sends, so the test does not depend on what the
				// manager sends by itself.
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(ReportPageReadyMessage.class)));
		}});
		
		// Subscribing first registers the mock to receive the message that execute sends.
		MobiKwikServiceManager.getInstance().subscribe(deviceClient);
		// Without this the command would compare against whatever device the singleton last held
		// and send nothing, failing the oneOf expectation.
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(device);
		// The boolean result is not checked; only the message seen by the mock is verified.
		nextMobiReportCommand.execute(device);
		
		// Fails if the oneOf send never happened; an unexpected call would already have thrown
		// during execute.
		context.assertIsSatisfied();
	}
	
	public void testPreviousMobiReportCommand()
	{
		final IServiceClient deviceClient = context.mock(IServiceClient.class);
		
		IDeviceCommand previousMobiReportCommand = DeviceManagerAPICommand.previousMobiReportCommand;		
		DeviceInputProcessor inputProcessor = new DeviceInputProcessor(new PadCommandMap());
		final InputDevice device = new InputDevice("", 2, inputProcessor, new SingleCursorHijackInputProcessor(2, new PadCommandMap()));
		
		context.checking(new Expectations()
		{{
				ignoring(deviceClient).getClientPort();
				oneOf(deviceClient).sendMessageToClient((IClientMessage) with(any(PreviousMobiReportMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(ReportPageReadyMessage.class)));
				// This test also tolerates language-change messages, which the next-report test
				// does not.
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(MobiLanguageChangeMessage.class)));
		}});
		
		MobiKwikServiceManager.getInstance().subscribe(deviceClient);
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(device);
		previousMobiReportCommand.execute(device);
		
		context.assertIsSatisfied();
	}
	
	public void testNextMobiPageCommand()
	{
		final IServiceClient deviceClient = context.mock(IServiceClient.class);
		
		IDeviceCommand nextMobiPageCommand = DeviceManagerAPICommand.nextMobiPageCommand;		
		DeviceInputProcessor inputProcessor = new DeviceInputProcessor(new PadCommandMap());
		final InputDevice device = new InputDevice("", 2, inputProcessor, new SingleCursorHijackInputProcessor(2, new PadCommandMap()));
		
		context.checking(new Expectations()
		{{
				ignoring(deviceClient).getClientPort();
				// Expects MobiNextPageMessage, the type nextMobiPageCommand sends when the device
				// is current.
				oneOf(deviceClient).sendMessageToClient((IClientMessage) with(any(MobiNextPageMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(ReportPageReadyMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(MobiLanguageChangeMessage.class)));
		}});
		
		MobiKwikServiceManager.getInstance().subscribe(deviceClient);
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(device);
		nextMobiPageCommand.execute(device);
		
		context.assertIsSatisfied();
	}

	public void testPreviousMobiPageCommand()
	{
		final IServiceClient deviceClient = context.mock(IServiceClient.class);
		
		IDeviceCommand previousMobiPageCommand = DeviceManagerAPICommand.previousMobiPageCommand;		
		DeviceInputProcessor inputProcessor = new DeviceInputProcessor(new PadCommandMap());
		final InputDevice device = new InputDevice("", 2, inputProcessor, new SingleCursorHijackInputProcessor(2, new PadCommandMap()));
		
		context.checking(new Expectations()
		{{
				ignoring(deviceClient).getClientPort();
				// Expects MobiPreviousPageMessage, matching the page command rather than the
				// report command.
				oneOf(deviceClient).sendMessageToClient((IClientMessage) with(any(MobiPreviousPageMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(ReportPageReadyMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(MobiLanguageChangeMessage.class)));
		}});
		
		MobiKwikServiceManager.getInstance().subscribe(deviceClient);
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(device);
		previousMobiPageCommand.execute(device);
		
		context.assertIsSatisfied();
	}
	
	public void testResetDirtyCommand()
	{
		final IServiceClient deviceClient = context.mock(IServiceClient.class);
		
		IDeviceCommand resetDirtyCommand = DeviceManagerAPICommand.resetDirtyCommand;		
		DeviceInputProcessor inputProcessor = new DeviceInputProcessor(new PadCommandMap());
		final InputDevice device = new InputDevice("", 2, inputProcessor, new SingleCursorHijackInputProcessor(2, new PadCommandMap()));
		
		context.checking(new Expectations()
		{{
				ignoring(deviceClient).getClientPort();
				oneOf(deviceClient).sendMessageToClient((IClientMessage) with(any(ResetDirtyReportMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(ReportPageReadyMessage.class)));
				ignoring(deviceClient).sendMessageToClient((IClientMessage) with(any(MobiLanguageChangeMessage.class)));
		}});
		
		MobiKwikServiceManager.getInstance().subscribe(deviceClient);
		// Reset-dirty sends without checking the current device, so this setup step is not needed
		// for it to pass; it keeps the tests alike.
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(device);
		resetDirtyCommand.execute(device);
		
		context.assertIsSatisfied();
	}
}
