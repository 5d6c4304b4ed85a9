/*
 * Returns the send configurations held by the MessageFactory singleton; this service keeps no
 * state of its own.
 */
package com.galnovex.bpm.message.defaultImpl;

import com.galnovex.bpm.message.MessageFactory;
import com.galnovex.bpm.message.MessageSendService;
import com.galnovex.bpm.message.config.MessageSendConfig;

import java.util.Map;

public class MessageSendServiceImpl implements MessageSendService {

	@Override
	public Map<String, MessageSendConfig> getMessageSendConfigs() {
		return MessageFactory.getInstance().getMessageSendConfigs();
	}

}
