/*
 * WeChat channel adapter: sends task events through the shared MQ path, tagged with type WEIXIN.
 */
package com.galnovex.bpm.message.defaultImpl;

/**
 * 微信默认适配器
 *
 */
public class WxMessageSendAdateper extends MqBasedMessageSend {
	private static final long serialVersionUID = 1L;

	@Override
	public MessageSendType  getMessageSendType() {
		return MessageSendType.WEIXIN;
	}

}
