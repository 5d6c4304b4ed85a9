/*
 * Describes one configured participant filter: its id, code and name, the adapter class name, an
 * integer priority and an enabled flag, plus the filter adapter instance it provides.
 */
package com.galnovex.bpm.participant.config;

import com.galnovex.bpm.participant.adapter.ParticipantFilterAdapter;

public interface ParticipantFilterConfig {

	public String getId();
	
	public void setId(String id);
	
	public String getCode();
	
	public void setCode(String code);
	
	public String getName();
	
	public void setName(String name);
	
	public String getAdapterClazz();
	
	public void setAdapterClazz(String adapterClazz);
	
	public int getPriority();
	
	public void setPriority(int priority);
	
	public boolean isEnable();
	
	public ParticipantFilterAdapter getAdapter();
	
}
