/*
 * Contract for a step that receives a participant list, such as one produced by an adapter, and
 * returns a participant list for the given context.
 */
package com.galnovex.bpm.participant.adapter;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

public interface ParticipantFilterAdapter {

	public List<Participant> filter(List<Participant> list,ParticipantContext context);
	
}
