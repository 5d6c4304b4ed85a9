/*
 * Lists the process instance states; toString gives the lower-cased name, so SUSPENDED prints as
 * suspended.
 */
package com.galnovex.bpm.engine.core;

public enum ProcessInstanceState {
	
	RUN,
	END,
	DELETE,
	SUSPENDED;
	
	public String toString(){
		String name = super.toString();
		return name.toLowerCase();
	}

}
