/*
 * Subclass that fills the protected items field and returns itself typed as the base context, so a
 * context can be built and passed in one expression.
 */
package com.galnovex.bpm.participant.context;

import com.galnovex.bpm.participant.ProcessParticipantItem;

/**
 * 构建参与者上下文：绑定要查找的参与者描述项
 */
public class ParticipantContextBuilder extends ParticipantContext {

	public ParticipantContext bindAllProcessParticipantItems(ProcessParticipantItem[] processParticipantItems) {
		this.processParticipantItems = processParticipantItems;
		return this;
	}

}
