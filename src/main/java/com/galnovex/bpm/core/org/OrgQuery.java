package com.galnovex.bpm.core.org;

import com.galnovex.bpm.core.base.Query;

/**
 * 组织查询
 */
public interface OrgQuery extends Query<OrgQuery, Org> {

}
