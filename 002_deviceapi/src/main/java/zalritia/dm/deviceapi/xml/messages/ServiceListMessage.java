/*
 * Client message that overrides getXML and getBytes to return the wrapped service list's XML,
 * encoded with the platform default charset.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.IServiceList;

public class ServiceListMessage extends ClientMessage { 
	
	private IServiceList serviceList;
	
	public ServiceListMessage(IServiceList serviceList) {
		this.serviceList = serviceList;
	}
	
	@Override
	public String getXML() {
		return serviceList.getXML();
	}

	@Override
	public byte[] getBytes() {
		return getXML().getBytes();
	}
}
