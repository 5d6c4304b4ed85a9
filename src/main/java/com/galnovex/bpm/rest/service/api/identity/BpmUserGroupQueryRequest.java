package com.galnovex.bpm.rest.service.api.identity;

/**
 * GET identity/ext/usergroups, POST query/ext/usergroups 的分页及查询条件（按属性名复制到 UserGroupQueryParam）
 */
public class BpmUserGroupQueryRequest extends BpmIdentityQueryRequest {

}
