/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk;

public class Participant {
	private String id;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
}
