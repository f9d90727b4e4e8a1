/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk;

public class License {
	private String license, checksum, salt, featureSet;

	public void setLicense(String license) { this.license = license; }
	public void setChecksum(String checksum) { this.checksum = checksum; }
	public void setSalt(String salt) { this.salt = salt; }
	public void setFeatureSet(String featureSet) { this.featureSet = featureSet; }
}
