/*
 * Sends a task notification through the WEIXIN send type by way of a newly created MQ adapter.
 */
package com.galnovex.bpm.message.notice;

import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.message.defaultImpl.MessageSendType;
import com.galnovex.bpm.message.defaultImpl.MqMessageSendAdapter;

import org.activiti.engine.delegate.DelegateTask;

/**
 * 微信通知
 */
public class WeixinNotice {

	/**
	 * 任务被自动审批（如DefaultUserListener完成了它）后的微信通知：同微信渠道一样，把任务及其执行经引擎的MQ发出
	 * （消息发送类型WEIXIN）。须在引擎命令中调用（任务监听器中）。
	 */
	public static void sampleAutoAuditNotice(BpmEngineConfiguration bpmEngineConfiguration, DelegateTask delegateTask) {
		// Creates a fresh adapter instead of using one from MessageFactory, so the enable flag and
		// priority are not consulted. The task's own execution is passed explicitly rather than
		// null.
		new MqMessageSendAdapter(MessageSendType.WEIXIN).send(delegateTask, delegateTask.getExecution());
	}

}
