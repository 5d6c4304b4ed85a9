/*
 * Contract for a participant type: the code matched against an item's type, a display name, the
 * adapter's class name and the adapter instance.
 */
package com.galnovex.bpm.participant.config;

import com.galnovex.bpm.participant.adapter.ParticipantAdapter;

/**
 * 参与者类型的配置：类型编码（参与者描述项的type）及查找它的适配器
 */
public interface ParticipantConfig {

	public String getCode();

	public String getName();

	public String getAdapterClazz();

	public ParticipantAdapter getAdapter();

}
