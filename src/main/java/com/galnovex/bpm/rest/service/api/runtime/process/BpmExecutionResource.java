/*
 * Handles PUT requests that act on one execution: a plain signal, a signal event or a message
 * event, chosen by the request's action field. For the two event actions, the execution comes from
 * the path ID. If the path ID is blank, it is found through an event subscription of the process
 * instance named in the body, narrowed to the authenticated tenant by tenantLimited. After the
 * action runs, the execution is queried again. If it no longer exists, the reply is 204 with no
 * body; otherwise the execution is returned with links built from the request URL.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.impl.EventSubscriptionQueryImpl;
import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.EventSubscriptionEntity;
import org.activiti.engine.runtime.Execution;
import org.activiti.rest.service.api.runtime.process.ExecutionBaseResource;
import org.activiti.rest.service.api.runtime.process.ExecutionResponse;
import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmExecutionResource extends ExecutionBaseResource {
	@RequestMapping(value = "/runtime/ext/executions/{executionId}", method = RequestMethod.PUT, produces = "application/json")
	public ExecutionResponse performExecutionAction(@PathVariable String executionId,
			@RequestBody BpmExecutionActionRequest actionRequest, HttpServletRequest request, HttpServletResponse response) {
		// The literal path segment "null", in any letter case, stands for no execution ID. This
		// lets clients reach the process-instance lookup through this URL.
		if ("null".equalsIgnoreCase(executionId)) {
			executionId = null;
		}

		Execution execution = null;
		// Both values are final so the anonymous Command below can capture them.
		final String processInstanceId = actionRequest.getProcessInstanceId();
		final String signalName = actionRequest.getSignalName();
		if ("signal".equals(actionRequest.getAction())) {

			// The plain signal action has no process-instance fallback; it resolves the execution
			// from the path ID only.
			execution = getExecutionFromRequest(executionId);
			// Variables are passed only when the request includes them. Otherwise the engine
			// overload without variables is used.
			if (actionRequest.getVariables() != null) {
				runtimeService.signal(execution.getId(), getVariablesToSet(actionRequest));
			} else {
				runtimeService.signal(execution.getId());
			}
		} else if ("signalEventReceived".equals(actionRequest.getAction())) {

			// An execution ID in the path takes priority over the process instance ID in the body.
			if(StringUtils.isNotBlank(executionId)){
				execution = getExecutionFromRequest(executionId);
			}else if(StringUtils.isNotBlank(processInstanceId)){
				// Look up the single execution subscribed to the signal within the process instance
				execution = BpmServiceUtils.getBpmEngineConfiguration().getManagementService().executeCommand(new Command<Execution>(){

					@Override
					public Execution execute(CommandContext commandContext) {
						// Running inside a Command supplies the CommandContext needed to build
						// this query and reach the event subscription entity manager.
						EventSubscriptionQueryImpl eventSubscriptionQueryImpl = new EventSubscriptionQueryImpl(commandContext);
						eventSubscriptionQueryImpl.processInstanceId(processInstanceId);
						eventSubscriptionQueryImpl.eventName(signalName);
						tenantLimited(eventSubscriptionQueryImpl);
						
						// Page(0,1) limits the result to the first row, so the size test below
						// separates one match from none.
						Page page = new Page(0,1);
						List<EventSubscriptionEntity> list = commandContext.getEventSubscriptionEntityManager().findEventSubscriptionsByQueryCriteria(eventSubscriptionQueryImpl, page);
						if(list!=null && list.size()==1){
							return getExecutionFromRequest(list.get(0).getExecutionId());
						}else{
							throw new ActivitiIllegalArgumentException("通过processInstanceId、signalName找不到唯一的执行实例！");
						}
					}});
			}else{
				// Neither an execution ID nor a process instance ID was given, so there is nothing
				// to look up.
				throw new ActivitiIllegalArgumentException("执行实例ID、流程实例ID不能同时为空！");
			}
			// This check runs only after the execution lookup, so on the process-instance path the
			// query above has already used the signal name.
			if (actionRequest.getSignalName() == null) {
				throw new ActivitiIllegalArgumentException("Signal name is required");
			}

			if (actionRequest.getVariables() != null) {
				runtimeService.signalEventReceived(actionRequest.getSignalName(), execution.getId(),
						getVariablesToSet(actionRequest));
			} else {
				runtimeService.signalEventReceived(actionRequest.getSignalName(), execution.getId());
			}
		} else if ("messageEventReceived".equals(actionRequest.getAction())) {
			
			if(StringUtils.isNotBlank(executionId)){
				execution = getExecutionFromRequest(executionId);
			}else if(StringUtils.isNotBlank(processInstanceId)){
				// The cast requires the configured runtime service to be BpmRuntimeServiceImpl;
				// any other type throws ClassCastException.
				BpmRuntimeServiceImpl bpmRuntimeServiceImpl = (BpmRuntimeServiceImpl)runtimeService;
				// Unlike the signal branch, this lookup also filters on event type "message". It
				// uses the engine query's singleResult, which throws if more than one subscription
				// matches.
				EventSubscriptionEntity eventSubscriptionEntity = tenantLimited(bpmRuntimeServiceImpl.createEventSubscriptionQueryImpl()).processInstanceId(processInstanceId)
						.eventName(actionRequest.getMessageName()).eventType("message").singleResult();
				if(eventSubscriptionEntity!=null){
					execution =  getExecutionFromRequest(eventSubscriptionEntity.getExecutionId());
				}else{
					throw new ActivitiIllegalArgumentException("通过processInstanceId、signalName找不到唯一的执行实例！");
				}
			}else{
				throw new ActivitiIllegalArgumentException("执行实例ID、流程实例ID不能同时为空！");
			}
			
			// As in the signal branch, the name is checked only after it has been used in the
			// lookup.
			if (actionRequest.getMessageName() == null) {
				throw new ActivitiIllegalArgumentException("Message name is required");
			}

			if (actionRequest.getVariables() != null) {
				runtimeService.messageEventReceived(actionRequest.getMessageName(), execution.getId(),
						getVariablesToSet(actionRequest));
			} else {
				runtimeService.messageEventReceived(actionRequest.getMessageName(), execution.getId());
			}
		} else {
			throw new ActivitiIllegalArgumentException("Invalid action: '" + actionRequest.getAction() + "'.");
		}

		// Re-querying shows whether the action ended the execution. A completed execution yields
		// null here and leads to the 204 reply.
		execution = runtimeService.createExecutionQuery().executionId(execution.getId()).singleResult();
		if (execution == null) {
			response.setStatus(HttpStatus.NO_CONTENT.value());
			return null;
		} else {
			String serverRootUrl = request.getRequestURL().toString();
			// Cuts the request URL at the endpoint path to get the root. For example,
			// .../bpm/runtime/ext/executions/42 becomes .../bpm.
			serverRootUrl = serverRootUrl.substring(0,serverRootUrl.indexOf("/runtime/ext/executions/"));
			return restResponseFactory.createExecutionResponse(execution, serverRootUrl);
		}

	}

	/** 上下文租户的流程实例（引擎的查询不给租户时只找没有租户的） */
	private static EventSubscriptionQueryImpl tenantLimited(EventSubscriptionQueryImpl eventSubscriptionQueryImpl) {
		// With no authenticated tenant, the query gets no tenant filter and no parameter.
		if (StringUtils.isNotBlank(BpmAuthentication.getAuthenticatedTenantId())) {
			eventSubscriptionQueryImpl.tenantId(BpmAuthentication.getAuthenticatedTenantId());
			// 引擎的语句从parameter取租户
			eventSubscriptionQueryImpl.setParameter(eventSubscriptionQueryImpl);
		}
		// Returns the same query object so calls can be chained, as the message branch does.
		return eventSubscriptionQueryImpl;
	}
}
