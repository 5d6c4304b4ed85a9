/*
 * SMS channel adapter: sends task events through the shared MQ path, tagged with type SMS.
 */
package com.galnovex.bpm.message.defaultImpl;

/**
 * 短信默认适配器
 */
public class DefaultMessageSendAdateper extends MqBasedMessageSend {
	private static final long serialVersionUID = 1L;

	@Override
	public MessageSendType getMessageSendType() {
		return MessageSendType.SMS;
	}

}
