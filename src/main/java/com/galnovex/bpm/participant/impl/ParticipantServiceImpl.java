/*
 * Loads participant types and filters once, in the constructor, from a JSON classpath resource. To
 * resolve a description, it hands each item to the adapter registered for that item's type. It
 * merges the results in item order, skipping nulls and participants already present by id. The
 * merged list then passes through each enabled filter in ascending priority, and each filter
 * receives the previous filter's output. contains() asks the same adapters item by item and stops
 * at the first yes. The config maps are filled only in the constructor, and the getters return the
 * live maps.
 */
package com.galnovex.bpm.participant.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.ParticipantAdapter;
import com.galnovex.bpm.participant.config.ParticipantConfig;
import com.galnovex.bpm.participant.config.ParticipantFilterConfig;
import com.galnovex.bpm.participant.config.impl.ParticipantConfigImpl;
import com.galnovex.bpm.participant.config.impl.ParticipantFilterConfigImpl;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;

/**
 * 参与者服务：按参与者配置（participant-config.json）把参与者描述的每一项交给其类型的适配器查找，
 * 合并结果（去掉重复的参与者），再依次经过启用的过滤器（按priority从小到大）。
 */
public class ParticipantServiceImpl implements ParticipantService {

	/** 参与者配置：participants为参与者类型（code即描述项的type），filters为过滤器 */
	public static final String CONFIG_RESOURCE = "com/galnovex/bpm/participant/participant-config.json";

	/** 默认的用户适配器（用户ID转换为用户）所属的参与者类型 */
	public static final String USER_TYPE = "USER";

	/**
	 * Keyed by type code in file order; a later entry with the same code replaces the earlier one.
	 */
	private final Map<String, ParticipantConfig> participantConfigs = new LinkedHashMap<String, ParticipantConfig>();

	private final Map<String, ParticipantFilterConfig> participantFilterConfigs = new LinkedHashMap<String, ParticipantFilterConfig>();

	private ParticipantAdapter userAdapter;

	/**
	 * A missing or unreadable resource stops construction with an ActivitiException, so there is
	 * no partly configured service.
	 */
	public ParticipantServiceImpl() {
		ObjectMapper mapper = new ObjectMapper();
		try (InputStream in = ParticipantServiceImpl.class.getClassLoader().getResourceAsStream(CONFIG_RESOURCE)) {
			if (in == null) {
				throw new ActivitiException("找不到参与者配置'" + CONFIG_RESOURCE + "'");
			}
			JsonNode root = mapper.readTree(in);
			// path() gives a missing node for an absent key, and iterating it yields nothing, so a
			// file without participants or filters simply registers none.
			for (JsonNode node : root.path("participants")) {
				ParticipantConfig config = mapper.treeToValue(node, ParticipantConfigImpl.class);
				participantConfigs.put(config.getCode(), config);
			}
			for (JsonNode node : root.path("filters")) {
				ParticipantFilterConfig config = mapper.treeToValue(node, ParticipantFilterConfigImpl.class);
				participantFilterConfigs.put(config.getCode(), config);
			}
		} catch (IOException e) {
			throw new ActivitiException("读取参与者配置'" + CONFIG_RESOURCE + "'出错了", e);
		}
	}

	@Override
	public Map<String, ParticipantConfig> getParticipantConfigs() {
		return participantConfigs;
	}

	@Override
	public Map<String, ParticipantFilterConfig> getParticipantFilterConfigs() {
		return participantFilterConfigs;
	}

	@Override
	public List<Participant> getParticipants(ParticipantContext context) {
		List<Participant> result = new ArrayList<Participant>();
		ProcessParticipantItem[] items = context.getProcessParticipantItems();
		if (items != null) {
			for (ProcessParticipantItem item : items) {
				// An item whose type has no configuration, or whose adapter cannot be created,
				// throws here and stops the whole lookup.
				List<Participant> found = getAdapter(item).find(item, context);
				if (found == null) {
					continue;
				}
				for (Participant participant : found) {
					// Duplicates are found by Participant.equals, that is by id, so the first
					// occurrence is kept; for example, adapters returning [u1,u2] and then [u2,u3]
					// merge to [u1,u2,u3].
					if (participant != null && !result.contains(participant)) {
						result.add(participant);
					}
				}
			}
		}
		// The set of enabled filters and their order are rebuilt on every call, so changing a
		// filter's enable flag or priority applies to the next lookup.
		List<ParticipantFilterConfig> filters = new ArrayList<ParticipantFilterConfig>();
		for (ParticipantFilterConfig filter : participantFilterConfigs.values()) {
			if (filter.isEnable()) {
				filters.add(filter);
			}
		}
		Collections.sort(filters, new Comparator<ParticipantFilterConfig>() {
			@Override
			public int compare(ParticipantFilterConfig o1, ParticipantFilterConfig o2) {
				return Integer.compare(o1.getPriority(), o2.getPriority());
			}
		});
		for (ParticipantFilterConfig filter : filters) {
			List<Participant> filtered = filter.getAdapter().filter(result, context);
			// A filter that returns null leaves the list unchanged, whereas a filter that returns
			// an empty list removes every participant.
			if (filtered != null) {
				result = filtered;
			}
		}
		return result;
	}

	@Override
	public boolean contains(ParticipantContext context, String id) {
		// Filters are not applied here, so contains() can be true for an id that getParticipants()
		// would filter out.
		ProcessParticipantItem[] items = context.getProcessParticipantItems();
		if (items != null) {
			for (ProcessParticipantItem item : items) {
				if (getAdapter(item).contains(item, context, id)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public synchronized ParticipantAdapter getUserAdapter() {
		if (userAdapter == null) {
			userAdapter = participantConfigs.get(USER_TYPE).getAdapter();
		}
		return userAdapter;
	}

	@Override
	public synchronized void setUserAdapter(ParticipantAdapter userAdapter) {
		this.userAdapter = userAdapter;
	}

	/**
	 * 描述项的类型所配置的适配器
	 */
	protected ParticipantAdapter getAdapter(ProcessParticipantItem item) {
		// The item's type is the map key; an unknown type throws, and the message names that type.
		ParticipantConfig config = participantConfigs.get(item.getType());
		if (config == null) {
			throw new ActivitiException("参与者类型'" + item.getType() + "'没有配置");
		}
		ParticipantAdapter adapter = config.getAdapter();
		if (adapter == null) {
			throw new ActivitiException("参与者类型'" + item.getType() + "'的适配器'" + config.getAdapterClazz() + "'不能创建");
		}
		return adapter;
	}

}
