/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.receiver;

public interface ReceiverListener {
	void receiverAdded(Receiver receiver);
	void receiverRemoved(Receiver receiver);
}
