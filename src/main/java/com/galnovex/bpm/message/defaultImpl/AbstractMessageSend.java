/*
 * Base class for message send adapters, where each adapter also serves as its own
 * MessageSendConfig. MessageFactory creates a subclass by class name and fills the six config
 * fields through the setters; TaskMessageListener then reads isEnable and calls send when a task
 * is created. Subclasses supply only send.
 */
package com.galnovex.bpm.message.defaultImpl;

import com.galnovex.bpm.message.config.MessageSendConfig;

import java.io.Serializable;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.DelegateTask;

/**
 * 消息发送适配器：即它的消息发送配置（MessageFactory按配置建出适配器），任务创建时发送任务的消息
 */
public abstract class AbstractMessageSend implements MessageSendConfig, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String code;

	private String name;

	/**
	 * Higher values come first in MessageFactory's ordering.
	 */
	private int priority;

	/**
	 * Disabled adapters are loaded and kept in the map, but TaskMessageListener does not call
	 * them.
	 */
	private boolean enable;

	/**
	 * The class name this adapter was created from, kept so the config can be read back.
	 */
	private String adapterClazz;

	/**
	 * 发送任务的消息
	 * 
	 * @param delegateExecution
	 *            任务所在的执行，为空时取任务的执行
	 */
	public abstract void send(DelegateTask delegateTask, DelegateExecution delegateExecution);

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public boolean isEnable() {
		return enable;
	}

	/**
	 * Not part of MessageSendConfig, so only code that holds the concrete type, such as
	 * MessageFactory, can change the flag.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public String getAdapterClazz() {
		return adapterClazz;
	}

	@Override
	public void setAdapterClazz(String adapterClazz) {
		this.adapterClazz = adapterClazz;
	}

}
