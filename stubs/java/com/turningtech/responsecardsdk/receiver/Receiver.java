/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.receiver;

/** A connected Turning base station. */
public interface Receiver {
	String getId();
	String getModel();
	String getFirmwareVersion();
	int getChannel();
	void setChannel(int channel);
}
