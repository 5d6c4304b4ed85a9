/*
 * Email channel adapter: sends task events through the shared MQ path, tagged with type EMAIL.
 */
package com.galnovex.bpm.message.defaultImpl;

/**
 * email默认适配器
 *
 */
public class EmailMessageSendAdateper extends MqBasedMessageSend {
	private static final long serialVersionUID = 1L;

	@Override
	public MessageSendType  getMessageSendType() {
		return MessageSendType.EMAIL;
	}

}
