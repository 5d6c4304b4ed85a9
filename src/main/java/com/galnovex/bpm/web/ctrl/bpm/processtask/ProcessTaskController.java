/*
 * Spring MVC controller under /bpmmanage/processtask that returns JSON strings for a task
 * management page. page builds a running-task query and a historic-task query with the same
 * tenant, name, assignee, business-key and category filters, runs one of them depending on
 * taskState, then adds participant names, run status and process instance data to each row before
 * wrapping the rows with paging counts. withdraw and delegateTask pass a task id to the BPM task
 * service and report either success or the exception message. delegateTree and users pass
 * tenant-scoped conditions to the org and user list queries. The engine services are fetched once
 * from BpmServiceUtils when the controller is created, and every request shares them.
 */
package com.galnovex.bpm.web.ctrl.bpm.processtask;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.User;
import com.galnovex.bpm.engine.impl.BpmHistoricTaskInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmTaskQueryImpl;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;
import com.galnovex.bpm.manage.service.BPMConstants;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.service.util.ListQueryUtil;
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
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.impl.persistence.entity.HistoricTaskInstanceEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskInfo;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import uap.web.ecmgr.service.account.ShiroDbRealm;

@Controller
@RequestMapping(value = "/bpmmanage/processtask")
public class ProcessTaskController extends UBPMBaseCtrl {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Initialised when the controller instance is constructed, so these engine services are looked
	 * up once and reused by every request.
	 */
	private TaskService taskService = BpmServiceUtils.getTaskService();
	private HistoryService historyService = BpmServiceUtils.getHistoryService();
	private ParticipantService partService = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService();
	/**
	 * 按任务状态（待办、逾期、已办、全部）分页查询任务
	 */
	@RequestMapping(value = "page", method = RequestMethod.GET)
	@ResponseBody
	public String page( 
			 @RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType,
			Model model, ServletRequest request) throws UnsupportedEncodingException {
		String error_Msg = "";
		String loginUser = this.getLoginUsername(request);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询任务！");
		ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
		// Without a logged-in user the method returns null, so the response body is empty.
		if(cuser == null){
			return null;
		}
		//流程建模授权
		Set<String> categoryIds = null;
		String no_super = "";
		// For users who are not super admins, collect the ids of the categories authorised to
		// their user id or role keys; these later filter both queries. Super admins keep
		// categoryIds null and no_super empty, so no category filter is applied to them.
		if(!cuser.isSuperAdmin()){
			List<CategoryEntity> list = null;
			CategoryLinkQueryParam cateLinkQueryParam = new CategoryLinkQueryParam();
			cateLinkQueryParam.setUserId(cuser.userValue);
			cateLinkQueryParam.setRoleIds(cuser.rolePks);
		 	list = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().findAuthorizedCategoriesByUserId(cateLinkQueryParam);
		 	categoryIds = new HashSet<String>();
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					categoryIds.add(list.get(i).getId());
				}
			}
			no_super = "no_super";
		}
		//流程建模授权结束
		pageSize = 10;
		// taskState selects which query runs below; a missing or unrecognised value leaves
		// taskList null, which yields empty content and a total count of 0.
		String taskState = request.getParameter("taskState");
		// The three filters are URL-decoded as UTF-8 before use; an empty value means that filter
		// is not applied.
		String taskname = URLDecoder.decode(request.getParameter("taskname"),
				"UTF-8");
		String douser = URLDecoder.decode(request.getParameter("douser"), "UTF-8");
		String businesskey = URLDecoder.decode(
				request.getParameter("businesskey"), "UTF-8");

		// Both queries receive identical filters because which one runs depends on taskState: the
		// runtime query for waitDone and overdue, the historic query for done and all. The casts
		// give access to the Bpm-specific filters taskAssignees and categoryIds.
		BpmHistoricTaskInstanceQueryImpl historyTaskQuery = (BpmHistoricTaskInstanceQueryImpl) historyService
				.createHistoricTaskInstanceQuery();

		BpmTaskQueryImpl taskQuery = (BpmTaskQueryImpl) taskService
				.createTaskQuery();
		historyTaskQuery.taskTenantId(cuser.getTenantId());
		taskQuery.taskTenantId(cuser.getTenantId());
		if (!StringUtils.isEmpty(taskname)) {
			// Percent signs on both sides make this a substring match, e.g. taskname "audit"
			// matches a task named "pre-audit review".
			historyTaskQuery.taskNameLike("%" + taskname + "%");
			taskQuery.taskNameLike("%" + taskname + "%");
		}

		// The keyword is matched against the user service, and the matching user ids become the
		// assignee filter. If no user matches, no assignee filter is added, so douser then does
		// not narrow the results.
		if (!StringUtils.isEmpty(douser)) {
			UserQueryParam userQueryParam = new UserQueryParam();
			userQueryParam.setKeyWord("%" + douser + "%");
			List<? extends User> startUserList = BpmServiceUtils.getBpmEngineConfiguration().getUserService().query(userQueryParam);
			if(startUserList!=null && startUserList.size()>0){
				Set<String> taskAssignees = new HashSet<String>();
			 	for (User user : startUserList) {
			 		taskAssignees.add(user.getId());
				}
			 	historyTaskQuery.taskAssignees(taskAssignees);
				taskQuery.taskAssignees(taskAssignees);
			}
		}

		if (!StringUtils.isEmpty(businesskey)) {
			historyTaskQuery.processInstanceBusinessKeyLike("%" + businesskey + "%");
			taskQuery.processInstanceBusinessKeyLike("%" + businesskey + "%");
		}
		//流程建模授权
		if(no_super.equals("no_super") && categoryIds.isEmpty()){
			return emptyPage(pageSize);
		}
		if(no_super.equals("no_super") && categoryIds != null && categoryIds.size() > 0){
			historyTaskQuery.categoryIds(categoryIds);
			taskQuery.categoryIds(categoryIds);
		}
		//流程建模授权结束
		historyTaskQuery.orderByTaskCreateTime().desc();
		// Newest tasks come first in both queries.
		taskQuery.orderByTaskCreateTime().desc();
		List<? extends TaskInfo> taskList = null;
		Set<String> all_taskIds = null;
		Set<String> processInstanceIds = null;
		// Each branch uses the offset (pageNumber - 1) * pageSize; for example, page 3 starts at
		// row 20 and returns 10 rows.
		if ("waitDone".equals(taskState)) {
			// 等待审批任务
			taskList = taskQuery.listPage((pageNumber - 1) * pageSize, pageSize);
		} else if ("overdue".equals(taskState)) {
			// 逾期任务
			taskList = taskQuery.taskDueBefore(new Date()).listPage((pageNumber - 1) * pageSize, pageSize);
		} else if ("done".equals(taskState)) {
			// 已办任务
			taskList = historyTaskQuery.finished().listPage((pageNumber - 1) * pageSize, pageSize);
		} else if ("all".equals(taskState)) {
			// 所有任务，包括运行中任务
			taskList = historyTaskQuery.listPage((pageNumber - 1) * pageSize,pageSize);
		}
		// With no rows, processInstanceIds and all_taskIds stay null, so the batch lookups below
		// are skipped.
		int size = taskList == null ? 0 : taskList.size();
		if (size > 0) {
			processInstanceIds = new HashSet<String>();
			// In the "all" view a historic row with no end time is still running. Its id is
			// collected so its live suspension state can be read from the runtime task query.
			if ("all".equals(taskState)) {
				all_taskIds = new HashSet<String>(size);
				for (TaskInfo taskInfo : taskList) {
					processInstanceIds.add(taskInfo.getProcessInstanceId());
					if (taskInfo instanceof HistoricTaskInstanceEntity) {
						HistoricTaskInstanceEntity historicTaskInstanceEntity = (HistoricTaskInstanceEntity) taskInfo;
						if (historicTaskInstanceEntity.getEndTime() == null) {
							all_taskIds.add(historicTaskInstanceEntity.getId());
						}
					}
				}
			} else {
				for (TaskInfo taskInfo : taskList) {
					processInstanceIds.add(taskInfo.getProcessInstanceId());
				}
			}
		}

		JSONArray array = new JSONArray();

		List<Task> runTaskInAll = null;
		if (all_taskIds != null && all_taskIds.size() > 0) {
			// One batched runtime query covers all unfinished tasks on the page instead of one
			// query per row.
			runTaskInAll = ((BpmTaskQueryImpl) taskService.createTaskQuery()).taskIds(all_taskIds).list();
		}

		HistoricProcessInstanceQuery hisProInsQuery = historyService.createHistoricProcessInstanceQuery();
		List<HistoricProcessInstance> hisProInsList = null;
		if (processInstanceIds != null && processInstanceIds.size() > 0) {
			// Process instance names and business keys are fetched in one batch over the distinct
			// instance ids of the page.
			hisProInsList = hisProInsQuery.processInstanceIds(processInstanceIds).list();
		}
		try {
			if (size > 0) {
				// Only non-empty assignees go into the single participant lookup. Rows without an
				// assignee keep their raw assignee value.
				List<ProcessParticipantDetail> details = new ArrayList<ProcessParticipantDetail>(size);
				for (int i = 0; i < size; i++) {
					TaskInfo task = taskList.get(i);
					if (task.getAssignee() != null && !task.getAssignee().equals("")) {
						ProcessParticipantDetail detail = new ProcessParticipantDetail();
						detail.setId(task.getAssignee());
						details.add(detail);
					}
				}
				ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
				processParticipantItem.setDetails(details
						.toArray(new ProcessParticipantDetail[0]));
				List<com.galnovex.bpm.participant.Participant> parts = partService
						.getUserAdapter().find(processParticipantItem,
								new ParticipantContext());
				// assignee is first set to the raw id. When a participant resolves, it is replaced
				// by the display name, and the id moves to assignee_pk.
				for (int i = 0; i < taskList.size(); i++) {
					JSONObject obj = new JSONObject();
					TaskInfo task = taskList.get(i);
					obj.put("id", task.getId());
					obj.put("category", task.getCategory());
					obj.put("name", task.getName());
					obj.put("assignee", task.getAssignee());
					Participant assigneeP = this.getParticipant(parts,task.getAssignee());
					if (assigneeP != null) {
						obj.put("assignee", assigneeP.getName());
						obj.put("assignee_pk", task.getAssignee());
						obj.put("assignee_code", assigneeP.getCode());
					}
					obj.put("createTime",task.getCreateTime() == null ? "" : task.getCreateTime().toLocaleString());
					// The due date is output only when it is less than 100000 * 365 days in the
					// future, so far-future placeholder dates are left out of the row.
					if (task.getDueDate() != null
							&& (task.getDueDate().getTime() - new Date()
									.getTime()) < 100000L * 365 * 24 * 3600
									* 1000) {
						obj.put("dueDate", task.getDueDate().toLocaleString());
					}
					String overdue = "";
					String taskStatus = null;
					String taskStatusCode = null;
					// The overdue label depends only on whether the due date is before now. It is
					// computed for finished rows too, and a row with no due date counts as not
					// overdue.
					if (task.getDueDate() != null && task.getDueDate().before(new Date())) {
						overdue = "逾期";
					} else {
						overdue = "未逾期";
					}

					// Runtime TaskEntity rows are active or suspended. Historic rows are complete
					// unless they appear in runTaskInAll, in which case the runtime task decides
					// between active and suspended. In the "done" view runTaskInAll is null, so
					// every row is complete.
					if (task instanceof TaskEntity) {
						TaskEntity taskEntity = (TaskEntity) task;
						taskStatus = "运行";
						taskStatusCode = "active";
						if (taskEntity.isSuspended()) {
							taskStatus = "挂起";
							taskStatusCode = "suspended";
						}
					} else if (task instanceof HistoricTaskInstanceEntity) {
						HistoricTaskInstanceEntity historicTaskInstanceEntity = (HistoricTaskInstanceEntity) task;
						obj.put("endTime",historicTaskInstanceEntity.getEndTime() == null ? "": historicTaskInstanceEntity.getEndTime().toLocaleString());
						taskStatus = "完成";
						taskStatusCode = "complete";
						Task runingTask = getTask(runTaskInAll,historicTaskInstanceEntity.getId());
						if (runingTask != null) {
							taskStatus = "运行";
							taskStatusCode = "active";
							if (runingTask.isSuspended()) {
								taskStatus = "挂起";
								taskStatusCode = "suspended";
							}
						}
					}
					obj.put("taskStatus", taskStatus);
					obj.put("taskStatusCode", taskStatusCode);
					obj.put("overdue", overdue);
					obj.put("formKey", task.getFormKey());
					obj.put("processInstanceId", task.getProcessInstanceId());
					obj.put("processDefinitionId",task.getProcessDefinitionId());
					// When no historic instance is found, processInstanceName is empty and
					// businessKey is omitted from the row.
					HistoricProcessInstance processInstance = getHistoricProcessInstance(hisProInsList,task.getProcessInstanceId());
					if (processInstance != null) {
						obj.put("processInstanceName", processInstance.getName());
						obj.put("businessKey", processInstance.getBusinessKey());
					} else {
						obj.put("processInstanceName", "");
					}
					array.add(obj);
				}
			}
		} catch (Exception e) {
			// A failure while building rows is reported in the error field instead of being
			// thrown. Rows added before the failure stay in the content array.
			error_Msg = "查询出错" + e.getMessage();
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询任务报错：" + e.getMessage(), e);
		}
		// The count reuses the query object that ran, so filters added while listing, such as
		// taskDueBefore or finished(), also apply to the total.
		long totalSize = taskList == null ? 0
				: "waitDone".equals(taskState) || "overdue".equals(taskState) ? taskQuery.count() : historyTaskQuery.count();
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询出任务的条数：" + totalSize);
		int totalPages = 0;
		// Ceiling division; for example, a totalSize of 23 with a page size of 10 gives 2 full
		// pages plus 1, so 3 pages.
		if (((int) totalSize) > 0) {
			totalPages = (int) (totalSize / pageSize);
			if (totalSize % pageSize != 0) {
				totalPages++;
			}
		}
		JSONObject obj = new JSONObject();
		// content holds the row array serialised as a string inside the outer JSON, so the client
		// parses it a second time.
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("size", pageSize);
		// numberOfElements carries the page size rather than the number of rows in content, and
		// first is always false.
		obj.put("numberOfElements", pageSize);
		obj.put("totalCount", totalSize);
		obj.put("first", false);
		obj.put("error", error_Msg);
		return obj.toString();
	}

	/**
	 * These helpers delegate the lookup of an item by id in a list to CtrlUtils.
	 */
	private Task getTask(List<Task> list, String id) {
		return CtrlUtils.getTask(list, id);
	}

	private Participant getParticipant(List<Participant> list, String id) {
		return CtrlUtils.getParticipant(list, id);
	}

	private HistoricProcessInstance getHistoricProcessInstance(List<HistoricProcessInstance> list, String id) {
		return CtrlUtils.getHistoricProcessInstance(list, id);
	}

	@RequestMapping(value = "withdraw/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String withdraw(@PathVariable("id") String id, HttpServletRequest request, HttpServletResponse response) {
		String loginUser = this.getLoginUsername(request);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：撤回任务！撤回任务的id为：" + id);
		JSONObject obj = new JSONObject();
		String returnMessage = null;
		BpmTaskServiceImpl bpmTaskService = BpmServiceUtils.getBpmTaskService();
		try {
			// Only ActivitiException is caught and reported as a failure; other exceptions
			// propagate out of the handler.
			bpmTaskService.withdrawTask(id);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：撤回任务成功！id为：" + id);
		} catch (ActivitiException e) {
			returnMessage = e.getMessage();
			obj.put(BPMConstants.EXECUTE_RESULT,BPMConstants.EXECUTE_FAILURE);
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：撤回任务报错！id为：" + id + "!错误信息为："+ e.getMessage(), e);
		}
		// A null message means withdrawTask completed without an ActivitiException.
		if (returnMessage == null) {
			returnMessage = "撤回成功!";
			obj.put(BPMConstants.EXECUTE_RESULT,BPMConstants.EXECUTE_SUCESS);
		}
		obj.put("content",returnMessage);
		return obj.toString();
	}

	@RequestMapping(value = "delegateTree", method = RequestMethod.POST)
	@ResponseBody
	public String delegateTree(@RequestBody Map<String, Object> data,ServletRequest request) {
		// For an "Org" node, the request's pk becomes the root org of the query; for any other
		// node type no root is given. The three NodeProperty flags are fixed for every call.
		String nodeType = (String) data.get("nodeType");
		Map<String, Object> queryConditions = new HashMap<String, Object>(8, 1);
		queryConditions.put("NodeProperty_isParent", true);
		queryConditions.put("NodeProperty_canselect", true);
		queryConditions.put("NodeProperty_nocheck", true);
		if ("Org".equals(nodeType)) {
			String pk = (String) data.get("pk");
			queryConditions.put("rootOrgValue", pk);
		}
		IListQuery query = ListQueryUtil.getQuery(QueryKey.orgQuery);
		// The tenant of the logged-in user scopes the org query, and only the content node of the
		// result is returned.
		queryConditions.put("tenantId", getLoginUserTenant(request));
		ObjectNode result = query.loadDatas(null, queryConditions);
		return result.get("content").toString();
	}

	@RequestMapping(value = "users", method = RequestMethod.POST)
	@ResponseBody
	public String users(@RequestBody Map<String, Object> params,ServletRequest request) {

		IListQuery query = ListQueryUtil.getQuery(QueryKey.userQuery);
		String searchText = (String) params.get("searchText");
		// currentPage defaults to 1 and pageSize to 0 when they are absent or not Integers. With
		// pageSize 0 the offset is 0 and totalPages is not added.
		int currentPage = 1;
		if (params.containsKey("currentPage")
				&& params.get("currentPage") instanceof Integer) {
			currentPage = (Integer) params.get("currentPage");
		}
		int pageSize = 0;
		if (params.containsKey("pageSize")
				&& params.get("pageSize") instanceof Integer) {
			pageSize = (Integer) params.get("pageSize");
		}
		Map<String, Object> queryConditions = new HashMap<String, Object>(4,1);
		// The client's orgValue is passed to the query as rootOrgValue, and the category is fixed
		// to Users.
		queryConditions.put("viewValue", (String) params.get("viewValue"));
		queryConditions.put("appValue", (String) params.get("appValue"));
		queryConditions.put("rootOrgValue", (String) params.get("orgValue"));
		queryConditions.put("listObjectCategory", "Users");
		queryConditions.put("tenantId", getLoginUserTenant(request));
		ObjectNode result = query.loadDatas((currentPage - 1) * pageSize,
				pageSize, searchText, queryConditions);
		long totalCount = result.get("totalCount").asLong();
		if (pageSize > 0) {
			// Ceiling division; for example, a totalCount of 45 with a pageSize of 20 gives 3
			// pages.
			long totalPages = totalCount / pageSize;
			if (totalCount % pageSize != 0) {
				totalPages += 1;
			}
			result.put("totalPages",
					totalPages);
		}
		result.put("totalCount",
				totalCount);
		return result.toString();
	}

	@RequestMapping(value = "delegateTask", method = RequestMethod.POST)
	@ResponseBody
	public String delegateTask(@RequestBody Map<String, Object> data,ServletRequest request) {
		String loginUser = this.getLoginUsername(request);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：任务改派！");
		// Only the first entry of links is used; its id is the task and its userId is the user the
		// task is handed to.
		JSONArray array = JSONArray.fromObject(data.get("links"));
		JSONObject json = array.getJSONObject(0);
		String id = json.get("id").toString();
		String userId = json.get("userId").toString();
		JSONObject obj = new JSONObject();
		String result = null;
		BpmTaskServiceImpl bpmTaskService = BpmServiceUtils.getBpmTaskService();
		try {
			// ActivitiException sets result to "error" and puts its localized message in msg; any
			// other exception propagates.
			bpmTaskService.delegateTaskCompletely(id, userId);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：任务改派成功！将任务id为：" + id + "改派给用户id为：" + userId + "的用户！");
		} catch (ActivitiException e) {
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：任务改派报错！错误信息为："+ e.getMessage(), e);
			result = "error";
			obj.put("msg", e.getLocalizedMessage());
		}
		if (result == null) {
			result = "success";
		}
		obj.put("result", result);
		return obj.toString();
	}
	
	public String currentTime() {
		Date date = new Date();
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe and
		// this controller instance serves concurrent requests.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
}
