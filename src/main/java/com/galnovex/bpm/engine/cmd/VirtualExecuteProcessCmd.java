/*
 * Runs a process definition as a simulated pass and reports the activities it passed through. It
 * marks the command context with the virtual-execute attribute, resolves the definition, starts an
 * instance with the given variables, then completes the earliest-created open task again and again
 * until the task query returns none. Afterwards it reads historic tasks and activity instances
 * sorted by end time and resolves the distinct task assignees through the configured user adapter.
 * It then builds one ActivityInfo per activity, holding that activity's definition properties and
 * the participants whose tasks ran in the same execution.
 */
package com.galnovex.bpm.engine.cmd;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.core.tenant.TenantLimit;
import com.galnovex.bpm.engine.ActivityInfo;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.db.BpmDbSqlSession;
import com.galnovex.bpm.engine.db.VirtualExecuteMode;
import com.galnovex.bpm.engine.impl.BpmHistoricActivityInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricTaskInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmTaskQueryImpl;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.db.DbSqlSession;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.task.Task;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualExecuteProcessCmd implements Command<List<ActivityInfo>>, TenantLimit<Void> {

	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(VirtualExecuteProcessCmd.class);
	
	private String processDefinitionKey;
	private String processDefinitionId;
	private String tenantId;
	protected Map<String, Object> variables;
	/**
	 * When supplied through the constructor, the lookup in execute is skipped; otherwise execute
	 * fills it on the first run and reuses it later.
	 */
	private ProcessDefinitionEntity processDefinitionEntity;
	
	public VirtualExecuteProcessCmd(String processDefinitionId,
			Map<String, Object> variables) {
		super();
		this.processDefinitionId = processDefinitionId;
		this.variables = variables;
	}
	
	public VirtualExecuteProcessCmd(String processDefinitionKey,String tenantId,
			Map<String, Object> variables) {
		super();
		this.processDefinitionKey = processDefinitionKey;
		this.tenantId=tenantId;
		this.variables = variables;
	}
	
	public VirtualExecuteProcessCmd(ProcessDefinitionEntity processDefinitionEntity,
			Map<String, Object> variables) {
		super();
		this.processDefinitionEntity = processDefinitionEntity;
		this.variables = variables;
	}
	
	@Override
	public List<ActivityInfo> execute(CommandContext commandContext) {	
		// 添加执行模式标识
		commandContext.addAttribute(VirtualExecuteMode.MODE, true);

		// GetProcessDefinitionCmd receives key, id and tenant as set by whichever constructor was
		// used; the unused ones are null.
		if(processDefinitionEntity==null){
			GetProcessDefinitionCmd getProcessDefinitionCmd = new GetProcessDefinitionCmd(processDefinitionKey,
					processDefinitionId, tenantId);
			processDefinitionEntity = Context.getProcessEngineConfiguration().getManagementService().executeCommand(getProcessDefinitionCmd);
		}
				
		if(processDefinitionEntity==null){
			throw new IllegalArgumentException("cannot find processDefinition : "+processDefinitionId);
		}
		// 启动流程
		Context.getProcessEngineConfiguration().getRuntimeService().startProcessInstanceById(processDefinitionEntity.getId(), variables);
		// 调用完成
		complete(commandContext);
		
		// The query is run with a null page and no filter set here, so the result is whatever the
		// plain query returns in this context.
		BpmHistoricTaskInstanceQueryImpl bpmHistoricTaskInstanceQueryImpl = (BpmHistoricTaskInstanceQueryImpl)Context.getProcessEngineConfiguration()
				.getHistoryService().createHistoricTaskInstanceQuery();
		// 按结束时间排序
		List<HistoricTaskInstance> historicTasks = bpmHistoricTaskInstanceQueryImpl.executeList(commandContext, null);
		// End times are compared without a null check, so every historic task returned here is
		// expected to be finished.
		Collections.sort(historicTasks, new Comparator<HistoricTaskInstance>() {
		   public int compare(HistoricTaskInstance left, HistoricTaskInstance right) {
		       return left.getEndTime().compareTo(right.getEndTime());
		   }
		});
		
		BpmHistoricActivityInstanceQueryImpl bpmHistoricActivityInstanceQueryImpl = (BpmHistoricActivityInstanceQueryImpl)Context.getProcessEngineConfiguration()
				.getHistoryService().createHistoricActivityInstanceQuery();
		// 按结束时间排序
		List<HistoricActivityInstance> HistoricActivityInstances = bpmHistoricActivityInstanceQueryImpl.executeList(commandContext, null);
		// Activities still without an end time sort after finished ones: left null and right set
		// gives 1, left set and right null gives -1, both null gives 0.
		Collections.sort(HistoricActivityInstances, new Comparator<HistoricActivityInstance>() {
		   public int compare(HistoricActivityInstance left, HistoricActivityInstance right) {
		       if (left.getEndTime() == null || right.getEndTime() == null) {
		           return left.getEndTime() == null ? (right.getEndTime() == null ? 0 : 1) : -1;
		       }
		       return left.getEndTime().compareTo(right.getEndTime());
		   }
		});
		
		// With no activity history the caller gets null rather than an empty list.
		if(HistoricActivityInstances==null||HistoricActivityInstances.size()==0){
			logger.info("无活动实例！");
			return null;
		} 
		
		// 经过的流程点集合，根据 历史任务处理对象 去除重复数据
		List<Participant> participantList = null;
		// Collects distinct, non-blank assignees in end-time order; assignees a, b, a and a blank
		// one give [a, b].
		if(historicTasks!=null && historicTasks.size()>0){
			List<String> userIds = new ArrayList<String>();
			String tempUserId = null;
			for (HistoricTaskInstance historicTaskInstance : historicTasks) {
				tempUserId = historicTaskInstance.getAssignee();
				if(!userIds.contains(tempUserId) && StringUtils.isNotBlank(tempUserId)){
					userIds.add(tempUserId);				
				}
			}
			// One ProcessParticipantDetail per collected id is sent to the user adapter in a
			// single call; an empty or null answer is treated as a configuration error and throws
			// BpmException.
			if(userIds!=null && userIds.size()>0){
				// 计算参与者
				ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
				List<ProcessParticipantDetail> processParticipantDetailList = new ArrayList<ProcessParticipantDetail>(userIds.size());
				ProcessParticipantDetail processParticipantDetail = null;
				BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration)Context.getProcessEngineConfiguration();
				for (String userId : userIds) {
					processParticipantDetail = new ProcessParticipantDetail();
					processParticipantDetail.setId(userId);
					processParticipantDetailList.add(processParticipantDetail);
				}
				processParticipantItem.setDetails(processParticipantDetailList.toArray(new ProcessParticipantDetail[0]));
				// 参与者服务
				participantList = bpmEngineConfiguration.getParticipantService().getUserAdapter().find(processParticipantItem, null);
				if(participantList==null||participantList.size()==0){
					throw new BpmException("参与者服务配置的用户查找借口出错了！");
				}
								
			}
		}
		
		
		// Result order follows the end-time sort above, with unfinished activities last.
		List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>(HistoricActivityInstances.size());
		
		ActivityInfo activityInfo;
		List<Participant> participants;
		for (HistoricActivityInstance historicActivityInstance : HistoricActivityInstances) {
			activityInfo = new ActivityInfo();
			activityInfo.setId(historicActivityInstance.getActivityId());
			activityInfo.setName(historicActivityInstance.getActivityName());
			activityInfo.setType(historicActivityInstance.getActivityType());
			
			// 从流程定义查询，获得动态属性列表
			GetProcessDefinitionCmd getProcessDefinitionCmd = new GetProcessDefinitionCmd(null,
					historicActivityInstance.getProcessDefinitionId(), null);
			ProcessDefinitionEntity activityDefinitionEntity = Context.getProcessEngineConfiguration()
					.getManagementService().executeCommand(getProcessDefinitionCmd);
			Map<String, Object> properties = activityDefinitionEntity.findActivity(historicActivityInstance.getActivityId()).getProperties();
		
			// The taskDefinition entry is removed from the activity's property map, so it never
			// reaches the ActivityInfo.
			properties.remove("taskDefinition");
			activityInfo.setProperties(properties);
			
			// participantList stays null when no task had an assignee, which makes every
			// activity's participant list empty or null.
			activityInfo.setParticipants(getParticipantsByExecutionId(historicTasks, historicActivityInstance.getExecutionId(), participantList));
			activityInfos.add(activityInfo);
		}
		
		return activityInfos;
	}
	
	/**
	 * 完成
	 */
	private void complete(CommandContext commandContext) {
		// Completes the oldest open task by create time, evicts it from the session cache, then
		// recurses; tasks created by that completion are picked up by the next query, and the
		// recursion depth equals the number of tasks completed.
		BpmTaskQueryImpl runTimeTaskQuery=(BpmTaskQueryImpl)Context.getProcessEngineConfiguration().getTaskService().createTaskQuery();
		List<Task> list = runTimeTaskQuery.executeList(commandContext, null);		
		if(list!=null&&list.size()!=0){
			Collections.sort(list, new Comparator<Task>() {
			   public int compare(Task left, Task right) {
			       return left.getCreateTime().compareTo(right.getCreateTime());
			   }
			});
			Context.getProcessEngineConfiguration().getTaskService().complete(list.get(0).getId());
			// The completed task's cached object, found under its class and id, is removed so the
			// cached entry is not carried into the next query in the same session.
			BpmDbSqlSession bpmDbSqlSession = (BpmDbSqlSession)commandContext.getDbSqlSession();
			@SuppressWarnings("rawtypes")
			Map<Class<?>, Map<String, DbSqlSession.CachedObject>> cachedObjects = bpmDbSqlSession.getCachedObjects();
			if (cachedObjects != null) {
				@SuppressWarnings("rawtypes")
				Map<String, DbSqlSession.CachedObject> result = cachedObjects.get(list.get(0).getClass());
				if (result != null) {
					result.remove(list.get(0).getId());
				}
			}
			// The recursion stops once the task query returns a null or empty list.
			complete(commandContext);
		 }
	 }
		
	/**
	 * 获取指定执行对象的参与者
	 * @param historicTasks 历史任务列表
	 * @param executionId 执行对象的编号
	 * @param participantList 参与者列表
	 * @return
	 */
	private List<Participant> getParticipantsByExecutionId(List<HistoricTaskInstance> historicTasks, String executionId,List<Participant> participantList){
		// Returns null, not an empty list, when there are no tasks or the execution id is blank;
		// otherwise a list that may be empty.
		if(historicTasks==null || historicTasks.size()==0 || StringUtils.isBlank(executionId)){
			return null;
		}
		
		List<Participant> participants = new ArrayList<Participant>();
		Participant assigneeParticipant;
		for (HistoricTaskInstance historicTaskInstance : historicTasks) {
			if(!executionId.equals(historicTaskInstance.getExecutionId())){
				continue;
			}
			
			// Assignees with no matching participant are skipped; an assignee with two tasks in
			// the same execution is added twice.
			assigneeParticipant = getParticipant(participantList,historicTaskInstance.getAssignee());
			if(assigneeParticipant!=null){
				participants.add(assigneeParticipant);
			}
		}
		
		return participants;
	}
	
	/**
	 * 根据用户编号从参与者列表中获取参与者信息
	 * @param participantList
	 * @param assignee
	 * @return
	 */
	private Participant getParticipant(List<Participant> participantList,
			String assignee) {
		// Linear scan that returns the first participant whose id equals the assignee.
		if(participantList==null || participantList.size()==0 || StringUtils.isBlank(assignee)){
			return null;
		}
		
		for (Participant participant : participantList) {
			if(assignee.equals(participant.getId())){
				return participant;
			}
		}
		
		return null;
	}

	/**
	 * Overwrites the tenant used for a key-based lookup; returns null because the result type is
	 * Void.
	 */
	@Override
	public Void tenantId(String tenantId) {
		this.tenantId = tenantId;
		return  null;
	}

}
