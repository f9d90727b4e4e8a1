/*
 * Runs one end-to-end packet test per call. It registers the jMock expectations, wraps the mock in
 * a dynamic proxy and installs the proxy in the relevant singleton. It then starts a fresh server,
 * sends the packet, runs queued mock calls for a fixed window, and asserts the expectations. The
 * proxy and send share a queue: server threads put FutureTasks on it and block on their results,
 * while send takes and runs them. The receiver variant leaves its device list model in the
 * singleton, while the vClicker variant restores the service afterwards.
 */
package zalritia.dm.receivers;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeSrsDevice;
import zalritia.dm.IDevice;
import zalritia.dm.SrsServiceManager;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.ui.InputDeviceListModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jmock.Expectations;
import org.jmock.Mockery;

/**
 * Sends a client message over TCP to a running device manager server and checks the calls it
 * makes on a mocked receiver IO (through a connected receiver) or on a mocked virtual clicker
 * service. The server calls the mock from its own threads; the calls are run on the test thread,
 * which a jMock Mockery requires.
 */
public class TCPTestFixture {
	/**
	 * Milliseconds that send keeps draining calls after the packet goes out; a call queued later
	 * is never run by this fixture.
	 */
	private static final long HANDLING_WAIT = 1500;

	public static void sendPacketTest(byte[] packet, Expectations expectations, Mockery context, final ISrsDeviceIO deviceIO) {
		// setKeypadDataListener is ignored with any listener, so registering a listener on the IO
		// never fails the test.
		context.checking(new Expectations() {
			{
				ignoring(deviceIO).setKeypadDataListener(with(any(IIncomingDataListener.class)));
			}
		});
		context.checking(expectations);
		BlockingQueue<FutureTask<Object>> calls = new LinkedBlockingQueue<FutureTask<Object>>();
		List<IDevice> devices = new ArrayList<IDevice>();
		// The device holds the proxy, not the mock, so calls made from server threads reach the
		// mock only through the queue.
		devices.add(new FakeSrsDevice(onTestThread(ISrsDeviceIO.class, deviceIO, calls)));
		InputDeviceListModel model = new InputDeviceListModel(devices);
		// The singleton keeps this model after the test returns.
		ReceiverServiceManager.getInstance().setInputDeviceListModel(model);
		send(packet, model, calls);
		context.assertIsSatisfied();
	}

	public static void sendPacketTest(byte[] packet, Expectations expectations, Mockery context, IVClickerService vClickerService) {
		context.checking(expectations);
		BlockingQueue<FutureTask<Object>> calls = new LinkedBlockingQueue<FutureTask<Object>>();
		SrsServiceManager.getInstance().setVClickerService(onTestThread(IVClickerService.class, vClickerService, calls));
		try {
			send(packet, new InputDeviceListModel(new ArrayList<IDevice>()), calls);
		} finally {
			// Runs even when send throws, returning the vClicker service to ReceiverServiceManager
			// for later tests.
			SrsServiceManager.getInstance().setVClickerService(ReceiverServiceManager.getInstance());
		}
		context.assertIsSatisfied();
	}

	/** A stand-in for the target that runs every call of another thread on the test thread. */
	private static <T> T onTestThread(Class<T> type, final T target, final BlockingQueue<FutureTask<Object>> calls) {
		// Captured when the proxy is built, so the thread that creates the proxy is the one
		// treated as the test thread.
		final Thread testThread = Thread.currentThread();
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			FutureTask<Object> call = new FutureTask<Object>(() -> {
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					// Exceptions thrown by the mock pass through unchanged; an Error or other
					// Throwable is wrapped in an ExecutionException so the Callable can throw it.
					throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : new ExecutionException(e.getCause()));
				}
			});
			// On the test thread the task runs at once, because queueing it would wait for a
			// result that only this same thread could produce.
			if (Thread.currentThread() == testThread) {
				call.run();
			} else {
				calls.put(call);
			}
			try {
				// Blocks a server thread until send runs the task, then returns its result or
				// rethrows the exception the task threw.
				return call.get();
			} catch (ExecutionException e) {
				throw e.getCause();
			}
		}));
	}

	private static void send(byte[] packet, InputDeviceListModel model, BlockingQueue<FutureTask<Object>> calls) {
		DeviceManagerServer server = DeviceManagerServerTestFixture.getNewDeviceManagerServer(model);
		FakeClientApp client = new FakeClientApp(server.getServerPort());
		try {
			client.sendMessageToServer(packet, server.getServerPort());
			long end = System.currentTimeMillis() + HANDLING_WAIT;
			// left is recomputed from the fixed deadline after each poll, so the loop ends about
			// 1500 ms after sending however many calls arrive; for example, a call at 400 ms
			// leaves a poll of 1100 ms.
			for (long left = HANDLING_WAIT; left > 0; left = end - System.currentTimeMillis()) {
				FutureTask<Object> call = calls.poll(left, TimeUnit.MILLISECONDS);
				if (call != null) {
					call.run();
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the finally block still closes the client and stops the
			// server.
			Thread.currentThread().interrupt();
		} finally {
			client.close();
			server.stop();
		}
	}
}
