/*
 * Configuration of one participant type, bound from JSON, whose adapter is created by reflection
 * from its class name on first request and then reused.
 */
package com.galnovex.bpm.participant.config.impl;

import com.galnovex.bpm.participant.adapter.ParticipantAdapter;
import com.galnovex.bpm.participant.config.ParticipantConfig;
import com.galnovex.bpm.utils.ClassUtils;

/**
 * 参与者类型的配置项（participant-config.json的participants），适配器在首次使用时创建
 */
public class ParticipantConfigImpl implements ParticipantConfig {

	private String code;

	private String name;

	private String adapterClazz;

	private ParticipantAdapter adapter;

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAdapterClazz() {
		return adapterClazz;
	}

	public void setAdapterClazz(String adapterClazz) {
		this.adapterClazz = adapterClazz;
	}

	/**
	 * Synchronized so that concurrent first calls create only one adapter; if
	 * ClassUtils.newInstance yields null, nothing is cached and the next call tries again.
	 */
	@Override
	public synchronized ParticipantAdapter getAdapter() {
		if (adapter == null) {
			adapter = (ParticipantAdapter) ClassUtils.newInstance(adapterClazz);
		}
		return adapter;
	}

}
