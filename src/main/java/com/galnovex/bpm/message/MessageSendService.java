package com.galnovex.bpm.message;

import com.galnovex.bpm.message.config.MessageSendConfig;

import java.util.Map;

/**
 * 消息发送服务
 */
public interface MessageSendService {

	/**
	 * 消息发送配置，键为配置ID，按优先级从高到低排列
	 */
	Map<String, MessageSendConfig> getMessageSendConfigs();

}
