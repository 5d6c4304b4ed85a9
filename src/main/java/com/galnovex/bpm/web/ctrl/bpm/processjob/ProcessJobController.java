/*
 * Serves JSON endpoints that manage Activiti jobs through the engine's ManagementService: a paged
 * job list, deleting a job, reading a job's exception stack trace and running a job at once. Each
 * handler reads the login name from the request for log lines stamped by currentTime. Each handler
 * returns a JSON object whose content entry holds the result or an error message. The list is
 * narrowed to the deployments tied to the user's authorized categories unless the user is a super
 * admin, and it can be limited to jobs that have exceptions.
 */
package com.galnovex.bpm.web.ctrl.bpm.processjob;

import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.engine.impl.BpmJobQueryImpl;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.web.ctrl.base.UBPMBaseCtrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.persistence.entity.JobEntity;
import org.activiti.engine.impl.persistence.entity.MessageEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TimerEntity;
import org.activiti.engine.runtime.Job;
import org.apache.commons.lang3.StringUtils;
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
 * 流程作业Controller
 */
@Controller
@RequestMapping(value = "/bpmmanage/processjob")
public class ProcessJobController extends UBPMBaseCtrl {
	private final Logger logger = LoggerFactory.getLogger(getClass()); // 定义日志
	/**
	 * Both services are fetched once, when the controller is built, and every handler uses them.
	 */
	ManagementService manageMentService = BpmServiceUtils.getManagementService();
	RepositoryService repositoryService = BpmServiceUtils.getRepositoryService();

	@RequestMapping(value = "page", method = RequestMethod.GET)
	@ResponseBody
	public String page(@RequestParam(value = "page", defaultValue = "1") int pageNumber,
			@RequestParam(value = "page.size", defaultValue = "10") int pageSize,
			@RequestParam(value = "sortType", defaultValue = "auto") String sortType, Model model,
			ServletRequest request) throws UnsupportedEncodingException {
		String loginUser = getLoginUsername(request); // 获取当前登录用户名
		ShiroDbRealm.ShiroUser cuser = getLoginUser(request);
		// With no logged-in user, the handler returns a null body before it queries anything.
		if (cuser == null)
			return null;
		String no_super = "";
		List<CategoryEntity> list = null;
		// Super admins skip the category filter and see jobs from every deployment.
		if (!cuser.isSuperAdmin()) {
			CategoryLinkQueryParam cateLinkQueryParam = new CategoryLinkQueryParam();
			cateLinkQueryParam.setUserId(cuser.userValue);
			cateLinkQueryParam.setRoleIds(cuser.rolePks);
			list = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService()
					.findAuthorizedCategoriesByUserId(cateLinkQueryParam);
			no_super = "no_super";
		}
		// Both jobState and jobname must be present in the request, since decode is called
		// directly on the raw parameter values.
		String jobState = URLDecoder.decode(request.getParameter("jobState"), "UTF-8");
		String jobname = URLDecoder.decode(request.getParameter("jobname"), "UTF-8");
		BpmJobQueryImpl jobQuery = (BpmJobQueryImpl) manageMentService.createJobQuery();
		if (!StringUtils.isEmpty(jobname)) {

		}
		// Only the exact value "error" adds the withException filter; any other state lists all
		// jobs.
		if ("error".equals(jobState))
			jobQuery.withException();
		if (no_super.equals("no_super")) {
			List<String> deploymentIds = new ArrayList<String>();
			// The ids of the authorized categories become the deploymentIds filter, in list order.
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					deploymentIds.add(i, list.get(i).getId().toString());
				}
				jobQuery.deploymentIds(deploymentIds);
			} else {
				// A non-super user with no authorized categories gets an empty page without any
				// job query.
				return emptyPage(pageSize);
			}
		}
		jobQuery.orderByJobDuedate().desc();
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询作业！");
		// The page number starts at 1, so page 3 with size 10 skips the first 20 jobs.
		List<Job> jobList = jobQuery.listPage((pageNumber - 1) * pageSize, pageSize);
		// The count runs with the same filters as the page, so totalPages covers the whole
		// filtered set.
		long totalSize = jobQuery.count();
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询作业！数目为：" + totalSize);

		// Ceiling division: 25 jobs at size 10 gives 2, and the remainder of 5 raises it to 3;
		// pageSize must be positive.
		int totalPages = (int) (totalSize / pageSize);
		if (totalSize % pageSize != 0) {
			totalPages++;
		}
		int size = (jobList == null ? 0 : jobList.size());
		JSONArray array = new JSONArray();
		// If one row fails, the loop stops, the error is logged, and the rows built so far are
		// still returned with the page totals.
		try {
			for (int i = 0; i < size; i++) {
				JSONObject obj = new JSONObject();
				// The cast assumes the query returns JobEntity instances, which getJobName needs
				// for its subtype checks.
				JobEntity job = (JobEntity) jobList.get(i);
				obj.put("id", job.getId());
				obj.put("name", getJobName(job));
				obj.put("duedate", job.getDuedate() == null ? "" : job.getDuedate().toLocaleString());
				obj.put("exceptionMessage", job.getExceptionMessage());
				obj.put("retries", job.getRetries());
				// The processDefinitionId entry holds the definition's name, not its id, and it is
				// left out when the lookup yields null.
				ProcessDefinitionEntity processDefination = (ProcessDefinitionEntity) repositoryService
						.getProcessDefinition(job.getProcessDefinitionId());
				if (processDefination != null)
					obj.put("processDefinitionId", processDefination.getName());
				array.add(obj);
			}
		} catch (Exception e) {
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询作业失败！报错：" + e.getMessage(), e);
		}
		JSONObject obj = new JSONObject();
		obj.put("content", array.toString());
		obj.put("totalPages", totalPages);
		obj.put("size", pageSize);
		obj.put("numberOfElements", pageSize);
		obj.put("first", false);
		obj.put("totalCount", totalSize);
		return obj.toString();
	}

	/**
	 * TimerEntity is checked before MessageEntity; a job of any other type gets the plain "Job"
	 * prefix.
	 */
	private String getJobName(JobEntity theJob) {
		if (theJob instanceof TimerEntity)
			return "Timer job " + theJob.getId();
		else if (theJob instanceof MessageEntity) {
			return "Message job " + theJob.getId();
		}
		return "Job " + theJob.getId();
	}

	@RequestMapping(value = "delete/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public String delete(@PathVariable("id") String id, HttpServletRequest request) {
		String loginUser = getLoginUsername(request); // 获取当前登录用户名
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除作业！作业id为：" + id);

		// An empty content means the delete succeeded; otherwise it holds the exception message.
		String message = "";
		try {
			manageMentService.deleteJob(id);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除作业成功！作业id为：" + id);
		} catch (Exception e) {
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：删除作业失败！作业id为：" + id + "!报错：" + e.getMessage(),
					e);
			message = e.getMessage();
		}

		JSONObject obj = new JSONObject();
		obj.put("content", message);
		return obj.toString();
	}

	@RequestMapping(value = "jobexception/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String getJobExceptions(@PathVariable("id") String id, HttpServletRequest request) {
		String loginUser = getLoginUsername(request); // 获取当前登录用户名
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询作业异常栈信息！作业id为：" + id);
		String exceptionStacktrace = manageMentService.getJobExceptionStacktrace(id);
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：查询作业异常栈信息！异常信息为：" + exceptionStacktrace);
		JSONObject obj = new JSONObject();
		// The stack trace string from the engine is returned as it is, under content.
		obj.put("content", exceptionStacktrace);
		return obj.toString();
	}

	@RequestMapping(value = "execute/{id}", method = RequestMethod.POST)
	@ResponseBody
	public String execute(@PathVariable("id") String id, HttpServletRequest request) {
		String loginUser = getLoginUsername(request); // 获取当前登录用户名
		logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：执行作业！作业id为：" + id);

		String message = "";
		// Only ActivitiException is caught here; any other exception leaves the method without a
		// JSON reply.
		try {
			manageMentService.executeJob(id);
			logger.info("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：执行作业成功！id为：" + id);
		} catch (ActivitiException e) {
			logger.error("【时间】：" + currentTime() + ";【用户】：" + loginUser + "；【执行】：执行作业失败!id为：" + id + "！报错："
					+ e.getMessage(), e);
			message = e.getMessage();
			if (message != null) {
				// Localizes the engine text, e.g. "Job 42 failed" becomes "执行作业 42 失败"; replaceAll
				// treats "failed" as a regex, which has no special characters.
				String errorMessage = message.replace("Job", "执行作业");
				String errorMessage1 = errorMessage.replaceAll("failed", "失败");
				JSONObject obj = new JSONObject();
				obj.put("content", errorMessage1);
				return obj.toString();
			}
		}

		JSONObject obj = new JSONObject();
		obj.put("content", message);
		return obj.toString();
	}

	// 查询时间作为日志的时间依据
	public String currentTime() {
		// A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared across concurrent requests.
		Date date = new Date(); // 获取当前时间
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 转换时间格式
		return format.format(date); // 当前时间转为string方便使用
	}
}
