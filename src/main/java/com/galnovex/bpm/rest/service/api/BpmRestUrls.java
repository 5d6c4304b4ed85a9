/*
 * Constant arrays of path segments for links to extension resources; each {0} placeholder is
 * filled with an id when the URL is formatted.
 */
package com.galnovex.bpm.rest.service.api;

import org.activiti.rest.service.api.RestUrls;

/**
 * 扩展资源的URL片段（同RestUrls，供RestResponseFactory.formatUrl使用）
 */
public final class BpmRestUrls {

	public static final String SEGMENT_EXT = "ext";

	/** /identity/ext/agents/{0} */
	public static final String[] URL_AGENT_BPM = { RestUrls.SEGMENT_IDENTITY_RESOURCES, SEGMENT_EXT, "agents", "{0}" };

	/** /category/ext/categories/{0}：新建的流程目录 */
	public static final String[] URL_CATEGORY_BPM_CREATE = { "category", SEGMENT_EXT, "categories", "{0}" };

	private BpmRestUrls() {
	}
}
