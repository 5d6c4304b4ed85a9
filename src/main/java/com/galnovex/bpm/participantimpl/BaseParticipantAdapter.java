/*
 * Gives participant adapters shared helpers: looking up the Category of the deployment behind the
 * current process definition, turning a query result's JSON content array into Participant
 * objects, and reading a detail's view value. Subclasses supply find() and call these; the helpers
 * keep no state of their own. getCategory reads the engine configuration through Activiti's
 * Context, so it belongs inside engine command execution.
 */
package com.galnovex.bpm.participantimpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.adapter.AbstractParticipantAdapter;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.pvm.process.ProcessDefinitionImpl;
import org.activiti.engine.repository.Deployment;

/**
 * <p>Description:[基础参与者适配器]</p>
 * 
 */
public abstract class BaseParticipantAdapter extends AbstractParticipantAdapter {
	/**
	 * Key under which a detail's extra values hold the view identifier; getViewValue reads it.
	 */
	public final static String VIEW_GUID = "view_guid";
	public final static String USER_GUID = "user_guid";
	public final static String PKGROUP = "pkgroup";
	public final static String ROLE = "";

	/**
	 * 
	 * 使用此方法，必须能获取流程定义，否则报错
	 * 
	 * @param participantContext
	 * @return
	 */
	public Category getCategory(ParticipantContext participantContext) {
		ProcessDefinitionImpl processDefinitionImpl = participantContext.getProcessDefinition();
		String deploymentId = processDefinitionImpl.getDeploymentId();
		// Looks the deployment up by the definition's deployment id; a missing deployment raises
		// ActivitiObjectNotFoundException instead of returning null.
		Deployment deployment = Context.getProcessEngineConfiguration().getRepositoryService().createDeploymentQuery()
				.deploymentId(deploymentId).singleResult();

		if (null == deployment) {
			throw new ActivitiObjectNotFoundException("找不到流程定义对应的部署'" + deploymentId + "'");
		}
		Category category = null;
		String categoryId = deployment.getCategory();
		// A null or blank category id is allowed and yields null; only a non-blank id matching no
		// stored category throws. Example: id " " returns null, while an unknown id "abc" throws.
		if ((categoryId != null) && !"".equals(categoryId.trim())) {
			// The cast requires the engine to run with BpmEngineConfiguration; any other
			// configuration class fails here.
			BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context
					.getProcessEngineConfiguration();
			category = bpmEngineConfiguration.getCategoryService().getCategoryById(categoryId);
			if (null == category) {
				throw new ActivitiObjectNotFoundException("找不到流程定义对应的目录'" + categoryId + "'");
			}
		}
		return category;
	}

	/**
	 * 将返回结果转为参与者返回，提高可用性
	 * 
	 * @param result
	 * @return
	 */
	public List<Participant> convert(ObjectNode result) {
		// Missing result, missing content or non-array content all give an empty list, never null,
		// so callers can addAll without checks.
		if (result == null || result.get("content") == null) {
			return new ArrayList<Participant>(0);
		}
		JsonNode jn = result.get("content");
		if (!(jn instanceof ArrayNode)) {
			return new ArrayList<Participant>(0);
		}
		ArrayNode arrays = (ArrayNode) jn;
		int size = arrays.size();
		List<Participant> list = new ArrayList<Participant>(size);
		for (int i = 0; i < size; i++) {
			// Non-object entries are skipped; each object needs pk, name and code, since get on an
			// absent key returns null. Example: content [{"pk":"1","name":"A","code":"a"}, 5]
			// yields one participant with id 1.
			if (arrays.get(i) instanceof ObjectNode) {
				ObjectNode node = (ObjectNode) arrays.get(i);
				Participant participant = new Participant();
				participant.setId(node.get("pk").asText());
				participant.setName(node.get("name").asText());
				participant.setCode(node.get("code").asText());
				list.add(participant);
			}
		}
		return list;
	}

	/**
	 * 获取视图值（如果是扩展的则为扩展值）
	 * 
	 * @param processParticipantDetail
	 * @return
	 */
	public String getViewValue(ProcessParticipantDetail processParticipantDetail) {
		if (processParticipantDetail == null) {
			return null;
		}
		return processParticipantDetail.getFromOthers(VIEW_GUID);
	}
}
