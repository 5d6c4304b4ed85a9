package com.galnovex.bpm.message.defaultImpl;

/**
 * 消息发送类型（渠道）
 */
public enum MessageSendType {
	/** 短信 */
	SMS,
	/** 邮件 */
	EMAIL,
	/** 微信 */
	WEIXIN
}
