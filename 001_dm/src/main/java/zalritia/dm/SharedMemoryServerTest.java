package zalritia.dm;

import zalritia.dm.deviceapi.DeviceManagerState;
import zalritia.dm.deviceapi.SharedMemoryNativeInterface;
import zalritia.dm.deviceapi.xml.messages.RequestServiceListMessage;
import zalritia.dm.ui.InputDeviceListModel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import junit.framework.TestCase;

public class SharedMemoryServerTest extends TestCase {

	/**
	 * A client that writes a service-list request into the input segment the server recorded reads
	 * the list back from the output segment (length prefix, message from byte 4, byte 4 the flag);
	 * once it leaves, the server no longer counts it as attached.
	 */
	public void testClientGetsServiceListThroughSharedMemory() throws Exception {
		System.loadLibrary("NativeSupport");
		DeviceManagerServiceList list = new DeviceManagerServiceList(new InputDeviceListModel(new ArrayList<IDevice>()));
		SharedMemoryServer.getInstance().start(list);
		DeviceManagerState state = DeviceManagerState.getInstance();
		long in = SharedMemoryNativeInterface.connectSharedMemoryMacLinux(state.getSharedMemoryInputKey(), state.getSharedMemoryBufferCapacity());
		long out = SharedMemoryNativeInterface.connectSharedMemoryMacLinux(state.getSharedMemoryOutputKey(), state.getSharedMemoryBufferCapacity());
		ByteBuffer input = (ByteBuffer) SharedMemoryNativeInterface.retrieveSharedMemoryDirectByteBuffer(in);
		ByteBuffer output = (ByteBuffer) SharedMemoryNativeInterface.retrieveSharedMemoryDirectByteBuffer(out);
		try {
			output.put(4, SharedMemoryNativeInterface.MEMORY_READ_COMPLETE);
			byte[] request = new RequestServiceListMessage().getBytes();
			input.position(5);
			input.put(request, 1, request.length - 1);
			input.putInt(0, request.length);
			input.put(4, request[0]);
			for (int i = 0; i < 100 && output.get(4) == SharedMemoryNativeInterface.MEMORY_READ_COMPLETE; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(100);
			byte[] reply = new byte[output.getInt(0)];
			output.position(4);
			output.get(reply);
			assertEquals(list.getXML(), new String(reply, StandardCharsets.UTF_8));
			assertTrue(SharedMemoryServer.getInstance().isConnected());

			// the client leaves: the server stops counting it as attached
			input.put(4, SharedMemoryNativeInterface.CLIENT_TERMINATED);
			Thread.sleep(500);
			assertFalse(SharedMemoryServer.getInstance().isConnected());
		} finally {
			input.put(4, SharedMemoryNativeInterface.CLIENT_TERMINATED);
			SharedMemoryServer.getInstance().stop();
			SharedMemoryNativeInterface.releaseSharedMemory(in);
			SharedMemoryNativeInterface.releaseSharedMemory(out);
		}
	}
}
