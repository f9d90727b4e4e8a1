/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk;

/** A response device (clicker) as the receiver reports it. */
public class Device {
	private final String id;
	private String customId;
	private String softwareVersion;
	private int batteryLevel;

	public Device(String id) { this.id = id; }
	public String getId() { return id; }
	public String getCustomId() { return customId; }
	public int getBatteryLevel() { return batteryLevel; }
	public String getSoftwareVersion() { return softwareVersion; }
}
