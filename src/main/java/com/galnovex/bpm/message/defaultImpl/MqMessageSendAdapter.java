/*
 * Turns an Activiti task event into a JSON message and hands it to the engine's MQSender. send
 * looks up the task's tenant, picks a queue suffix from the tenant's code or its direct parent's
 * code, then serializes the task, the execution and the optional send type into a map. Every
 * exception is caught and logged, so a failed send never reaches the caller.
 */
package com.galnovex.bpm.message.defaultImpl;

import com.alibaba.fastjson.JSON;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.entity.DelegateExecutionResponse;
import com.galnovex.bpm.entity.DelegateTaskResponse;
import com.galnovex.bpm.entity.ResponseTranslater;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqMessageSendAdapter extends AbstractMessageSend {

	private static Logger logger=LoggerFactory.getLogger(MqMessageSendAdapter.class);	   	
	private static final long serialVersionUID = -6118494677758261779L;

	private MessageSendType sendType;

	public MqMessageSendAdapter(){}
	
	public MqMessageSendAdapter(MessageSendType sendType) {
		this.sendType = sendType;
	}

	public MessageSendType getSendType() {
		return sendType;
	}

	public void setSendType(MessageSendType sendType) {
		this.sendType = sendType;
	}
	@Override
	public void send(DelegateTask delegateTask,DelegateExecution delegateExecution) {
		try{			
			// 发送消息_使用mq
			BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context.getProcessEngineConfiguration();
			// delegateTask must not be null, because it supplies the execution when none is passed
			// and always supplies the tenant id.
			if(delegateExecution==null)delegateExecution=delegateTask.getExecution();
			// 构建消息模型数据
			String tenantId = delegateTask.getTenantId();
			Tenant tenant=bpmEngineConfiguration.getTenantService().getTenantById(tenantId);
			// If the tenant cannot be found, nothing is sent.
			if(tenant==null)return;
			
			// Codes xt and hr-clouds map to suffixes xt and hrclouds; any other code checks only
			// one parent level, and with no match the suffix stays empty so the base queue is
			// used.
			String queueNameAppendix="";
			if("xt".equals(tenant.getCode()))queueNameAppendix="xt";
			else if("hr-clouds".equals(tenant.getCode()))queueNameAppendix="hrclouds";
			else {
				// 查看直接上层租户
				String parentId=tenant.getParent();
				if(parentId!=null && parentId.length()>0){
					Tenant parentTenant=bpmEngineConfiguration.getTenantService().getTenantById(parentId);
					if(parentTenant!=null){
						if("hr-clouds".equals(parentTenant.getCode())){
							queueNameAppendix="hrclouds";
						}else if("xt".equals(parentTenant.getCode())){
							queueNameAppendix="xt";
						}
					}
				}
			}

			logger.info("send task and execution info to mq.mqQueneAppedix="+queueNameAppendix);
			DelegateTaskResponse taskResponse = ResponseTranslater.toResponse(delegateTask);
			DelegateExecutionResponse executionResponse = ResponseTranslater.toResponse(delegateExecution);
			Map<String,Serializable> data = new HashMap<String,Serializable>();
			// sendType is left out of the JSON when this adapter was built with the no-argument
			// constructor and the type was never set.
			if(sendType!=null)data.put("sendType", sendType.toString());
			data.put("task", taskResponse);
			data.put("execution", executionResponse);
			String json = JSON.toJSONString(data);
			bpmEngineConfiguration.getMqSender().send(json,queueNameAppendix);
		}catch(Exception e) {
			e.printStackTrace();
			logger.error("send mq msg exception",e);
		}
	}
	

}
