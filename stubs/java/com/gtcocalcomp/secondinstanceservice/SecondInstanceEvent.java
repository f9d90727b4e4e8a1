// Stand-in for the maker's second-instance library (not served by any registry).
package com.gtcocalcomp.secondinstanceservice;

import java.util.EventObject;

public class SecondInstanceEvent extends EventObject {
	public SecondInstanceEvent(Object source) {
		super(source);
	}
}
