/*
 * Acts as the service client for the Workspace application: it holds a WorkspaceApplicationIO
 * channel, writes client messages to it as bytes and reads Workspace messages back from it. The
 * channel field doubles as the connection state. setIO opens a session. close clears it, whether
 * called directly or after a failed send, and first hands back any hijacked pointer devices in the
 * shared InputDeviceListModel. A static instance is built when the class loads and returned by
 * getInstance, while the public constructors still allow separate instances.
 */
package zalritia.dm.applications;

import zalritia.dm.IPointerDevice;
import zalritia.dm.IServiceClient;
import zalritia.dm.InputDevice;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.deviceapi.xml.messages.IClientMessage;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.workspace.WorkspaceApplicationIO;
import zalritia.dm.workspace.WorkspaceMessage;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Representing Workspace application.  Contains the functions 
 * to communicate with the application.
 * 
 *
 */
public class WorkSpaceApplication implements IServiceClient{

	/**
	 * Null means no Workspace session: isConnected, sendMessageToClient and getWorkspaceMessage
	 * each branch on it, and close sets it back to null.
	 */
	private WorkspaceApplicationIO applicationIO;
	private String version="";
	private String name = "";
	private static WorkSpaceApplication instance = null;
	
	static{
		// Built eagerly when the class loads, so getInstance never returns null.
		instance = new WorkSpaceApplication();		
	}
	
	private static final Logger logger = Logger
			.getLogger(WorkSpaceApplication.class.getName());
	
	public static WorkSpaceApplication getInstance(){
		return instance;
	}
	
	public WorkSpaceApplication() {
	}
	
	public WorkSpaceApplication(String name) {
		this.name = name;
	}
	
	@Override
	public void setGuaranteed(boolean guaranteed) {
		// Only guaranteed delivery is refused; passing false is accepted and changes nothing.
		if(guaranteed)
			throw new UnsupportedOperationException();
	}
	
	public void setIO(WorkspaceApplicationIO applicationIO) {
		this.applicationIO = applicationIO;
	}
	
	public WorkspaceApplicationIO getIO(){
		return this.applicationIO;
	}

	/**
	 * Get Workspace message
	 * 
	 * For legacy application this function will get the C Struct message
	 * 
	 * @throws IOException
	 */
	public byte[] getMessage() throws IOException {
		// Unlike getWorkspaceMessage this does not check for a null channel, so it must only be
		// called while a session is set through setIO.
		return applicationIO.getStructMessage();
	}
	
	@Override
	public void sendMessageToClient(IClientMessage message) {
		sendMessageToClient(message, true);	
	}

	@Override
	public void sendMessageToClient(IClientMessage message, boolean logError) {
		try {
			if (applicationIO != null) {
				if (message instanceof DeviceMessage)
					logger.config(""+((DeviceMessage)message).toString());
				
				applicationIO.sendMessage(message.getBytes());
			} else {
				// With logError false a missing session is ignored without any log entry.
				if(logError)
					logger.log(
							Level.INFO,
							"Unable to send message ["
									+ message
									+ "] to Workspace, Workspace may not be running.");
			}
		} catch (IOException ex) {
			logger.log(
					Level.SEVERE,
					"Unable to send message ["
							+ message
							+ "] to Workspace, Workspace session has ended.", ex);
			// A failed write is treated as the end of the session: close releases hijacked devices
			// and clears the channel, so later sends take the not-running branch instead of
			// writing to the broken stream again.
			try {
				close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "exception trying to close", e);
			}
		}
	}

	@Override
	public void close() throws IOException {
		logger.config("Close called");
		// Every connected, hijacked pointer device is handed back before the channel closes; a
		// failure on one device is only logged, so the remaining devices are still released.
		for(IPointerDevice ip : InputDeviceListModel.getInstance().getPointerDeviceList()){
			if(ip != null && ip.isConnected()){
				if( ((InputDevice) ip).isHijacked()){
					try {
						ip.unsetHijackMode();
					} catch (Exception e) {
						logger.warning("exception thrown trying to unhijack device"+e);
					}
				}
			}
		}
		
		if (applicationIO != null) {
			try {
				this.applicationIO.close();
			} finally {
				this.applicationIO = null;
			}
		}
	}

	@Override
	public boolean isConnected() {
		boolean connected = false;
		if (applicationIO != null)
			connected = true;
		return connected;
	}

	/**
	 * Without a channel an empty WorkspaceMessage is returned. I/O errors, including end of
	 * stream, propagate to the caller. Any other failure while parsing retries with the legacy
	 * struct format, and if that also fails the error is logged and the empty message is returned.
	 */
	public WorkspaceMessage getWorkspaceMessage() throws IOException {
		WorkspaceMessage msg = new WorkspaceMessage();
		if (applicationIO != null)
			try{
				msg = applicationIO.getMessage();
			}catch (EOFException ex) {
				throw ex;
			}catch (IOException ex) {
				throw ex;
			}catch (Exception ex) {
				try {
					msg = applicationIO.getLegacyMessage();
				} catch (Exception exc) {
					logger.log(Level.SEVERE,"Can not get Workspace Message",exc);
				}
			}
		return msg;
	}

	@Override
	public int getClientPort() {
		throw new NotImplementedException();
	}
	
	/**
	 * Set the version of Workspace
	 *
	 * @param version 
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Get the version of Workspace
	 *
	 * @return version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * Get the name of the application
	 *
	 * @return name
	 */
	public String getName(){
		return this.name;
	}
	/**
	 * Check if the version of Workspace is WorkspaceJava5
	 *
	 */
	public boolean isWorkspaceJava5orHigher(){
		// Matches either capitalisation of the prefix; the default empty version matches neither,
		// so this stays false until a matching version is set.
		return version.startsWith("WorkspaceJava") || version.startsWith("WorkSpaceJava");
	}

}
