/*
 * Activiti event listener that sends a task's messages through every enabled adapter, in priority
 * order. The config map comes from a MessageSendServiceImpl held by the listener. Events raised
 * during a virtual (simulation) run are ignored. Because isFailOnException returns false, a
 * failing adapter does not abort the engine command that raised the event.
 */
package com.galnovex.bpm.message;

import com.galnovex.bpm.engine.db.VirtualExecuteMode;
import com.galnovex.bpm.message.config.MessageSendConfig;
import com.galnovex.bpm.message.defaultImpl.AbstractMessageSend;
import com.galnovex.bpm.message.defaultImpl.MessageSendServiceImpl;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.context.Context;

/**
 * 任务创建（TASK_CREATED）时按优先级调用每个有效的消息发送配置的适配器，发出任务的消息
 */
public class TaskMessageListener implements ActivitiEventListener {

	/**
	 * Created once per listener instance and reused for every event.
	 */
	private final MessageSendService messageSendService = new MessageSendServiceImpl();

	@Override
	public void onEvent(ActivitiEvent event) {
		if (VirtualExecuteMode.isActive(Context.getCommandContext())) {
			return; // 流程仿真的任务不发消息
		}
		// The listener must only be registered for entity events whose entity is a task; any other
		// event makes this cast throw.
		DelegateTask task = (DelegateTask) ((ActivitiEntityEvent) event).getEntity();
		// The map's iteration order is the priority order, so adapters with higher priority send
		// first.
		for (MessageSendConfig config : messageSendService.getMessageSendConfigs().values()) {
			if (config.isEnable()) {
				((AbstractMessageSend) config).send(task, null);
			}
		}
	}

	@Override
	public boolean isFailOnException() {
		// Returning false tells Activiti to log exceptions thrown from onEvent instead of rolling
		// back the command that raised the event.
		return false;
	}

}
