/*
 * Opens a server socket on a free port and waits on its own thread for one client. When a client
 * connects, its socket streams are wrapped in a WorkspaceApplicationIO and handed to the
 * WorkSpaceApplication. start must come first: it creates the socket, starts the thread and
 * returns the port the peer should connect to. shutdown closes the socket, which ends a pending
 * accept, and then waits for the thread to finish.
 */
package zalritia.dm;

import zalritia.dm.applications.WorkSpaceApplication;
import zalritia.dm.workspace.WorkspaceApplicationIO;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceHijackListenerThread implements Runnable {

    private static final Logger logger = Logger.getLogger(DeviceHijackListenerThread.class.getName());

    /** workspace listener thread for device hijack */
    private Thread listenerThread;
    /**
     * Created in start and read in run, so run depends on start having set it.
     */
    private ServerSocket server;
    private WorkSpaceApplication application;
    /**
     * Written by the listener thread and read by other threads, hence volatile. It becomes true
     * once a client has been accepted.
     */
    private volatile boolean isConnected;

    public DeviceHijackListenerThread(WorkSpaceApplication application) {
        logger.info("Creating new device hijack listener thread " + application.getName());
        listenerThread = new Thread(this, "Hijack Listener " + application.getName());
        // As a non-daemon thread, a listener still blocked in accept keeps the JVM running until
        // shutdown closes the socket.
        listenerThread.setDaemon(false);
        listenerThread.setPriority(Thread.MAX_PRIORITY);
        this.application = application;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void run() {
        try {

            logger.log(Level.INFO, "Started hijack listener " + application.getName() + " on port: " + server.getLocalPort());

            // Accepts exactly one client and then the thread ends, so later connection attempts
            // are not served.
            Socket client = server.accept();
            isConnected = true;
            WorkspaceApplicationIO workspaceApplicationIO = new WorkspaceApplicationIO(client.getInputStream(), client.getOutputStream());

            application.setIO(workspaceApplicationIO);

            logger.log(Level.INFO, "Workspace has connected to hijacked device.");

        }
        catch (SocketException se) {
            // server socket closed while waiting for a client
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "IOException while creating hijack OutputStream");
            // Any other IO error ends the listener thread with an unchecked exception.
            throw new IllegalStateException("IOException encountered attempting to start hijack listener thread");
        }

    }

    public int start() throws IOException {
        try {
            isConnected = false;
            // Port 0 lets the OS pick a free port, which start returns. The Thread object comes
            // from the constructor and a Thread can start only once, so each instance can be
            // started a single time.
            server = new ServerSocket(0);
            listenerThread.start();

            return server.getLocalPort();
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "IOException while creating hijack OutputStream");
            throw e;
        }
    }

    public boolean isAlive() {
        return listenerThread.isAlive();
    }

    public void shutdown() {
        logger.info("Shutting down Workspace Listener...");
        logger.info("Signalling Workspace Listener thread to quit...");
        try {
            logger.info("Waiting for Workspace Listener thread to quit...");

            if (listenerThread != null) {
                // Closing the socket makes the blocked accept throw SocketException, which run
                // ignores. An interrupt alone does not unblock accept. join then waits for run to
                // return.
                server.close();
                listenerThread.interrupt();
                listenerThread.join();
                logger.info("ServerSocket closed");
            }
            logger.info("Workspace Listener thread has quit");
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Interrupted while waiting for workspace listener threads to die", e);
        }

        // Cleared even when closing failed, so a later shutdown call skips the close-and-join
        // step.
        listenerThread = null;
        server = null;

        logger.info("Workspace Listener Thread Shutdown complete");
    }
}
