/*
 * Finds items by id with a linear first-match search over lists of process definitions, tasks,
 * participants, process instances and historic process instances. Each method returns null when
 * the list is null or empty or when nothing matches.
 */
package com.galnovex.bpm.web.ctrl;

import com.galnovex.bpm.participant.Participant;

import java.util.List;

import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;

public class CtrlUtils {

	public static ProcessDefinition getProcessDefinition(List<ProcessDefinition> list,String id){
		if(list == null || list.size() == 0) return null;
		
		for(ProcessDefinition processDefinition : list){
			// Unlike the three methods below, this does not check id, so a null id with a
			// non-empty list throws NullPointerException; getTask behaves the same way.
			if(id.equals(processDefinition.getId())){
				return processDefinition;
			}
		}
		return null;
	}
	
	public static Task getTask(List<Task> list,String id){
		if(list == null || list.size() == 0) return null;
		
		for(Task task : list){
			if(id.equals(task.getId())){
				return task;
			}
		}
		return null;
	}
	
	public static Participant getParticipant(List<Participant> list,String id){
		// Null or whitespace-only ids, such as "  ", return null without searching.
		if(list == null || list.size() == 0 || id == null || "".equals(id.trim())) return null;
		
		for(Participant participant : list){
			// The id is not trimmed here, so " 5" does not match "5"; an element whose id is null
			// never matches.
			if(id.equals(participant.getId())){
				return participant;
			}
		}
		return null;
	}
	
	public static ProcessInstance getProcessInstance(List<ProcessInstance> list,String id){
		if(list == null || list.size() == 0 || id == null || "".equals(id.trim())) return null;
		
		for(ProcessInstance processInstance : list){
			if(id.equals(processInstance.getId())){
				return processInstance;
			}
		}
		return null;
	}
	
	public static HistoricProcessInstance getHistoricProcessInstance(List<HistoricProcessInstance> list,String id){
		if(list == null || list.size() == 0 || id == null || "".equals(id.trim())) return null;
		
		for(HistoricProcessInstance historicProcessInstance : list){
			if(id.equals(historicProcessInstance.getId())){
				return historicProcessInstance;
			}
		}
		return null;
	}
}
