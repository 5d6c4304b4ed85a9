/*
 * Stores and looks up agent settings; query and count take the same AgentQueryParam, so a page of
 * results and its total come from one filter.
 */
package com.galnovex.bpm.core.agent;

import com.galnovex.bpm.core.impl.AgentQueryParam;

import java.util.List;

/**
 * 代理设置服务.
 */
public interface AgentService {

	/**
	 * 新增（revision 为 0）或更新代理设置
	 * 
	 * @param agent
	 * @return
	 */
	int save(Agent agent);

	int delete(Agent agent);

	Agent getAgentById(String id);

	List<? extends Agent> query(AgentQueryParam agentQueryParam);

	long count(AgentQueryParam agentQueryParam);

}
