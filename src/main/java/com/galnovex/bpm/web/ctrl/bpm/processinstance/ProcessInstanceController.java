/*
 * Serves the JSON endpoints of a process-instance admin screen built on the Activiti engine. It
 * offers a filtered, paged list of historic process instances; terminate, suspend, activate and
 * jump actions on one instance; and paged lists of an instance's historic tasks, activities and
 * variables. The list endpoints run count() and listPage() on one filtered query, so the totals
 * match the rows they describe. They return an outer JSON object whose "content" holds the rows as
 * a nested JSON string, next to totalPages and totalCount. The engine service handles are taken
 * once per controller instance and shared by every request it serves.
 */
package com.galnovex.bpm.web.ctrl.bpm.processinstance;

import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.engine.impl.BpmHistoricProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessDefinitionQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.manage.service.BPMConstants;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.CtrlUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricActivityInstanceQuery;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.history.HistoricVariableInstanceQuery;
import org.activiti.engine.impl.persistence.entity.HistoricProcessInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.HistoricVariableInstanceEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import uap.web.ecmgr.service.account.ShiroDbRealm;

/**
 * 流程实例管理控制层
 */
@Controller
@RequestMapping(value = "/bpmmanage/processinstance")
public class ProcessInstanceController extends UBPMBaseCtrl {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * These engine handles are fetched when the controller is constructed and reused by every
	 * request. taskpages, activitiespages and variablespage fetch their own HistoryService instead
	 * of using this field.
	 */
	RuntimeService runtimeService = BpmServiceUtils.getRuntimeService();
	HistoryService historyService = BpmServiceUtils.getHistoryService();
	RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();
	/**
	 * Turns user ids stored on instances and tasks into participants that carry a display name, an
	 * id and a code.
	 */
	private ParticipantService partService = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService();
	
	/**
	 * 列表分页显示
	 */
	@RequestMapping(value = "page", method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
					   @RequestParam(value = "page.size", defaultValue = "10") int pageSize,
					   @RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
					   ServletRequest request) throws UnsupportedEncodingException {
		
		String loginUser = getLoginUsername(request);
		// The logged-in user drives both the tenant filter and the category authorization. Without
		// one, the endpoint answers null and runs no query.
		ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
		if (cuser == null) {
			return null;
		}
		Set<String> categoryIds=null;
		// no_super stays empty for a super admin and becomes "no_super" for a restricted user. It
		// is checked after all other filters have been applied.
		String no_super="";
		// A user who is not a super admin may only see instances in categories authorized for
		// their user id or for any of their roles. A super admin leaves categoryIds null and sees
		// every category.
		if(!cuser.isSuperAdmin()){
			// 用于设置条件权限问题
			List<CategoryEntity> list=null;
			CategoryLinkQueryParam cateLinkQueryParam=new CategoryLinkQueryParam();
			cateLinkQueryParam.setUserId(cuser.userValue);
			cateLinkQueryParam.setRoleIds(cuser.rolePks);
			list = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().findAuthorizedCategoriesByUserId(cateLinkQueryParam);
			categoryIds=new HashSet<String>();
			if(list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					categoryIds.add(list.get(i).getId().toString());
				}
			}
			no_super= "no_super";
		}
		// 初始化流程查询器
		BpmHistoricProcessInstanceQueryImpl query = (BpmHistoricProcessInstanceQueryImpl) historyService.createHistoricProcessInstanceQuery();
		BpmProcessInstanceQueryImpl bpmProcessInstanceQueryImpl = (BpmProcessInstanceQueryImpl) runtimeService.createProcessInstanceQuery();
		// Both queries are scoped to the caller's tenant. Only the historic query is used for the
		// listing and the count below.
		query.processInstanceTenantId(cuser.getTenantId());
		bpmProcessInstanceQueryImpl.processInstanceTenantId(cuser.getTenantId());
		// Each filter parameter is URL-decoded as UTF-8 and adds a condition only when it is
		// non-empty. The start-user text is matched as a %-wrapped keyword against the user
		// service, and the matching ids become an IN condition. If no user matches, no start-user
		// condition is added.
		String startuser = URLDecoder.decode(request.getParameter("startuser"),"UTF-8");
		if (!StringUtils.isEmpty(startuser)) {
			UserQueryParam userQueryParam = new UserQueryParam();
			userQueryParam.setKeyWord("%"+startuser+"%");
			List<? extends User> startUserList=BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userQueryParam);
			
			if(startUserList!=null && startUserList.size()>0){
				List<String> startUserIdsList = new ArrayList<String>();
				for (User user : startUserList) {
					startUserIdsList.add(user.getId());
				}
				query.startedBys(startUserIdsList);
			}
		}
		String startdate = URLDecoder.decode(request.getParameter("startdate"),"UTF-8");
		if (!StringUtils.isEmpty(startdate)) {
			// The range text is split on space-hyphen-space. With two parts "A - B", a non-empty A
			// sets startedAfter and B sets startedBefore. With one part, only startedAfter is set.
			// Joda's DateTime(String) parses each part in ISO-8601 form.
			String[] dates = startdate.split("\\ - ");
			if (dates.length == 2) {
				String beforestartDate = dates[0];
				String endstartDate = dates[1];
				if (!beforestartDate.equals("")) {
					query.startedAfter(new Date(new DateTime(beforestartDate).toDate().getTime()));
				}
				query.startedBefore(new Date((new DateTime(endstartDate)).toDate().getTime()));
			}else if(dates.length == 1){
				if (!dates[0].equals("")) {
					query.startedAfter(new Date(new DateTime(dates[0]).toDate().getTime()));
				}
			}
		}
		// The process filter matches definitions by a %-wrapped keyword. Instances are then
		// narrowed to the deployments those definitions belong to. If no definition matches, no
		// condition is added.
		String precessid = URLDecoder.decode(request.getParameter("processid"),"UTF-8");
		if (!StringUtils.isEmpty(precessid)) {
			BpmProcessDefinitionQueryImpl bq = (BpmProcessDefinitionQueryImpl) repositoryService.createProcessDefinitionQuery();
			List<ProcessDefinition> pList = bq.keyWord("%"+precessid+"%").list();
			if(pList!=null && pList.size()>0){
				List<String> deploymentIds = new ArrayList<String>();
				for (ProcessDefinition processDefinition : pList) {
					deploymentIds.add(processDefinition.getDeploymentId());
				}
				query.deploymentIdIn(deploymentIds);
			}
		}
		// Only "completed" and "uncompleted" change the query. Any other value keeps both finished
		// and unfinished instances.
		String processintancestate = URLDecoder.decode(request.getParameter("processintancestate"),"UTF-8");
		if (!StringUtils.isEmpty(processintancestate)) {
			if ("completed".equals(processintancestate)) {
				query.finished();
			}
			if ("uncompleted".equals(processintancestate)) {
				query.unfinished();
			}
		}
		String processname = URLDecoder.decode(request.getParameter("processname"),"UTF-8");
		if (!StringUtils.isEmpty(processname)) {
			// The name filter is a case-insensitive contains match.
			query.processInstanceNameLikeIgnoreCase("%" + processname + "%");
		}

		String businesskey = URLDecoder.decode(request.getParameter("businesskey"),"UTF-8");
		if (!StringUtils.isEmpty(businesskey)) {
			// The business key, unlike the name, must match exactly.
			query.processInstanceBusinessKey(businesskey);
		}		
						
		query.orderByProcessInstanceStartTime().desc();
		// A restricted user with at least one authorized category gets a category IN filter. With
		// none, the method returns emptyPage(8) before any list or count query runs.
		if(no_super.equals("no_super")){
			if(categoryIds!=null&&categoryIds.size()>0){
				query.categoryIds(categoryIds);
			}else{
				return emptyPage(8);
			}
		}
		// The page size is fixed at 10 here, whatever page.size is sent. For example, page 3
		// starts at row (3 - 1) * 10 = 20.
		pageSize =10;
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：查询流程实例！");
		
		List<HistoricProcessInstance> processInstanceList = query.listPage((pageNumber - 1) * pageSize, pageSize);

		// listPage may yield null. A size of 0 then skips every lookup and the row loop, which
		// leaves an empty content array.
		int size = processInstanceList == null? 0 : processInstanceList.size();
		Set<String> processDefinitionIds = null;
		Set<String> runProInsIds = null;
		List<ProcessDefinition> processDefinitions = null;
		if(size>0){
			processDefinitionIds = new HashSet<String>();
			runProInsIds = new HashSet<String>();
			// One pass collects two things: the distinct definition ids, used for the name lookup,
			// and the ids of instances without an end time. Only the latter can still be active or
			// suspended in the runtime tables.
			for (HistoricProcessInstance historicProcessInstance : processInstanceList) {
				processDefinitionIds.add(historicProcessInstance.getProcessDefinitionId());
				if(historicProcessInstance.getEndTime()==null){
					runProInsIds.add(historicProcessInstance.getId());
				}
			}
		}
		if(processDefinitionIds!=null&&processDefinitionIds.size()>0){
			// A single batch query fetches all definitions on the page.
			// CtrlUtils.getProcessDefinition later picks each row's definition from this list.
			processDefinitions = ((BpmProcessDefinitionQueryImpl)repositoryService.createProcessDefinitionQuery()).processDefinitionIds(processDefinitionIds).list();
		}
		List<ProcessInstance> runHisProInsList = null;
		if(runProInsIds!=null&&runProInsIds.size()>0){
			// Runtime state is fetched in one query, and only for unfinished instances. A finished
			// instance never needs it.
			runHisProInsList = runtimeService.createProcessInstanceQuery().processInstanceIds(runProInsIds).list();
		}
		
		JSONArray array = new JSONArray();
		try {
			if(size>0){
				// All start users are resolved in one participant lookup. Null or empty start-user
				// ids are left out of the request.
				List<ProcessParticipantDetail> details = new ArrayList<ProcessParticipantDetail>(size);
				for (int i = 0; i < size; i++) {
					HistoricProcessInstance proins = processInstanceList.get(i);
					if(proins.getStartUserId()!=null&&!proins.getStartUserId().equals("")){
						ProcessParticipantDetail detail = new ProcessParticipantDetail();
						detail.setId(proins.getStartUserId());
						details.add(detail);
					}
				}
				ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
				processParticipantItem.setDetails(details.toArray(new ProcessParticipantDetail[0]));
				List<Participant> parts = partService.getUserAdapter().find(processParticipantItem, new ParticipantContext());
				for (int i = 0; i < size; i++) {
					JSONObject obj = new JSONObject();
					// The entity cast gives access to getDeleteReason, which the state column
					// depends on.
					HistoricProcessInstanceEntity proins = (HistoricProcessInstanceEntity) processInstanceList.get(i);
					obj.put("id", proins.getId());
					obj.put("tenantId", proins.getTenantId());
					obj.put("name", proins.getName());
					// startUserId is written first and then overwritten. When a participant
					// matches, it gets the participant's name, with _pk and _code from that
					// participant. Otherwise all three fields carry the raw id.
					obj.put("startUserId", proins.getStartUserId());
					Participant starUser = CtrlUtils.getParticipant(parts, proins.getStartUserId());
					if(starUser!=null){
						obj.put("startUserId",starUser.getName());
						obj.put("startUserId_pk",starUser.getId());
						obj.put("startUserId_code",starUser.getCode());
					}else{
						obj.put("startUserId",proins.getStartUserId());
						obj.put("startUserId_pk", proins.getStartUserId());
						obj.put("startUserId_code", proins.getStartUserId());
					}
					obj.put("businessKey", proins.getBusinessKey());
					// Times are rendered with Date.toLocaleString, so the text follows the
					// server's default locale. A missing time becomes an empty string.
					obj.put("startTime", proins.getStartTime() == null ? "" : proins.getStartTime().toLocaleString());
					obj.put("endTime", proins.getEndTime() == null ? "" : proins.getEndTime().toLocaleString());
					obj.put("processDefinitionId", proins.getProcessDefinitionId());
					// When no definition matches, processDefinitionName is left out of the row.
					ProcessDefinition processDefination = CtrlUtils.getProcessDefinition(processDefinitions, proins.getProcessDefinitionId());
					if(processDefination!=null){
						obj.put("processDefinitionName", processDefination.getName());
					}
					String proinsState = null;
					String proinsStateCode = null;
					// The state is chosen in this order: any non-null delete reason means stop;
					// otherwise an end time means complete; otherwise the runtime instance decides
					// between suspended and active. For example, an unfinished instance returned
					// with isSuspended true gets suspended. One missing from the runtime list
					// keeps a null state and code.
					if(proins.getDeleteReason() != null){
						proinsState = "终止";
						proinsStateCode = "stop";
					}else if(proins.getEndTime() != null){
						proinsState = "完成";
						proinsStateCode = "complete";
					}
					if(proinsState == null){
						ProcessInstance runtimeProins = CtrlUtils.getProcessInstance(runHisProInsList, proins.getId());
						if(runtimeProins !=null){
							if(runtimeProins.isSuspended()){
								proinsState = "挂起";
								proinsStateCode = "suspended";
							}else{
								proinsState = "运行";
								proinsStateCode = "active";
							}
						}
					}
					obj.put("proinsState", proinsState);
					obj.put("proinsStateCode", proinsStateCode);
					
					array.add(obj);
				}
			}
			
		} catch (Exception e) {
			// A failure while building rows is logged. The rows built so far are still returned,
			// and the count below still runs.
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：查询流程实例信息报错:"+e.getMessage(),e);
		}
		
		// count() runs on the same filtered query as listPage, so totalCount covers every matching
		// instance, not just this page.
		long totalSize = query.count();
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：查询流程实例！数目为：" + totalSize);
		int totalPages = 0;
		// totalPages is the quotient rounded up. For example, 23 matches at 10 per page give 23 /
		// 10 = 2 with remainder 3, so 3 pages. Zero matches give 0 pages.
		if((int)totalSize>0){
			totalPages = (int)(totalSize / pageSize);
			if (totalSize % pageSize != 0) {
				totalPages++;
			}
		}
		
		//首页还是尾页
		boolean isFirst = false;
		
		JSONObject obj = new JSONObject();
		// The rows go in as a JSON string nested inside the outer object, not as a JSON array.
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("totalCount", totalSize);
		obj.put("size", 8);
		obj.put("numberOfElements", 8);
		//首页还是尾页
		obj.put("first", isFirst);

		return obj.toString();
	}

	/**
	 * 流程实例删除/终止
	 * 
	 * @param id(流程实例ID)
	 */
	@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response) {
		
		String loginUser = getLoginUsername(request);
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：终止流程实例！流程实例id为：" + id);
		JSONObject obj = new JSONObject();
		String returnMessage = null;
		// The historic record is checked first. An instance whose delete reason is exactly
		// "Delete" is refused with a failure result and no engine call. A missing record, or any
		// other delete reason, goes on to the delete attempt.
		HistoricProcessInstanceEntity historyProcessIns = (HistoricProcessInstanceEntity) BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(id).singleResult();
		if(historyProcessIns!=null && "Delete".equals(historyProcessIns.getDeleteReason())){
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：终止流程实例时该流程实例已经终止,不能进行终止!id为："+id);
			obj.put("content", "已经终止,不能进行终止!");
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_FAILURE);
			return obj.toString();
		}
		try {
			// The running instance is deleted with reason "stop". Because page() treats any delete
			// reason as stop, the instance is then listed as 终止.
			runtimeService.deleteProcessInstance(id,"stop");
		} catch (ActivitiException e) {
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：终止流程实例失败!id为：" + id+"!报错："+e.getMessage(), e);
			returnMessage = e.getMessage();
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_FAILURE);
		}
				
		// A null returnMessage means the engine call returned normally, so success is reported
		// with a fixed message.
		if(returnMessage==null){
			logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：终止成功！流程实例id为："+ id);
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_SUCESS);
			returnMessage = "终止成功!";
		}
		obj.put("content", returnMessage);
		return obj.toString();
	}
	
	/**
	 * 激活流程实例
	 * 
	 * @param id(流程实例ID)
	 */
	@RequestMapping(value = "active/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String active(@PathVariable("id") String id, HttpServletRequest request) {

		String loginUser = getLoginUsername(request);
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：激活流程实例！流程实例id为：" + id);
		JSONObject obj = new JSONObject();
		String returnMessage = null;
		try {
			// Resumes the instance. An ActivitiException from the engine is reported as a failure,
			// with the engine message as content.
			runtimeService.activateProcessInstanceById(id);
		} catch (ActivitiException e) {
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：激活流程实例失败！id为："+id+"!报错："+e.getMessage(), e);
			returnMessage = e.getMessage();
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_FAILURE);
		}
				
		// Success is reported only when no engine exception was caught above.
		if(returnMessage==null){
			logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：激活流程实例恢复成功!id为："+id);
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_SUCESS);
			returnMessage = "恢复成功!";
		}
		obj.put("content", returnMessage);
		return obj.toString();
	}
	
	/**
	 * 挂起流程实例
	 * 
	 * @param id(流程实例ID)
	 */
	@RequestMapping(value = "suspend/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String suspend(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response) {
		
		
		String loginUser = getLoginUsername(request);
		JSONObject obj = new JSONObject();
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：挂起流程实例!流程实例id为：" + id);
		String returnMessage = null;
		try {
			// Suspends the instance. The response follows the same failure and success pattern as
			// active().
			runtimeService.suspendProcessInstanceById(id);
		} catch (ActivitiException e) {
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：挂起流程实例失败！id为:"+id+"!报错："+e.getMessage(), e);
			returnMessage = e.getMessage();
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_FAILURE);
		}
				
		if(returnMessage==null){
			logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：挂起流程实例成功!id为:"+id);
			returnMessage = "挂起成功!";
			obj.put(BPMConstants.EXECUTE_RESULT, BPMConstants.EXECUTE_SUCESS);
		}
		obj.put("content", returnMessage);
		return obj.toString();
	}
	
	/**
	 * 列出流程定义中可调整到的活动
	 * 
	 * @param id(流程定义ID)
	 */
	@RequestMapping(value = "jumpactivities/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String jumpActivities(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
		
		String loginUser = getLoginUsername(request);
		
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：调整流程实例！流程实例id为：" + id);
		JSONArray array = new JSONArray();
		JSONObject obj = new JSONObject();
		// The path value is URL-decoded once more, so a percent-encoded process definition id
		// (Activiti ids contain ':') arrives in plain form.
		id =URLDecoder.decode(id, "UTF-8");
		try {
			// The id is a process definition id, not an instance id. The deployed definition
			// entity supplies the activity list that is read below.
			ProcessDefinitionEntity processDefination = (ProcessDefinitionEntity) repositoryService.getProcessDefinition(id);
			List<ActivityImpl> activities = processDefination.getActivities();
			for (int i = 0; i < activities.size(); i++) {
				ActivityImpl activity = activities.get(i);
				// 事件和网关不能作为调整目标
				if ("startEvent".equals(activity.getProperty("type")) || "startTimerEvent".equals(activity.getProperty("type"))
						|| "intermediateSignalCatch".equals(activity.getProperty("type")) || "intermediateTimer".equals(activity.getProperty("type"))
						|| "intermediateMessageCatch".equals(activity.getProperty("type")) || "intermediateSignalThrow".equals(activity.getProperty("type"))
						|| "parallelGateway".equals(activity.getProperty("type")) || "inclusiveGateway".equals(activity.getProperty("type"))
						|| "exclusiveGateway".equals(activity.getProperty("type")) || "eventBasedGateway".equals(activity.getProperty("type"))
						|| "endEvent".equals(activity.getProperty("type"))) {

				} else {
					// Any activity whose type is not in the skip list above, such as a user or
					// service task, is offered as a target with its id and name.
					JSONObject obj1 = new JSONObject();
					obj1.put("id", activity.getId());
					obj1.put("name", activity.getProperty("name"));
					array.add(obj1);
				}

			}
			logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：调整流程实例成功！id为："+id);
		} catch (ActivitiException e) {
			// On an engine error, the exception text goes under "error" while content stays an
			// empty array. Exceptions other than ActivitiException propagate.
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：调整流程实例失败id为："+id+"！报错："+e.getMessage(), e);
			obj.put("error", e.toString());
		}
		obj.put("content", array.toString());

		return obj.toString();
	}
	
	/**
	 * 调整活动ID
	 * 
	 * @param id(流程实例ID)
	 * @param activityId(活动ID)
	 */
	@RequestMapping(value = "jumpactivity/{id}/{activityId}", method = RequestMethod.POST)
	@ResponseBody
	public String jumpToActivity(@PathVariable("id") String id, @PathVariable("activityId") String activityId, HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
		
		String loginUser = getLoginUsername(request);
		JSONObject obj = new JSONObject();
		String returnMessage = null;
		id =URLDecoder.decode(id, "UTF-8");
		// Both path values are URL-decoded before the jump, which uses the instance id, the target
		// activity id and a null third argument.
		activityId =URLDecoder.decode(activityId, "UTF-8");
		logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：调整流程实例！流程实例id为：" + id+"调整活动id为："+activityId);
		try {
			((BpmRuntimeServiceImpl)BpmServiceUtils.getRuntimeService()).jumpToActivity(id, activityId,null);
		} catch (Exception e) {
			// Every exception from the jump is caught, not only engine ones. Two known English
			// messages are replaced with Chinese text when found as substrings. Any other message
			// is passed through behind the 调整活动: prefix.
			logger.error("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：调整活动失败！id为："+id+"!报错："+e.getMessage(), e);
			String error = e.getMessage().toString();
			String errorEn = "Cannot find task with id default_tenant";
			String errorCh="无法找到id为default_tenant的任务！";
			if (error.indexOf(errorEn)!=-1) {
				error=errorCh;
			}else if(error.indexOf("Failed to create service")!=-1){
				error="创建服务失败";
			}
			returnMessage = "调整活动:"+error;
			// This endpoint reports through "result" and "error" keys instead of the
			// EXECUTE_RESULT constant and "content" used by the other actions.
			obj.put("result", "error");
			obj.put("error", returnMessage);
		}
		if(returnMessage==null){
			logger.info("【时间】："+ currentTime() + ";【用户】："+ loginUser + "；【执行】：调整成功！id为："+id);
			// A successful jump returns only the result key, with no message.
			obj.put("result", "success");
		}
		return obj.toString();
	}
	
	/**
	 * 任务列表
	 */
	@RequestMapping(value = "taskpages", method = RequestMethod.GET)
	@ResponseBody
	public String taskpages(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
							@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
							@RequestParam(value = "sortType", defaultValue = "auto") String sortType, 
							Model model, ServletRequest request) {
		// The task list always uses pages of 5, whatever page.size is sent.
		pageSize = 5;
		HistoryService historyService = BpmServiceUtils.getHistoryService();
		HistoricTaskInstanceQuery query = historyService.createHistoricTaskInstanceQuery();
		// 初始化流程查询器
		String processinstanceid = request.getParameter("processinstanceid");
		// Without a processinstanceid, the query spans every historic task.
		if (!StringUtils.isEmpty(processinstanceid)) {
			query.processInstanceId(processinstanceid);
		}
		
		// The total is counted before ordering and paging. For example, 12 tasks at 5 per page
		// give 12 / 5 = 2 with remainder 2, so 3 pages.
		long totalSize = query.count();
		int totalPages = (int) (totalSize / pageSize);
		// 生成总页数
		if (totalSize % pageSize != 0) {
			totalPages += 1;
		}
		query.orderByTaskCreateTime().desc();
		// Each order call appends a sort key. Rows are therefore ordered by create time
		// descending, then by end time descending, and page n starts at row 5 * (n - 1).
		List<HistoricTaskInstance> taskList = query.orderByHistoricTaskInstanceEndTime().desc()
				.listPage(pageSize * (pageNumber - 1), pageSize);
		JSONArray array = new JSONArray();
		try {
			int size = taskList == null ? 0 : taskList.size();
			if (size > 0) {
				List<ProcessParticipantDetail> details = new ArrayList<ProcessParticipantDetail>(size);
				for (int i = 0; i < size; i++) {
					HistoricTaskInstance task = taskList.get(i);
					if (task.getAssignee() != null && !task.getAssignee().equals("")) {
						ProcessParticipantDetail detail = new ProcessParticipantDetail();
						detail.setId(task.getAssignee());
						details.add(detail);
					}
				}
				ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
				processParticipantItem.setDetails(details.toArray(new ProcessParticipantDetail[0]));
				List<Participant> parts = partService.getUserAdapter().find(processParticipantItem,
						new ParticipantContext());

				// Participants are indexed by id so each row needs only one map lookup. A capacity
				// of s with load factor 1 fits exactly the participants returned. Entries with a
				// null or empty id are dropped.
				int s = parts == null ? 0 : parts.size();
				Map<String, Participant> map = null;
				if (s > 0) {
					map = new HashMap<String, Participant>(s, 1);
					for (Participant p : parts) {
						if (p != null && p.getId() != null && !p.getId().equals("")) {
							map.put(p.getId(), p);
						}
					}
				}
				for (int i = 0; i < taskList.size(); i++) {

					JSONObject obj = new JSONObject();
					HistoricTaskInstanceEntity de = (HistoricTaskInstanceEntity) taskList.get(i);
					obj.put("id", de.getId());
					obj.put("name", de.getName());
					obj.put("category", de.getCategory());
					
					obj.put("createTime", de.getStartTime() == null ? "" : de.getCreateTime().toLocaleString());
					obj.put("startTime", de.getStartTime() == null ? "" : de.getStartTime().toLocaleString());
					obj.put("endTime", de.getEndTime() == null ? "" : de.getEndTime().toLocaleString());
					if (null != de.getDueDate()) {

						// A due date is shown only if it lies less than 100 years (1000 * 60 * 60
						// * 24 * 36500 ms) ahead of now. A later due date leaves the dueDate key
						// out entirely, while a null one gives an empty string.
						if ((de.getDueDate().getTime() - (new Date()).getTime()) < 1000L * 60 * 60 * 24
								* (365 * 100)) {
							obj.put("dueDate", de.getDueDate().toLocaleString());
						}
					} else {
						obj.put("dueDate", "");
					}
					obj.put("description", de.getDescription());
					obj.put("tenantId", de.getTenantId());
					obj.put("assignee", de.getAssignee());
					// Without a matching participant, the raw assignee id stays in assignee and no
					// _pk or _code fields are added.
					if (map != null && map.containsKey(de.getAssignee())) {
						obj.put("assignee", map.get(de.getAssignee()).getName());
						obj.put("assignee_pk", map.get(de.getAssignee()).getId());
						obj.put("assignee_code", map.get(de.getAssignee()).getCode());
					}
					String deleteReason = de.getDeleteReason();
					// Known delete reasons are shown as Chinese labels, with "Delete" and
					// "deleted" both becoming 删除. An unknown reason is passed through unchanged.
					if(!StringUtils.isEmpty(deleteReason)){
						if("completed".equals(deleteReason)){
							deleteReason = "完成";
	 					}else if("jumpToActivity".equals(deleteReason)){
	 						deleteReason = "跳转";
	 					}else if("Delete".equals(deleteReason) || "deleted".equals(deleteReason)){
	 						deleteReason = "删除";
	 					}else if("withdraw".equals(deleteReason)){
	 						deleteReason = "撤回";
	 					}else if("jump".equals(deleteReason)){
	 						deleteReason = "调整";
	 					}else if("stop".equals(deleteReason)){
	 						deleteReason = "终止";
	 					}
					}
					obj.put("deleteReason", deleteReason);

					array.add(obj);
				}
			}

		} catch (Exception e) {
			// A failure while building rows is logged. The rows built so far are returned with the
			// totals already counted.
			logger.error("查询部署资源报错:" + e.getMessage(), e);
		}

		// 封装结果
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("totalCount", totalSize);
		obj.put("size", pageSize);
		obj.put("numberOfElements", pageSize);
		// 首页还是尾页
		obj.put("first", false);

		return obj.toString();
	}
	
	/**
	 * 活动列表
	 */
	@RequestMapping(value = "activitiespages", method = RequestMethod.GET)
	@ResponseBody
	public String activitiespages(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request) {
		// The activity list always uses pages of 5, whatever page.size is sent.
		pageSize = 5;
		HistoryService historyService = BpmServiceUtils.getHistoryService();
		HistoricActivityInstanceQuery query = historyService.createHistoricActivityInstanceQuery();
		// 初始化流程查询器
		String processinstanceid = request.getParameter("processinstanceid");
		if (!StringUtils.isEmpty(processinstanceid)) {
			query.processInstanceId(processinstanceid);
		}
		// The count runs on the same instance filter before paging, so totalPages rounds up in the
		// same way: 7 activities give 2 pages.
		long totalSize = query.count();
		int totalPages = (int) (totalSize / pageSize);
		// 生成总页数
		if (totalSize % pageSize != 0) {
			totalPages += 1;
		}
		// Rows come newest first, by activity start time.
		query.orderByHistoricActivityInstanceStartTime().desc();		
		List<HistoricActivityInstance> activitiesList = query.listPage(pageSize * (pageNumber - 1), pageSize);	
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < activitiesList.size(); i++) {

				JSONObject obj = new JSONObject();
				HistoricActivityInstance de = activitiesList.get(i);
				String name = de.getActivityName();
				if(StringUtils.isBlank(name)){
					name = de.getActivityId();
				}
				obj.put("id", de.getId());
				obj.put("name", de.getActivityName());	
				obj.put("startTime", de.getStartTime()==null?"":de.getStartTime().toLocaleString());
				obj.put("endTime", de.getEndTime()==null?"":de.getEndTime().toLocaleString());
				obj.put("tenantId", de.getTenantId());
				// The assignee is the raw stored id. Unlike taskpages, no participant lookup is
				// done here.
				obj.put("assignee", de.getAssignee());
				obj.put("activityType", de.getActivityType());

				array.add(obj);
			}

		} catch (Exception e) {
			logger.error("查询部署资源报错:" + e.getMessage(), e);
		}

		// 封装结果
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("totalCount", totalSize);
		obj.put("size", pageSize);
		obj.put("numberOfElements", pageSize);
		// 首页还是尾页
		obj.put("first", false);

		return obj.toString();
	}
	
	
	/**
	 * 变量列表
	 */
	@RequestMapping(value = "variablespage", method = RequestMethod.GET)
	@ResponseBody
	public String variablespage(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request) {
		// The variable list always uses pages of 5, whatever page.size is sent.
		pageSize = 5;
		HistoryService historyService = BpmServiceUtils.getHistoryService();
		HistoricVariableInstanceQuery  query=historyService.createHistoricVariableInstanceQuery();
		// 初始化流程查询器
		String processinstanceid = request.getParameter("processinstanceid");
		if (!StringUtils.isEmpty(processinstanceid)) {
			query.processInstanceId(processinstanceid);
		}

		
		long totalSize = query.count();
		int totalPages = (int) (totalSize / pageSize);
		// 生成总页数
		if (totalSize % pageSize != 0) {
			totalPages += 1;
		}
		// No ordering is set, so the order of rows within a page is whatever the engine's query
		// returns.
		List<HistoricVariableInstance> variablesList = query.listPage(pageSize * (pageNumber - 1), pageSize);
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < variablesList.size(); i++) {

				JSONObject obj = new JSONObject();
				HistoricVariableInstanceEntity de = (HistoricVariableInstanceEntity) variablesList.get(i);
				obj.put("id", de.getId());
				// Date variables are wrapped in a Joda DateTime and rendered with
				// Date.toLocaleString, and a null date becomes an empty string. Every other type
				// is put as its raw value.
				if ("date".equals(de.getVariableType().getTypeName())) {
					obj.put("value",de.getValue()==null?"": (new DateTime(de.getValue())).toDate().toLocaleString());
				}else{
					obj.put("value", de.getValue());
				}
				obj.put("name", de.getName());
				// lastUpdatedTime uses Date.toString, a different format from the locale strings
				// used for the other times.
				obj.put("lastUpdatedTime", de.getLastUpdatedTime()==null?null:de.getLastUpdatedTime().toString());
				obj.put("typename", de.getVariableType().getTypeName());
				array.add(obj);
			}

		} catch (Exception e) {
			logger.error("查询部署资源报错:" + e.getMessage(), e);
		}

		// 封装结果
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("size", pageSize);
		obj.put("totalCount", totalSize);
		obj.put("numberOfElements", pageSize);
		// 首页还是尾页
		obj.put("first", false);

		return obj.toString();
	}
	
	/**
	 * A new SimpleDateFormat is built on each call. The class keeps mutable state, and one
	 * controller instance serves concurrent requests. The result is used only in log lines.
	 */
	public String currentTime() {
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
}
