/*
 * Contract for a message send configuration: id, business code, name, priority, adapter class
 * name, and an enabled flag that has only a getter.
 */
package com.galnovex.bpm.message.config;

public interface MessageSendConfig {
	/**
	 * 消息发送配置ID，唯一标识
	 */
	String getId();
	void setId(String id);
	
	/**
	 * 消息发送配置编码，业务上使用
	 */
	String getCode();
	void setCode(String code);
	
	/**
	 * 消息发送名称
	 */
	String getName();
	void setName(String name);
	
	/**
	 * 消息发送优先级
	 */
	int getPriority();
	void setPriority(int priority);
	
	/**
	 * 是否有效
	 */
	boolean isEnable();
	
	String getAdapterClazz();
	void setAdapterClazz(String adapterClazz);
}
