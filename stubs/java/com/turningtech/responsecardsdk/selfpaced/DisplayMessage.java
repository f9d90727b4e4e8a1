/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

/** Text shown on the devices; empty by default. */
public class DisplayMessage {
	private String text = "";

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
