/*
 * Reads newline-terminated UTF-8 messages from one client socket on a daemon thread, turns each
 * into an IClientMessage through ClientMessageFactory and dispatches it to a handler from
 * ClientMessageHandlerFactory, wired with the service list, this connection, the client port and
 * the service found by the message's ID. Outgoing messages are written as XML with newlines
 * removed and one newline appended, matching the same framing. The constructor body and stop() of
 * every instance are serialized by one static lock. stop() ends the read loop and closes streams
 * and socket; while a firmware update runs, incoming messages are dropped.
 */
package zalritia.dm;

import zalritia.dm.clientmessagehandlers.IClientMessageHandler;
import zalritia.dm.deviceapi.xml.OSdetection;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.firmware.FirmwareUpdateHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages a single connection between a client and the server, using a
 * socket. 
 */
public class ConnectionHandler implements IServiceClient, Runnable
{
	private Socket clientSocket;
	private static final Logger logger = Logger.getLogger(ConnectionHandler.class.getName());
	private Thread connectionThread;
	/**
	 * Loop flag for run(); isConnected() reports it and only stop() clears it.
	 */
	protected boolean continueRunning = true;
	/**
	 * Static, so it is shared by all instances and reset by each constructor from the current OS.
	 */
	private static boolean extendSleep = false;
	
	//----------------------------------------------------
	//Stream Fields--------------------------------------
	//----------------------------------------------------
	/**
	 * The InputStream used to connect to the Client
	 */
	protected DataInputStream input = null;
	
	/**
	 * The OutputStream used to connect from the Server to the Client
	 */
	protected DataOutputStream output = null;
	//----------------------------------------------------
	//----------------------------------------------------
	//----------------------------------------------------
	
	/**
	 * Reference to ServiceList to allow the IServiceClient.getService() to 
	 * be implemented properly, and to get new services added at run time
	 */
	protected IServiceList serviceList = null;
	
	//----------------------------------------------------
	//Control Characters---------------------------------
	//----------------------------------------------------
	public static final int EOSTREAM = -1;
	/**
	 * Same value as NEW_LINE, so reads split on the '\n' that sendMessageToClient appends.
	 */
	public static final int MESSAGE_SEPERATOR = 10;
	public static final int SPACE = 32;
	public static final int NULL = 0;
	public static final int TAB = 9;
	public static final int NEW_LINE = 10;
	public static final int CARRIAGE_RETURN = 13;
	private static final ReentrantLock CLIENT_DISCONNECTING_LOCK = new ReentrantLock();
	
	/**
	 * Opens the input and output streams of the client socket and starts the
	 * thread that reads messages from the client.
	 * 
	 * @param pClientSocket socket connected to the client
	 * @param pServiceList list of services that messages are dispatched to
	 */
	public ConnectionHandler(Socket pClientSocket, IServiceList pServiceList)
	{
		extendSleep = (OSdetection.isMacOS() || OSdetection.isLinuxOS());
		// Held across the argument checks too; a thrown IllegalArgumentException still releases it
		// in the finally block.
		CLIENT_DISCONNECTING_LOCK.lock();
		try
		{
			if(pClientSocket == null)
			{
				throw new IllegalArgumentException("ConnectionHandler must have a non null Socket argument.");
			}
			if(pServiceList == null)
			{
				throw new IllegalArgumentException("ConnectionHandler must have a non null ServiceList argument.");
			}
			this.clientSocket = pClientSocket;
			this.serviceList = pServiceList;
			try
			{
				logger.info("SendBufferSize: " + clientSocket.getSendBufferSize());
				logger.info("ReceiveBufferSize: " + clientSocket.getReceiveBufferSize());
				input = new DataInputStream(this.clientSocket.getInputStream());
				output = new DataOutputStream(this.clientSocket.getOutputStream());
				// Started only after input and output are assigned, because run() reads input at
				// once.
				connectionThread = new Thread(this,"ConnectionThread");
				connectionThread.setDaemon(true);
				connectionThread.start();
				logger.info("ConnectionHandler started.");
			}
			catch(IOException ioe)
			{
				logger.warning("ConnectionHandler(): Failed to create input/output streams with client.  Connection Failed.");
				// No thread is started, and getClientPort() then returns 0.
				this.clientSocket = null;
				return;
			}
		}
		finally
		{
			CLIENT_DISCONNECTING_LOCK.unlock();
		}
	}
	
	public void run()
	{
		int tempByte = 0;
		String messageString = "";
		byte[] messageByte = null;
		while (continueRunning)
		{
			try
			{
				//read bytes up to the message separator
				ArrayList<Byte> byteArray = new ArrayList<Byte>();
				// Reads one byte at a time; e.g. bytes 'a','b',10 give "ab". read() returns -1 at
				// end of stream, which becomes an EOFException caught below as an IOException.
				while((tempByte = input.read()) != MESSAGE_SEPERATOR)
				{
					if(tempByte == EOSTREAM)
					{
						throw new EOFException("End of Stream Occurred.  Client connection lost.");
					}
					else
					{
						byteArray.add((byte)tempByte);
					}
				}
				//Build a buffer to turn byteArray into byte[]
				messageByte = new byte[byteArray.size()];
				for(int i = 0; i < byteArray.size(); i++)
				{
					messageByte[i] = byteArray.get(i);
				}
				// Bytes are decoded together, so a multi-byte UTF-8 character split across reads
				// still decodes correctly.
				messageString = new String(messageByte,"UTF-8");
				logger.config("ConnectionHandler: Incoming Message: " + messageString);
				// Null means the text could not be turned into a message; it is logged below and
				// skipped.
				IClientMessage uiMessage = ClientMessageFactory.createMessage(messageString);
				if(uiMessage != null)
				{
					// During a firmware update the message is discarded without creating a
					// handler.
					if(FirmwareUpdateHelper.getInstance().isFirmwareUpdateStarted())
					{
						messageString = "";
						String messageClassName = uiMessage.getClass().toString();
						logger.info("Firmware update is started, ignoring client message: " + messageClassName);
					}
					else
					{
						logger.info("Client message deserialized into message type: " + uiMessage.getClass().toString());
						IClientMessageHandler messageHandler = ClientMessageHandlerFactory.createClientMessageHandler(uiMessage);
						logger.info("Processing client message: " + uiMessage.getClass().getName());
						IService service = this.serviceList.getService(uiMessage.getServiceID());
						// This only logs: the handler below runs regardless and receives whatever
						// getService returned, possibly null.
						if(uiMessage.getServiceID() < 0 || service == null)
						{
							logger.warning("Message received on Device Manager Server for non-existent service with id: " + uiMessage.getServiceID());
						}
						else
						{
							logger.info("Message received for " + service.getDisplayName());
						}
						logger.info("Executing message handler of type: " + messageHandler.getClass().getName());
						messageHandler.setServiceList(this.serviceList);
						messageHandler.setServiceClient(this);
						messageHandler.setClientPort(this.getClientPort());
						messageHandler.setService(service);
						messageHandler.execute();
						logger.info("Finished executing message handler");
					}
				}
				else
				{
					logger.severe("Invalid message, unable to create or process message from client. Message was: \r\n" + messageString);
				}
			}
			catch (IOException ioe)
			{
				logger.log(Level.SEVERE, "Exception encountered in ConnectionHandler while attempting to listen on port: " + this.getClientPort() + " Attempting to close the connection and stop the thread.\r\n");
				ioe.printStackTrace();
				try
				{
					// Clears continueRunning, so the loop exits after the sleep below.
					stop();
				}
				catch (IOException e){}
			}
			catch (Exception ex)
			{
				// Any other failure leaves the connection open and the loop moves on to the next
				// message.
				logger.log(Level.INFO, "Exception encountered in ConnectionHandler while attempting to execute a message handler.\r\n" +
									 "This may be an exception that we can recover from. Just logging the exception.\r\n", ex);
			}
			messageString = "";
			messageByte = null;
			// Pauses 1 ms between messages, or 100 ms on MacOS and Linux.
			mySleep(1);
		}
	}
	/*
	 * Sleeps for the given number of milliseconds, or 100 times as long on MacOS and Linux.
	 */
	private static void mySleep(int i)
	{
		try
		{
			if(extendSleep)
			{
				Thread.sleep(i*100);
			}
			else
			{
				Thread.sleep(i);
			}
		}
		catch (InterruptedException e)
		{
			// The interrupt is only printed; the caller's loop keeps running.
			e.printStackTrace();
		}
	}

	/**
	 * Reflects the run flag, not the socket's own state.
	 */
	public boolean isConnected()
	{
		return continueRunning;
	}

	public void sendMessageToClient(IClientMessage message)
	{
		// Passes skipLogging as true, so a null message is logged before the exception.
		sendMessageToClient(message, true);
	}
	
	/**
	 * Synchronized so messages sent from several threads cannot interleave their bytes on the
	 * stream.
	 */
	public synchronized void sendMessageToClient(IClientMessage message, boolean skipLogging)
	{
		if(message != null)
		{
			// After stop() output is null and the message is dropped silently.
			if(output != null)
			{
				try
				{
					
					// Embedded newlines must go because newline ends a message; e.g.
					// "<a>\n<b/></a>" is sent as "<a><b/></a>\n".
					byte[] msgBytes = (message.getXML().replaceAll("\n", "") + '\n').getBytes("UTF-8");
					output.write(msgBytes);
					logger.config("sendMessageToClient: " + new String(msgBytes,"UTF-8"));
				}
				catch (IOException ex)
				{
					// A write failure tears down the connection; the caller gets no exception and
					// the message is lost.
					try{stop();}catch(IOException ioe){}
					logger.warning("IOException occurred trying to send message to Client.  Attempting to close connection with Client and free resources.");
				}
			}
		}
		else
		{
			if(skipLogging)
			logger.log(Level.SEVERE, "ConnectionHandler: attempted to send a null message object to client at port: " + this.getClientPort());
			// Thrown for a null message whether or not it was logged.
			throw new NullPointerException("ConnectionHandler: attempted to send a null message object to client at port: " + this.getClientPort());
		}
	}
	
	public int getClientPort()
	{
		int returnValue = 0;
		if(this.clientSocket != null)
		{
			// Remote port of the client, used in log text and handed to message handlers.
			returnValue = this.clientSocket.getPort();
		}
		return returnValue;
	}
	
	
	/**
	 * Does nothing; teardown happens in stop().
	 */
	public void close() throws IOException{}

	public void stop() throws IOException
	{
		CLIENT_DISCONNECTING_LOCK.lock();
		try
		{
			// Cleared first so the read loop does not start another read once its current one
			// fails.
			continueRunning = false;
			if(input != null)
			{
				// Closing the streams and socket makes a read blocked in run() fail with an
				// IOException, which ends that thread's loop.
				input.close();
				input = null;
			}
			if(output != null)
			{
				output.close();
				output = null;
			}
			if(clientSocket != null)
			{
				clientSocket.close();
				clientSocket = null;
			}
			if(connectionThread != null)
			{
				try
				{
					// Waits at most 100 ms; when stop() runs on the connection thread itself, as
					// from run()'s catch, the join waits out the full timeout.
					connectionThread.join(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				connectionThread = null;
			}
		}
		finally
		{
			CLIENT_DISCONNECTING_LOCK.unlock();
		}
	}
}
