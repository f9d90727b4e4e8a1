/*
 * Runs a daemon thread that accepts Workspace connections on the loopback address and serves one
 * client at a time. Each client's socket streams go to the shared WorkSpaceApplication instance. A
 * new WorkspaceInputProcessor is then driven until the application reports that it is disconnected
 * or a read fails. When a client ends, the processor is removed from the device, locale and
 * discovery listener lists, and the application is closed before the next accept.
 */
package zalritia.dm.workspace;

import zalritia.dm.DiscoveryManager;
import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.events.LocaleManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens on the loopback port for Workspace. Clients are served one at a time, each through the
 * shared Workspace application and a WorkspaceInputProcessor of its own, until it disconnects.
 */
public class WorkspaceListenerThread implements Runnable
{
    private static final Logger logger = Logger.getLogger(WorkspaceListenerThread.class.getName());

    private final int port;
    private final InputDeviceListModel model;
    private final Thread listenerThread;

    public WorkspaceListenerThread(int port, InputDeviceListModel model)
    {
        this.port = port;
        this.model = model;
        listenerThread = new Thread(this, "Workspace Listener");
        // As a daemon, this thread's endless accept loop does not keep the JVM alive.
        listenerThread.setDaemon(true);
    }

    public void start()
    {
        listenerThread.start();
    }

    public void run()
    {
        ServerSocket server;
        try {
            // Binding to loopback limits clients to this machine, and a backlog of one queues at
            // most one pending connection while a client is served.
            server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not start the Workspace listener on port " + port, e);
            // If the socket cannot be opened, for example because the port is taken, the listener
            // stops for good and makes no retry.
            return;
        }
        logger.info("Workspace listener started on port " + port);
        while (true) {
            // The try-with-resources block closes each client socket once serve returns or throws.
            // An IOException is logged, and the loop goes back to accept.
            try (Socket client = server.accept()) {
                serve(client);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Workspace connection failed", e);
            }
        }
    }

    private void serve(Socket client) throws IOException
    {
        logger.info("Workspace connected from " + client.getRemoteSocketAddress());
        WorkSpaceApplication application = WorkSpaceApplication.getInstance();
        application.setIO(new WorkspaceApplicationIO(client.getInputStream(), client.getOutputStream()));
        WorkspaceInputProcessor processor = new WorkspaceInputProcessor(application, model);
        try {
            // The loop stops as soon as the application reports that it is disconnected. An
            // IOException from processInput also ends the client.
            while (application.isConnected()) {
                processor.processInput();
            }
        } catch (IOException e) {
            logger.info("Workspace disconnected: " + e);
        } finally {
            // Runs in finally, so this client's processor is unregistered and the application
            // closed however the loop ends.
            InputDeviceListModel.removeDeviceListener(processor);
            LocaleManager.removeLocaleListener(processor);
            DiscoveryManager.removeDiscoveryListener(processor);
            application.close();
        }
    }
}
