/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.presentation;

import com.turningtech.responsecardsdk.receiver.Receiver;

import java.util.List;

public class PresentationSetting {
	private final PresentationListener listener;
	private final List<Receiver> receivers;

	PresentationSetting(PresentationListener listener, List<Receiver> receivers) {
		this.listener = listener;
		this.receivers = receivers;
	}
	public PresentationListener getPresentationListener() { return listener; }
	public List<Receiver> getReceivers() { return receivers; }
}
