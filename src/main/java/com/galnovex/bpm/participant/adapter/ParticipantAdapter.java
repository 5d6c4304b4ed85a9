/*
 * Contract that participant sources implement: find resolves a process participant item to
 * participants within a context, and contains tells whether a given id is among them.
 */
package com.galnovex.bpm.participant.adapter;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

public interface ParticipantAdapter {

	public List<Participant> find(ProcessParticipantItem processParticipantItem,ParticipantContext context);
	
	public boolean contains(ProcessParticipantItem processParticipantItem,ParticipantContext context,String id);
	
}
