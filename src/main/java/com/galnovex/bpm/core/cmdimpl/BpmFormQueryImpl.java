/*
 * Collects filter criteria for forms through chained setters and passes the whole object as the
 * parameter to MyBatis mapped statements, so the getters are what the SQL mapping reads. Several
 * setters write both a form-specific field and an inherited generic one (id and formId, ids and
 * formIds, name and title, tenantId and organizationKey), so both views stay in step whichever
 * method the caller uses. Count, paged list and lookup by id each open a session from the engine's
 * SqlSessionFactory. The count path first switches off field and sub-form inclusion on this same
 * object.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.form.FormQuery;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Arrays;
import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

public class BpmFormQueryImpl extends AbstractQueryImpl<FormQuery, BpmForm> implements FormQuery, TenantLimit<FormQuery> {

	private static final long serialVersionUID = 1L;

	/**
	 * Marker strings stored in pId, processId or activityId in place of a real id to ask for a
	 * null or non-null value; they reach the mapping as plain strings in the same field as any id.
	 */
	public static final String IS_NULL = "null";

	public static final String IS_NOT_NULL = "notNull";

	protected String formId;

	protected String[] formIds;

	protected String title;

	protected String titleLike;

	protected String titleLikeIgnoreCase;

	/**
	 * Starts at the IS_NULL marker rather than Java null, so a fresh query already carries that
	 * marker to the mapping unless a caller replaces it.
	 */
	protected String pId = IS_NULL;

	protected String[] pIds;

	protected String organizationKey;

	protected String[] organizationKeys;

	protected String modelId;

	protected String[] modelIds;

	protected String processId;

	protected String[] processIds;

	protected String processKey;

	protected String[] processKeys;

	/**
	 * Like pId, this starts at the IS_NULL marker; processId, by contrast, starts as Java null.
	 */
	protected String activityId = IS_NULL;

	protected String[] activityIds;

	protected String category;

	protected String[] categories;

	protected boolean phoneEnabled;

	/**
	 * These flags are read by the mapping through their getters; executeCount forces includeFields
	 * and includeSubForms back to false.
	 */
	protected boolean includeFields = false;

	protected boolean includeSubForms = false;

	protected boolean includeFalseDeletedData = false;

	protected boolean includeOnlyNormalData = false;

	/**
	 * Default sort clause, creation time descending, handed out by getOrderBy until setOrderBy
	 * replaces it.
	 */
	protected String orderBy = "CREATE_TIME_ DESC";

	protected String authType;

	protected String authId;

	protected String accessType;

	@Override
	public FormQuery tenantId(String tenantId) {
		// The tenant is mirrored into organizationKey before delegating, so the inherited tenant
		// field and the form's own key hold the same value; the return value is whatever the base
		// class returns.
		this.organizationKey = tenantId;
		return super.tenantId(tenantId);
	}

	public FormQuery id(String id) {
		// Kept in formId as well as the inherited id, the reverse direction of formId(String).
		this.formId = id;
		return super.id(id);
	}

	public FormQuery ids(List<String> ids) {
		// The array copy happens only for a non-empty list; a null or empty list leaves formIds as
		// it was, while the base call still receives the list. For example ["a","b"] gives formIds
		// {"a","b"}.
		if (ids != null && ids.size() > 0) {
			String[] arr = new String[ids.size()];
			formIds = ids.toArray(arr);
		}
		return super.ids(ids);
	}

	public FormQuery formId(String formId) {
		// Sets the inherited id first so executeSingleResult, which reads getId(), sees the same
		// value.
		this.id = formId;
		this.formId = formId;
		return this;
	}

	public FormQuery formIds(String[] formIds) {
		// For a non-empty array, ids becomes an Arrays.asList view backed by that same array, so
		// later writes to the array's elements show through ids. For null or empty input ids keeps
		// its old value while formIds takes the new one.
		if (formIds != null && formIds.length > 0) {
			this.ids = Arrays.asList(formIds);
		}
		this.formIds = formIds;
		return this;
	}

	public FormQuery title(String title) {
		// title, titleLike and titleLikeIgnoreCase each copy into the matching inherited name
		// field, so base-class name filters and form title filters carry one value.
		this.title = title;
		this.name = title;
		return this;
	}

	public FormQuery titleLike(String titleLike) {
		this.titleLike = titleLike;
		this.nameLike = titleLike;
		return this;
	}

	public FormQuery titleLikeIgnoreCase(String titleLikeIgnoreCase) {
		this.titleLikeIgnoreCase = titleLikeIgnoreCase;
		this.nameLikeIgnoreCase = titleLikeIgnoreCase;
		return this;
	}

	public FormQuery organizationKey(String organizationKey) {
		// Also sets the inherited tenantId; organizationKeys below touches only its own field and
		// mirrors nothing.
		this.tenantId = organizationKey;
		this.organizationKey = organizationKey;
		return this;
	}

	public FormQuery organizationKeys(String[] organizationKeys) {
		this.organizationKeys = organizationKeys;
		return this;
	}

	public FormQuery modelId(String modelId) {
		this.modelId = modelId;
		return this;
	}

	public FormQuery modelIds(String[] modelIds) {
		this.modelIds = modelIds;
		return this;
	}

	public FormQuery pId(String pId) {
		this.pId = pId;
		return this;
	}

	/**
	 * The null and not-null markers share the pId field with real ids, so whichever of pId,
	 * pIdIsNull or pIdIsNotNull is called last wins.
	 */
	public FormQuery pIdIsNull() {
		this.pId = IS_NULL;
		return this;
	}

	public FormQuery pIdIsNotNull() {
		this.pId = IS_NOT_NULL;
		return this;
	}

	public FormQuery pIds(String[] pIds) {
		this.pIds = pIds;
		return this;
	}

	public FormQuery processId(String processId) {
		this.processId = processId;
		return this;
	}

	/**
	 * Same marker scheme as pId, applied to processId.
	 */
	public FormQuery processIdIsNull() {
		this.processId = IS_NULL;
		return this;
	}

	public FormQuery processIdIsNotNull() {
		this.processId = IS_NOT_NULL;
		return this;
	}

	public FormQuery processIds(String[] processIds) {
		this.processIds = processIds;
		return this;
	}

	public FormQuery processKey(String processKey) {
		this.processKey = processKey;
		return this;
	}

	public FormQuery processKeys(String[] processKeys) {
		this.processKeys = processKeys;
		return this;
	}

	public FormQuery activityId(String activityId) {
		this.activityId = activityId;
		return this;
	}

	/**
	 * Same marker scheme again; calling activityId(String) afterwards drops the marker.
	 */
	public FormQuery activityIdIsNull() {
		this.activityId = IS_NULL;
		return this;
	}

	public FormQuery activityIdIsNotNull() {
		this.activityId = IS_NOT_NULL;
		return this;
	}

	public FormQuery activityIds(String[] activityIds) {
		this.activityIds = activityIds;
		return this;
	}

	public FormQuery category(String category) {
		this.category = category;
		return this;
	}

	public FormQuery categories(String[] categories) {
		this.categories = categories;
		return this;
	}

	public FormQuery includeFields(boolean includeFields) {
		this.includeFields = includeFields;
		return this;
	}

	public FormQuery includeSubForms(boolean includeSubForms) {
		this.includeSubForms = includeSubForms;
		return this;
	}

	public FormQuery includeFalseDeletedData(boolean includeFalseDeletedData) {
		this.includeFalseDeletedData = includeFalseDeletedData;
		return this;
	}

	public FormQuery includeOnlyNormalData(boolean includeOnlyNormalData) {
		this.includeOnlyNormalData = includeOnlyNormalData;
		return this;
	}

	public FormQuery authType(String authType) {
		this.authType = authType;
		return this;
	}

	public FormQuery authId(String authId) {
		this.authId = authId;
		return this;
	}

	public FormQuery accessType(String accessType) {
		this.accessType = accessType;
		return this;
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		// Both flags are cleared on this instance and stay false afterwards, so a later
		// executeList on the same object will not include fields or sub-forms unless they are set
		// again.
		setIncludeFields(false);
		setIncludeSubForms(false);
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession().selectOne("queryFormCountByParam", this);
		// A null or non-Long result falls through to 0.
		if (count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BpmForm> executeList(CommandContext commandContext, Page page) {
		// Rows are limited by the row bounds the base class builds from the page.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession().selectList("queryFormsByParam", this, getRowBounds(page));
	}

	@Override
	public BpmForm executeSingleResult(CommandContext commandContext) {
		// Only getId() is sent, so every other criterion set on this query is ignored for a single
		// result.
		return (BpmForm) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession().selectOne("queryFormById", getId());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleLike() {
		return titleLike;
	}

	public void setTitleLike(String titleLike) {
		this.titleLike = titleLike;
	}

	public String getTitleLikeIgnoreCase() {
		return titleLikeIgnoreCase;
	}

	public void setTitleLikeIgnoreCase(String titleLikeIgnoreCase) {
		this.titleLikeIgnoreCase = titleLikeIgnoreCase;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String[] getpIds() {
		return pIds;
	}

	public void setpIds(String[] pIds) {
		this.pIds = pIds;
	}

	public String getOrganizationKey() {
		return organizationKey;
	}

	public void setOrganizationKey(String organizationKey) {
		this.organizationKey = organizationKey;
	}

	public String[] getOrganizationKeys() {
		return organizationKeys;
	}

	public void setOrganizationKeys(String[] organizationKeys) {
		this.organizationKeys = organizationKeys;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String[] getModelIds() {
		return modelIds;
	}

	public void setModelIds(String[] modelIds) {
		this.modelIds = modelIds;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String[] getProcessIds() {
		return processIds;
	}

	public void setProcessIds(String[] processIds) {
		this.processIds = processIds;
	}

	public String getProcessKey() {
		return processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public String[] getProcessKeys() {
		return processKeys;
	}

	public void setProcessKeys(String[] processKeys) {
		this.processKeys = processKeys;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String[] getActivityIds() {
		return activityIds;
	}

	public void setActivityIds(String[] activityIds) {
		this.activityIds = activityIds;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String[] getCategories() {
		return categories;
	}

	public void setCategories(String[] categories) {
		this.categories = categories;
	}

	public boolean isPhoneEnabled() {
		return phoneEnabled;
	}

	public void setPhoneEnabled(boolean phoneEnabled) {
		this.phoneEnabled = phoneEnabled;
	}

	public boolean isIncludeFields() {
		return includeFields;
	}

	public void setIncludeFields(boolean includeFields) {
		this.includeFields = includeFields;
	}

	public boolean isIncludeSubForms() {
		return includeSubForms;
	}

	public void setIncludeSubForms(boolean includeSubForms) {
		this.includeSubForms = includeSubForms;
	}

	public boolean isIncludeFalseDeletedData() {
		return includeFalseDeletedData;
	}

	public void setIncludeFalseDeletedData(boolean includeFalseDeletedData) {
		this.includeFalseDeletedData = includeFalseDeletedData;
	}

	public boolean isIncludeOnlyNormalData() {
		return includeOnlyNormalData;
	}

	public void setIncludeOnlyNormalData(boolean includeOnlyNormalData) {
		this.includeOnlyNormalData = includeOnlyNormalData;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	/**
	 * Reads the inherited id, not the formId field; after id(...), formId(...) or setFormId(...)
	 * the two hold the same value.
	 */
	public String getFormId() {
		return this.id;
	}

	public void setFormId(String formId) {
		this.id = formId;
		this.formId = formId;
	}

	public String[] getFormIds() {
		return formIds;
	}

	public void setFormIds(String[] formIds) {
		// Same rule as formIds(String[]): ids is replaced only for a non-empty array.
		if (formIds != null && formIds.length > 0) {
			this.ids = Arrays.asList(formIds);
		}
		this.formIds = formIds;
	}

}
