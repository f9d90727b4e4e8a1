// Stand-in for the maker's second-instance library (not served by any registry).
package com.gtcocalcomp.secondinstanceservice;

public interface SecondInstanceListener {
	void secondInstanceAction(SecondInstanceEvent event);
}
