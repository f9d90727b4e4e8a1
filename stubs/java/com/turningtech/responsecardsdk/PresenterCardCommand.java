/* Stand-in for the Turning ResponseCard receiver SDK (com.turningtech.responsecardsdk), which cannot be had: only the members the device manager calls. */
package com.turningtech.responsecardsdk;

/** A command key pressed on a presenter card. */
public enum PresenterCardCommand {
	NEXT, PREVIOUS, START, STOP
}
