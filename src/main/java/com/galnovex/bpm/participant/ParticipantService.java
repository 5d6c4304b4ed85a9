/*
 * Declares the participant service contract: it exposes the participant and filter settings keyed
 * by string, resolves the participants for a context, tells whether an id is among them, and holds
 * a replaceable user adapter.
 */
package com.galnovex.bpm.participant;

import com.galnovex.bpm.participant.adapter.ParticipantAdapter;
import com.galnovex.bpm.participant.config.ParticipantConfig;
import com.galnovex.bpm.participant.config.ParticipantFilterConfig;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;
import java.util.Map;

public interface ParticipantService {

	public Map<String, ParticipantConfig> getParticipantConfigs();
	
	public Map<String, ParticipantFilterConfig> getParticipantFilterConfigs();
	
	public List<Participant> getParticipants(ParticipantContext context);
	
	public boolean contains(ParticipantContext context,String id);
	
	public ParticipantAdapter getUserAdapter();

	public void setUserAdapter(ParticipantAdapter userAdapter);
	
}
