/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.presentation;

import com.turningtech.responsecardsdk.receiver.Receiver;

import java.util.List;

public class PresentationSetting {
	private final List<Receiver> receivers;

	PresentationSetting(List<Receiver> receivers) {
		this.receivers = receivers;
	}
	public List<Receiver> getReceivers() { return receivers; }
}
