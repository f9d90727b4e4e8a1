/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.receiver;

import com.turningtech.responsecardsdk.License;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the Turning receivers. The licence check always refuses here (no licence can be had),
 * so getInstance never hands out a manager and Turning receivers stay off.
 */
public class ReceiverManager {
	private static ReceiverManager instance;
	private ReceiverListener listener;
	private final List<Receiver> receivers = new ArrayList<Receiver>();

	private ReceiverManager() {
	}

	public static synchronized ReceiverManager getInstance(License license) throws Exception {
		throw new Exception("Turning SDK licence refused");
	}

	public static synchronized void closeInstance() {
		instance = null;
	}

	public void setReceiverListener(ReceiverListener listener) {
		this.listener = listener;
	}

	public List<Receiver> getAllReceivers() {
		return new ArrayList<Receiver>(receivers);
	}
}
