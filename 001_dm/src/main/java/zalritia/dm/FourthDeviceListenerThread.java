package zalritia.dm;

import zalritia.dm.workspace.WorkspaceApplicationIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accepts a single workspace connection, wraps its output stream, then stops listening.
 */
public class FourthDeviceListenerThread implements Runnable{

	private static final Logger logger = Logger.getLogger(FourthDeviceListenerThread.class.getName());

	//the socket upon which to listen
	private volatile ServerSocket server;

	//released once the listener thread has tried to bind the server socket
	private final CountDownLatch bindAttempted = new CountDownLatch(1);
	
	//the port to listen upon
	private int port;

	//whether or not to keep accepting connections
	private volatile boolean continueInput;
	
	//the thread upon which to receive messages
	private Thread listenerThread;
	
	private IDevice device;
	
	/**
	 * Create a new listener thread that waits for a workspace connection for
	 * the given device.
	 */
	public FourthDeviceListenerThread(final IDevice device)
	{
		logger.info("Creating new fourth device listener thread");

		port = getNextPort();

		continueInput = true;

		this.device = device;

		listenerThread = new Thread(this, "Fourth Device Listener");
		// The thread is not a daemon, so it keeps the JVM alive until it ends or is shut down.
		listenerThread.setDaemon(false);
		listenerThread.setPriority(Thread.MAX_PRIORITY);
	}
	
	private int getNextPort(){
		return 0;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		//attempt to create a server socket to listen for the application
		try
		{
			// With the port value 0, the ServerSocket binds to any free port the system chooses.
			server = new ServerSocket(port);
			port = server.getLocalPort();
			logger.log(Level.INFO, "Started workspace fourth listener on port: " + port);
		}
		catch(IOException e)
		{
			logger
					.log(Level.SEVERE,
							"Could not start workspace fourth listener on port: " + port,
							e);
			// If binding fails, the thread ends at once without entering the accept loop.
			return;
		}
		finally
		{
			bindAttempted.countDown();
		}
		
		//continually listen for a connection to the socket
		while(continueInput)
		{
			InputStream is = null;
			Socket s = null;
			OutputStream os = null;
			
			try
			{

				logger.log(Level.INFO, "Entering Fourth Device "+ 
						      " accept call");
				
				//wait for a connection
				s = server.accept();

				os = s.getOutputStream();

				// Only the output stream is passed in. The input stream is still null at this
				// point.
				new WorkspaceApplicationIO(is,os);

				logger.log(Level.INFO, "Received Data on Socket");
				
				

				// The loop ends after the first accepted connection.
				continueInput = false;
				
			}
			catch(SocketException e)
			{
				//just continue if the socket throws an exception, it is probably closed and should not be reopened
				continue;
			}
			catch(IOException e)
			{
				logger.log(Level.SEVERE, "IOException while creating hijack OutputStream for " + device);
			}
		}

	}
	
	public int start()
	{
		// Call this once per instance. Thread.start cannot be repeated, and shutdown clears the
		// thread reference.
		listenerThread.start();
		
		try
		{
			bindAttempted.await();
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		
		int portResult = port;
		
		return portResult;
	}
	
	public boolean isAlive()
	{
		return listenerThread.isAlive();
	}
	
	/**
	 * Shut down and cleanup the fourth device listener thread
	 */
	public void shutdown()
	{
		continueInput = false;
		
		logger.info("Shutting down Workspace fourth Listener...");
		
		logger.info("Signalling Workspace Listener fourth thread to quit...");
		
		try
		{
			logger.info("Waiting for Workspace Fourth Listener thread to quit...");
			
			if (listenerThread != null)
			{
				// Closing the server socket makes a blocked accept throw SocketException, which
				// lets the loop see the cleared flag. An interrupt alone does not unblock accept.
				if (server != null)
				{
					server.close();
				}
				listenerThread.interrupt();
				listenerThread.join();
			}
			
			logger.info("Workspace Fourth Listener thread has quit");
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Interrupted while waiting for workspace fourth listener threads to die", e);
		}
		
		listenerThread = null;
		
		// The flag is set back to true once the thread has stopped.
		continueInput = true;
		
		logger.info("Workspace Fourth Listener Thread Shutdown complete");
	}
}
