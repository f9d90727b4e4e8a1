/*
 * Listens on a TCP port that the system picks and hands the first accepted connection's output
 * stream to a WorkspaceApplicationIO. start() launches the listener thread and blocks on a latch
 * until the bind has succeeded or failed, then returns the bound port. After one connection the
 * accept loop ends. shutdown() closes the server socket to release a blocked accept, then
 * interrupts and joins the thread.
 */
package zalritia.dm;

import zalritia.dm.workspace.WorkspaceApplicationIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThirdDeviceListenerThread implements Runnable {
    private final static Logger logger = Logger.getLogger(ThirdDeviceListenerThread.class.getName());
    private Thread listenerThread;
    private boolean continueInput;
    private ServerSocket server;
    private int port;
    private IDevice device;
    /**
     * Counted down once, after the bind attempt, so start() knows when port holds its final value.
     */
    private final CountDownLatch bound = new CountDownLatch(1);

    public ThirdDeviceListenerThread(IDevice device) {
        logger.info("Creating new third device listener thread");
        // Always 0 here, which makes the ServerSocket take any free port; the real port is read
        // back in run().
        port = getNextPort();
        continueInput = true;
        this.device = device;
        listenerThread = new Thread(this, "Third Device Listener");
        // Non-daemon, so a listener still waiting in accept keeps the JVM running until shutdown()
        // is called.
        listenerThread.setDaemon(false);
        listenerThread.setPriority(Thread.MAX_PRIORITY);
    }
    
    // Port 0 lets the system pick a free port
    private int getNextPort() {
        return 0;
    }
    
    public void run() {
        try {
            // The log shows the port the system bound.
            server = new ServerSocket(port);
            // Replaces the 0 with the bound port; if the system picks 50000, start() returns
            // 50000.
            port = server.getLocalPort();
            logger.log(Level.INFO, "Started workspace third listener on port: " + port);
        }
        catch (IOException ioe) {
            logger.log(Level.SEVERE, "Could not start workspace third listener on port: " +port, ioe);            
            // On a bind failure port stays 0, so start() returns 0 after the finally block
            // releases the latch.
            return;
        }
        finally {
            // Runs on both success and failure, so start() never waits forever on the latch.
            bound.countDown();
        }       
        
        while (continueInput) {
            InputStream  input = null;
            try {
                logger.log(Level.INFO, "Entering Third Device  accept call"); 
                //accept() causes to wait for a connection to be made
                OutputStream outputStream = server.accept().getOutputStream();
                
                new WorkspaceApplicationIO(input, outputStream);
                
                logger.log(Level.INFO, "Received Data on Socket");
                // Ends the loop after the first connection, so the thread then finishes.
                continueInput = false; // end thread
            }
            catch (SocketException se) {
                // treat it as EOF
            }
            catch (IOException ioe) {
                logger.log(Level.SEVERE, "IOException while creating hijack OutputStream for " + device);
            }

        } // while - loop
    }
    
    /**
     * Returns the port the listener is bound to.
     */
    public int start() {
        listenerThread.start();
        try {
            // Blocks until run() has tried to bind; the latch is what makes the returned port
            // valid.
            bound.await();
        }
        catch (InterruptedException ie) {
            // Restores the interrupt flag; port may still be 0 if the wait was cut short before
            // the bind.
            Thread.currentThread().interrupt();
        }
        return port;
    }
    
    public boolean isAlive() {
        return listenerThread.isAlive();
    }
    
    public void shutdown() {
        // Checked again when accept fails with the SocketException caused by closing the socket,
        // so the loop exits instead of accepting again.
        continueInput = false;
        logger.info("Shutting down Workspace Third Listener...");
        logger.info("Signalling Workspace Third Listener thread to quit...");
        try {
            logger.info("Waiting for Workspace Third Listener thread to quit...");
            if (listenerThread != null) {
                // Need to close server or the reading thread could be hung
                server.close();
                // Interrupt the thread and wait its finish
                listenerThread.interrupt();
                // Joins with no timeout, so this call waits until run() has returned.
                listenerThread.join();
            }
            logger.info("Workspace Third Listener thread has quit");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Interrupted while waiting for workspace listener threads to die", ex);
        }
        listenerThread = null;
        // Flags are reset to their constructor values, but the thread reference is now null.
        continueInput = true;
        logger.info("Workspace Third Listener Thread Shutdown complete");
    }
}
