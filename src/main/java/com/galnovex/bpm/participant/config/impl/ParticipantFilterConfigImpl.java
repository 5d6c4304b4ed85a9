/*
 * Configuration of one participant filter, bound from JSON: code, name, adapter class, priority
 * and an enable flag, with the adapter created reflectively on first use and cached.
 */
package com.galnovex.bpm.participant.config.impl;

import com.galnovex.bpm.participant.adapter.ParticipantFilterAdapter;
import com.galnovex.bpm.participant.config.ParticipantFilterConfig;
import com.galnovex.bpm.utils.ClassUtils;

/**
 * 参与者过滤器的配置项（participant-config.json的filters），适配器在首次使用时创建
 */
public class ParticipantFilterConfigImpl implements ParticipantFilterConfig {

	private String id;

	private String code;

	private String name;

	private String adapterClazz;

	/**
	 * Sort key when filters run: the service applies enabled filters in ascending priority, so a
	 * lower number runs first; equal priorities keep file order because Collections.sort is
	 * stable.
	 */
	private int priority;

	/**
	 * Defaults to true, so a filter entry without an enable property is applied.
	 */
	private boolean enable = true;

	private ParticipantFilterAdapter adapter;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAdapterClazz() {
		return adapterClazz;
	}

	@Override
	public void setAdapterClazz(String adapterClazz) {
		this.adapterClazz = adapterClazz;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * Same lazy, synchronized creation as for participant adapters; a null result is not cached,
	 * so creation is retried on the next call.
	 */
	@Override
	public synchronized ParticipantFilterAdapter getAdapter() {
		if (adapter == null) {
			adapter = (ParticipantFilterAdapter) ClassUtils.newInstance(adapterClazz);
		}
		return adapter;
	}

}
