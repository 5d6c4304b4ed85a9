/*
 * Holds one item of a document, tied to it by docId, with a type, a sort order and an enabled
 * flag. Like DocEntity, it keeps its own id, revision, tenant, creator and creation time.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.doc.DocItem;

import java.io.Serializable;
import java.util.Date;

/**
 * 文档项（表 BPM_DOC_ITEM）
 */
public class DocItemEntity implements DocItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String code;

	private String name;

	/** 所属文档 */
	private String docId;

	/** DocItem.TYPE_* */
	private String type;

	/** 顺序 */
	private int order;

	/**
	 * Defaults to true, so a new item is enabled.
	 */
	private boolean enable = true;

	private String tenantId;

	/** 创建人 */
	private String creator;

	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The item reaches its document only through this id string; no DocEntity object is held.
	 */
	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	/**
	 * Returned as set; nothing here checks that the value is one of the DocItem.TYPE_* constants.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A plain int that defaults to 0; items with equal order have no tie-break here.
	 */
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
