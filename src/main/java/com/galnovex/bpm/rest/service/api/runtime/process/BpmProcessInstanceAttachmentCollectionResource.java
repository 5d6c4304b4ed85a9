/*
 * Serves GET requests that list the attachments of one process instance as REST attachment
 * responses. The instance's existence is checked through the history service's historic process
 * instance query, not the runtime service. An unknown ID becomes a not-found error before any
 * attachment is read. Each attachment is then converted with links rooted at the server URL taken
 * from the request.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import com.galnovex.bpm.engine.service.BpmHistoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.task.Attachment;
import org.activiti.rest.service.api.engine.AttachmentResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmProcessInstanceAttachmentCollectionResource extends BpmBaseProcessInstanceResource{
	@Autowired
	BpmHistoryServiceImpl bpmHistoryServiceImpl;
	
	@Autowired
	protected BpmTaskServiceImpl bpmTaskServiceImpl;
	
	@RequestMapping(value="/runtime/ext/process-instances/{processInstanceId}/attachments", method = RequestMethod.GET, produces = "application/json")
	public List<AttachmentResponse> getAttachments(@PathVariable String processInstanceId, HttpServletRequest request) {
		List<AttachmentResponse> result = new ArrayList<AttachmentResponse>();
		HistoricProcessInstance processInstance = bpmHistoryServiceImpl.createHistoricProcessInstanceQuery()
				.processInstanceId(processInstanceId).singleResult();
		// Throwing here keeps an unknown ID from producing an empty list that would look like an
		// instance without attachments.
		if(processInstance == null){
			throw new ActivitiObjectNotFoundException("根据流程实例ID'" + processInstanceId + "'找不到流程实例！");
		}
		String serverRootUrl = request.getRequestURL().toString();
		// Cuts the request URL at the endpoint path. For example,
		// .../bpm/runtime/ext/process-instances/7/attachments becomes .../bpm, the base for
		// attachment links.
		serverRootUrl = serverRootUrl.substring(0,serverRootUrl.indexOf("/runtime/ext/process-instances/"));
		
		List<Attachment> list = bpmTaskServiceImpl.getProcessInstanceAttachments(processInstanceId);
		// A null or empty list from the task service yields an empty JSON array, never null.
		if(list!=null && list.size()>0){
			for(Attachment attachment : list){
				// Responses are added in the order the task service returned the attachments.
				result.add(restResponseFactory.createAttachmentResponse(attachment, serverRootUrl));
			}
		}
		return result;
	}
}
