/*
 * Checks that a WorkspaceListenerThread on a loopback port answers its clients: a framed init gets
 * back a command struct holding the current locale number, a legacy text init gets back a locale
 * XML line, and a connect command connects the matching device in the model. Each test starts its
 * own listener through the helper, which picks a free port and retries the connection until the
 * listener accepts.
 */
package zalritia.dm.workspace;

import zalritia.dm.FakeInputDevice;
import zalritia.dm.IDevice;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.events.LocaleManager;
import zalritia.dm.ui.languages.DmResourceBundle;
import zalritia.dm.ui.languages.SupportedLocales;
import zalritia.dm.workspace.struct.CommandStruct;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import junit.framework.TestCase;

/**
 * A Workspace client on the loopback port sends init and gets the locale back, as Main runs the
 * listener.
 */
public class WorkspaceListenerThreadTest extends TestCase
{
    @Override
    protected void setUp() throws Exception
    {
        // as Main does before it starts the listener
        DmResourceBundle.setResourceBundle(LocaleManager.getCurrentLocale());
    }

    private Socket startListenerAndConnect() throws Exception
    {
        return startListenerAndConnect(new InputDeviceListModel(new ArrayList<IDevice>()));
    }

    private Socket startListenerAndConnect(InputDeviceListModel model) throws Exception
    {
        // Binding port 0 lets the system choose a free port; it is closed at once so the listener
        // can bind that same port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        new WorkspaceListenerThread(port, model).start();
        // The listener starts on its own thread, so the connection is retried every 100 ms; the
        // attempt with i == 50 rethrows, giving 51 tries, about five seconds.
        for (int i = 0; ; i++) {
            try {
                Socket socket = new Socket("127.0.0.1", port);
                // The read timeout makes a listener that never replies fail the test instead of
                // hanging it.
                socket.setSoTimeout(5000);
                return socket;
            } catch (IOException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    public void testInitIsAnsweredWithLocale() throws Exception
    {
        Socket socket = startListenerAndConnect();
        // The init payload is four zero bytes followed by a NUL-terminated client name, framed as
        // message type 0.
        byte[] init = "\0\0\0\0WorkspaceJava5\0".getBytes();
        socket.getOutputStream().write(WorkspaceMessageFactory.buildMessage(0, init));

        byte[] header = new byte[WorkspaceMessageFactory.HEADER_SIZE];
        DataInputStream in = new DataInputStream(socket.getInputStream());
        in.readFully(header);
        // The first header int must be 17, and the second gives the length of the struct that
        // follows.
        assertEquals(17, WorkspaceMessageFactory.readInt(header, 0));
        byte[] struct = new byte[WorkspaceMessageFactory.readInt(header, 4)];
        in.readFully(struct);
        assertEquals(SupportedLocales.getLocaleInt(LocaleManager.getCurrentLocale()), CommandStruct.getValue(struct));
        socket.close();
    }

    public void testLegacyInitIsAnsweredWithLocaleText() throws Exception
    {
        Socket socket = startListenerAndConnect();
        // Legacy clients send a single newline-terminated text line rather than a framed message.
        socket.getOutputStream().write("0,0,Workspace 2.0\n".getBytes());

        InputStream in = socket.getInputStream();
        StringBuilder reply = new StringBuilder();
        // Bytes are collected until a newline or end of stream; each byte is cast straight to a
        // char.
        for (int b = in.read(); b != '\n' && b != -1; b = in.read())
            reply.append((char) b);
        assertEquals("<Locale value=\"" + LocaleManager.getCurrentLocale() + "\"/>", reply.toString());
        socket.close();
    }

    public void testConnectRequestConnectsTheDevice() throws Exception
    {
        FakeInputDevice device = InputDeviceFixture.getFakeInputDevice(DeviceType.PAD_SP400);
        // The device is disconnected first, so it can only become connected through the request
        // below.
        device.getConnection().disconnect();
        InputDeviceListModel model = new InputDeviceListModel(new ArrayList<IDevice>());
        model.addElement(device);
        Socket socket = startListenerAndConnect(model);
        // Message type 3 carries a struct built from the device id and 0.
        socket.getOutputStream().write(WorkspaceMessageFactory.buildMessage(3, CommandStruct.toByteArray(device.getDeviceId(), 0)));

        // The request is handled on the listener's thread, so the state is polled up to 50 times
        // at 100 ms intervals.
        for (int i = 0; i < 50 && !device.isConnected(); i++)
            Thread.sleep(100);
        assertTrue(device.isConnected());
        socket.close();
    }
}
