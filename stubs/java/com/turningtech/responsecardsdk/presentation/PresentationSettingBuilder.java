/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.presentation;

import com.turningtech.responsecardsdk.receiver.Receiver;

import java.util.List;

public class PresentationSettingBuilder {
	private PresentationListener listener;
	private List<Receiver> receivers;

	public void setPresentationListener(PresentationListener listener) { this.listener = listener; }
	public void setReceivers(List<Receiver> receivers) { this.receivers = receivers; }
	public PresentationSetting build() { return new PresentationSetting(receivers); }
}
