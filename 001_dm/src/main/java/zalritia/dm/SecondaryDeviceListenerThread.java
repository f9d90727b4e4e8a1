/*
 * Accepts one workspace client connection on a port the system chooses, in a non-daemon,
 * maximum-priority thread. start binds the ServerSocket, reads back the real port, starts the
 * thread and returns that port so a client can be told where to connect. run reuses the bound
 * socket, accepts a connection, wraps its output stream in a WorkspaceApplicationIO and then
 * leaves the loop. shutdown clears the loop flag, closes the socket so a blocked accept throws
 * SocketException, and joins the thread.
 */
package zalritia.dm;

import zalritia.dm.workspace.WorkspaceApplicationIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Owns a thread listening for workspace communications.
 */
public class SecondaryDeviceListenerThread implements Runnable
{
	private static final Logger logger = Logger.getLogger(SecondaryDeviceListenerThread.class.getName());
	/**
	 * Created in the constructor, started by start and set to null by shutdown.
	 */
	private Thread listenerThread;
	/**
	 * Loop flag for run: cleared after the first accepted connection and by shutdown.
	 */
	private boolean continueInput;
	private ServerSocket server;
	/**
	 * Zero until start binds the socket, then the port actually bound.
	 */
	private int port;
	/**
	 * Used only in the IOException log message in run.
	 */
	private IDevice device;
    
	public SecondaryDeviceListenerThread(IDevice device)
	{
		logger.info("Creating new secondary device listener thread");
		this.port = getNextPort();
		this.continueInput = true;
		this.device = device;            
		this.listenerThread = new Thread(this, "Secondary Device Listener");
		// Non-daemon, so a listener still waiting in accept keeps the JVM running until shutdown.
		this.listenerThread.setDaemon(false);
		this.listenerThread.setPriority(Thread.MAX_PRIORITY);            
	}
	
	/**
	 * Because this is always 0, every instance binds its own free port.
	 */
	private int getNextPort()
	{
		// Port zero lets the system choose a free port.
		return 0;
	}
	
	public void run()
	{
		try
		{
			// start has normally bound the socket already; a new one is made here only when that
			// bind failed, again on port 0.
			if (server == null)
			{
				server = new ServerSocket(port);
			}
			logger.log(Level.INFO, "Started workspace secondary listener on port: " + port);
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Could not start workspace secondary listener on port: " + port, e);
			// Without a socket the thread ends at once and isAlive returns false.
			return;
		}
		
		while (continueInput)
		{
			Socket socket = null;
			InputStream in = null;
						
			try
			{
				logger.log(Level.INFO, "Entering Secondary Device  accept call");
				
				// Get the output stream for the client connection
				socket = server.accept();                
				OutputStream out = socket.getOutputStream();                     
				WorkspaceApplicationIO workspaceIO = new WorkspaceApplicationIO(in, out);      
				logger.log(Level.INFO, "Received Data on Socket");
				// Only one connection is accepted; the loop ends after it.
				continueInput = false;   							
			}
			catch (SocketException se)
			{
				// ignore this exception as its expected during the shutdown call
			}
			catch (IOException e)
			{
				// continueInput stays true here, so accept is tried again.
				logger.log(Level.SEVERE, "IOException while creating hijack OutputStream for " + device);
			} 

		}   
	}
    
	public int start()
	{
		try
		{
			server = new ServerSocket(port);
			// For example, port 0 becomes whatever free port the system assigned, and that number
			// is returned below.
			port = server.getLocalPort();
		}
		catch (IOException e)
		{
			logger.log(Level.SEVERE, "Could not start workspace secondary listener on port: " + port, e);
		}
		// The thread starts even if the bind failed, and run then tries to bind again.
		this.listenerThread.start();
		return this.port;
	}
	
	public boolean isAlive()
	{
		return this.listenerThread.isAlive();
	}
	
    /**
     * Closes the listening socket and waits for the listener thread to end
     */
    public void shutdown()
    {
        this.continueInput = false;
        logger.info("Shutting down Workspace Secondary Listener...");                                                                        
       
        logger.info("Signalling Workspace Secondary Listener thread to quit...");
            
        try
        {
        	logger.info("Waiting for Workspace Secondary Listener thread to quit...");                 
            if (this.listenerThread != null)
            {
            	// Closing the socket makes a blocked accept throw SocketException, which run
            	// ignores; with continueInput now false, the loop ends.
            	this.server.close();
            	this.listenerThread.interrupt();
            	// The join has no timeout, so this waits until run returns.
            	this.listenerThread.join();                    	                	
            }
            logger.info("Workspace Secondary Listener thread has quit");
        }
        catch (Exception e)
        {
        	logger.log(Level.SEVERE, "Interrupted while waiting for workspace listener threads to die", e);
        }
        this.listenerThread = null;        
        // Restored to its constructed value once the thread has ended.
        this.continueInput = true;
        logger.info("Workspace Secondary Listener Thread Shutdown complete");                                                 
    }           
}
