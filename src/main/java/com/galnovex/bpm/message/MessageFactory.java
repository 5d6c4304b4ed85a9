/*
 * Lazily built singleton holding every message send adapter described in a classpath JSON file.
 * The constructor reads the file, creates each adapter by class name, copies the config fields
 * onto it and sorts the adapters by priority, highest first. It then stores them in an
 * insertion-ordered map keyed by id, so iterating the map visits the adapters in priority order.
 * Each adapter serves as its own MessageSendConfig.
 */
package com.galnovex.bpm.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.message.config.MessageSendConfig;
import com.galnovex.bpm.message.defaultImpl.AbstractMessageSend;
import com.galnovex.bpm.utils.ClassUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * 消息发送配置的工厂：从类路径上的配置（JSON数组，每项为id、code、name、priority、enable、adapterClazz）
 * 建出各渠道的消息发送适配器，适配器即其配置
 */
public class MessageFactory {

	/** 消息发送配置（类路径） */
	public static final String CONFIG_LOCATION = "com/galnovex/bpm/message/config/messageSendConfigs.json";

	private static final Logger logger = LoggerFactory.getLogger(MessageFactory.class);

	private static MessageFactory instance;

	/**
	 * LinkedHashMap, so iteration follows the sorted insertion order.
	 */
	private final Map<String, MessageSendConfig> messageSendConfigs = new LinkedHashMap<String, MessageSendConfig>();

	private MessageFactory() {
		String json;
		// The stream is closed even if reading fails. An IOException becomes a BpmException, which
		// leaves instance null, so the next getInstance call tries again.
		try (InputStream in = new ClassPathResource(CONFIG_LOCATION).getInputStream()) {
			json = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new BpmException("Error while loading " + CONFIG_LOCATION, e);
		}
		List<AbstractMessageSend> sends = new ArrayList<AbstractMessageSend>();
		for (JSONObject item : JSON.parseArray(json, JSONObject.class)) {
			// ClassUtils returns null for a class it cannot instantiate; such entries are logged
			// and skipped rather than stopping the load.
			AbstractMessageSend send = (AbstractMessageSend) ClassUtils.newInstance(item.getString("adapterClazz"));
			if (send == null) {
				logger.error("message send config {} skipped: no adapter", item.getString("id"));
				continue;
			}
			send.setId(item.getString("id"));
			send.setCode(item.getString("code"));
			send.setName(item.getString("name"));
			// fastjson's getIntValue gives 0 and getBooleanValue gives false for a missing key, so
			// an entry with no enable flag is loaded as disabled.
			send.setPriority(item.getIntValue("priority"));
			send.setEnable(item.getBooleanValue("enable"));
			send.setAdapterClazz(item.getString("adapterClazz"));
			sends.add(send);
		}
		// 优先级高的在前
		Collections.sort(sends, new Comparator<AbstractMessageSend>() {
			@Override
			public int compare(AbstractMessageSend a, AbstractMessageSend b) {
				// Compares b before a to sort in descending order: priorities 1, 5, 3 become 5, 3,
				// 1. Collections.sort is stable, so entries with equal priority keep their file
				// order.
				return Integer.compare(b.getPriority(), a.getPriority());
			}
		});
		for (AbstractMessageSend send : sends) {
			// If two entries share an id, the later one replaces the earlier value but keeps the
			// earlier key's position in the map.
			messageSendConfigs.put(send.getId(), send);
		}
	}

	/**
	 * Synchronized, so concurrent first calls build only one factory.
	 */
	public static synchronized MessageFactory getInstance() {
		if (instance == null) {
			instance = new MessageFactory();
		}
		return instance;
	}

	public Map<String, MessageSendConfig> getMessageSendConfigs() {
		// Returns the internal map, not a copy; any change a caller makes affects every user of
		// the singleton.
		return messageSendConfigs;
	}

}
