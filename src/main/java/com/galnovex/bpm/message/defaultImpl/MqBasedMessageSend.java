/*
 * Base for the channel adapters: hands each send to an MqMessageSendAdapter tagged with the
 * subclass's type, and logs failures instead of throwing them.
 */
package com.galnovex.bpm.message.defaultImpl;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MqBasedMessageSend extends AbstractMessageSend {
	private static Logger logger=LoggerFactory.getLogger(MqBasedMessageSend.class);
	/**
	 * This field is built during construction, before subclass fields are set, so
	 * getMessageSendType must not rely on subclass state.
	 */
	private MqMessageSendAdapter mqSender= new MqMessageSendAdapter(this.getMessageSendType());
	/**
	 * 消息发送类型
	 */
	public abstract  MessageSendType  getMessageSendType();
	
	@Override
	public void send(DelegateTask delegateTask,DelegateExecution delegateExecution) {
		try{
			mqSender.send(delegateTask, delegateExecution);
		}catch(Exception e){
		  logger.error("mq send message exception",e);	
		}
	}

}
