/*
 * Enumerates the two participant configuration kinds, DEFAULT and SELF_CYCLE.
 */
package com.galnovex.bpm.participant.config;

public enum ParticipantConfigType {

	DEFAULT,SELF_CYCLE;
	
}
