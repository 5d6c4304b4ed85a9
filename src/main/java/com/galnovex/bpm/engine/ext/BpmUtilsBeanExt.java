/*
 * Resolves the user ids for a process activity. Inside an active execution that is not running an
 * AssignCheckCmd, runtime assignment info is taken first when the activity allows assignment or
 * the command context carries the bpmAssigninfoNeed_ attribute. Otherwise the participants JSON is
 * parsed into a ProcessParticipant and resolved through ParticipantUtils. An empty result for a
 * known activity raises ActivitiObjectNotFoundException. The returned list has duplicates, nulls
 * and empty strings removed.
 */
package com.galnovex.bpm.engine.ext;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.engine.cmd.AssignCheckCmd;
import com.galnovex.bpm.participant.ProcessParticipant;
import com.galnovex.bpm.utils.AssignInfoUtils;
import com.galnovex.bpm.utils.BpmUtilsBean;
import com.galnovex.bpm.utils.ParticipantUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 描述 获取任务参与者的自定义扩展
 */
public class BpmUtilsBeanExt extends BpmUtilsBean {

	private static Logger logger = LoggerFactory.getLogger(BpmUtilsBeanExt.class);

	public List<String> getUser(String participantsJsonStr) {

		List<String> result = null;
		// 当前执行实例
		ActivityImpl activityImpl = null;
		ExecutionEntity executionEntity = null;

		// Assignment info is consulted only during a real execution, and an AssignCheckCmd command
		// skips it and falls through to the participants JSON.
		if (Context.isExecutionContextActive() && !(Context.getCommandContext().getCommand() instanceof AssignCheckCmd)) {

			executionEntity = Context.getExecutionContext().getExecution();

			activityImpl = executionEntity.getActivity();

			// 命令上下文中存在该属性时必须使用指派信息
			boolean needAssignInfo = Context.getCommandContext().getAttribute("bpmAssigninfoNeed_") != null;
			// The grouping is (activity not null and assignable) or needAssignInfo, so the
			// attribute forces the assignment path even without an activity.
			if (activityImpl != null && AssignInfoUtils.isAssignAble(activityImpl) || needAssignInfo) {
				// 取得指派人员
				result = AssignInfoUtils.getRuntimeAssignUser();
				// An empty assignment is an error only when the attribute demanded it; otherwise
				// an empty result falls back to the JSON below.
				if (needAssignInfo && (result == null || result.size() == 0)) {
					throw new BpmException("\u6307\u6d3e\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
				}
			}
		}

		if (executionEntity != null && activityImpl != null) {
			logger.info(new StringBuilder("\u6b63\u5728\u8fd0\u884c\u5b9e\u4f8b[").append(executionEntity.getId())
					.append("]>\u6d3b\u52a8[name=").append(activityImpl.getProperty("name"))
					.append("(id=").append(activityImpl.getId()).append(")]\u4e0a\u67e5\u627e\u7528\u6237")
					.toString());
		}

		if (result == null || result.size() == 0) {

			// With no assignment result and blank JSON the method returns null before the
			// not-found check below is reached.
			if (participantsJsonStr == null || "".equals(participantsJsonStr.trim())) {
				return null;
			}
			// 正常情况，取得当前节点参与者
			JSONObject json = null;
			try {
				json = JSONObject.fromObject(participantsJsonStr);
			} catch (Exception e) {
				logger.error("\u89e3\u6790\u53c2\u4e0e\u8005json\u62a5\u9519\u4e86\uff01", e);
				throw new BpmException("\u89e3\u6790\u53c2\u4e0e\u8005json\u62a5\u9519\u4e86\uff01", e);
			}

			ProcessParticipant processParticipant = (ProcessParticipant) JSONObject.toBean(json, ProcessParticipant.class);
			try {
				result = ParticipantUtils.getUser(processParticipant);
			} catch (Exception e) {
				logger.error(new StringBuilder("\u67e5\u8be2\u53c2\u4e0e\u8005\u62a5\u9519\u4e86\uff01").append(participantsJsonStr).toString(), e);
				throw new BpmException("\u53c2\u4e0e\u8005\u67e5\u8be2\u62a5\u9519\u4e86\uff01", e);
			}
		} else {
			logger.info("\u6b63\u5728\u4f7f\u7528\u6307\u6d3e\u4fe1\u606f\u4f5c\u4e3a\u6d41\u7a0b\u53c2\u4e0e\u8005");
		}

		// Outside an execution activityImpl stays null, so an empty or null result is returned
		// there instead of thrown.
		if ((result == null || result.size() == 0) && activityImpl != null) {
			throw new org.activiti.engine.ActivitiObjectNotFoundException(new StringBuilder("\u6d3b\u52a8[").append(activityImpl.getProperty("name")).append("(")
					.append(activityImpl.getId()).append(")]\u4e0a\u627e\u4e0d\u5230\u7528\u6237").toString());
		}

		if (result == null) {
			return null;
		}
		// 去掉重复和空对象
		List<String> result2 = new ArrayList<String>();
		// The linear contains check keeps first-seen order, e.g. [a, null, a, "", b] becomes [a,
		// b], at a cost quadratic in list size.
		for (String string : result) {
			if (!result2.contains(string) && string != null && !"".equals(string)) {
				result2.add(string);
			}
		}
		return result2;
	}
}
