/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk.selfpaced;

public enum KeypadInputMode {
	NUMERIC, ALPHA_NUMERIC
}
