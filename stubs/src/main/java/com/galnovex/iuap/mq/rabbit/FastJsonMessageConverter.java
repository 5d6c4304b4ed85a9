/*
 * Stand-in for the maker's MQ library (com.galnovex.iuap.mq), written from its callers in this project;
 * a spring-amqp message converter that hands on to fastjson.
 */
package com.galnovex.iuap.mq.rabbit;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.support.converter.AbstractMessageConverter;
import org.springframework.amqp.support.converter.MessageConversionException;

import com.alibaba.fastjson.JSON;

/**
 * Writes message bodies as UTF-8 JSON (content type application/json). A String is taken to be JSON
 * text already and is written as it is; any other object is serialized with fastjson. Reading parses the
 * body with fastjson (a JSONObject, JSONArray or plain value); a body that is not JSON comes back as text.
 */
public class FastJsonMessageConverter extends AbstractMessageConverter {

	private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	@Override
	protected Message createMessage(Object object, MessageProperties messageProperties) {
		String json = object instanceof String ? (String) object : JSON.toJSONString(object);
		byte[] bytes = json.getBytes(DEFAULT_CHARSET);
		messageProperties.setContentType(MessageProperties.CONTENT_TYPE_JSON);
		messageProperties.setContentEncoding(DEFAULT_CHARSET.name());
		messageProperties.setContentLength(bytes.length);
		return new Message(bytes, messageProperties);
	}

	@Override
	public Object fromMessage(Message message) throws MessageConversionException {
		byte[] body = message.getBody();
		if (body == null) {
			return null;
		}
		Charset charset = DEFAULT_CHARSET;
		MessageProperties properties = message.getMessageProperties();
		if (properties != null && properties.getContentEncoding() != null) {
			try {
				charset = Charset.forName(properties.getContentEncoding());
			} catch (RuntimeException e) {
				throw new MessageConversionException("Unknown content encoding " + properties.getContentEncoding(), e);
			}
		}
		String text = new String(body, charset);
		try {
			return JSON.parse(text);
		} catch (RuntimeException e) {
			return text;
		}
	}
}
