/*
 * Wraps the Activiti REST paging request so that missing or invalid values fall back to defaults:
 * start 0, size 10, sort createTime, order desc.
 */
package com.galnovex.bpm.rest.common.api;

import com.galnovex.bpm.rest.utils.StringUtils;

public class PaginateRequest extends org.activiti.rest.common.api.PaginateRequest {

    public static enum Sort {
        createTime
    }

    public static enum Order {
        asc, desc
    }

    @Override
    public Integer getStart() {
        Integer start = super.getStart();
        if (start == null || start < 0) {
            start = 0;
        }
        return start;
    }

    @Override
    public Integer getSize() {
        Integer size = super.getSize();
        // Only null or negative sizes are replaced, so a size of 0 is returned unchanged while -5
        // becomes 10.
        if (size == null || size < 0) {
            size = 10;
        }
        return size;
    }

    @Override
    public String getSort() {
        // Non-blank values are returned as given, without checking them against the Sort or Order
        // enums.
        String sort = super.getSort();
        if (StringUtils.isBlank(sort)) {
            sort = Sort.createTime.name();
        }
        return sort;
    }

    @Override
    public String getOrder() {
        String order = super.getOrder();
        if (StringUtils.isBlank(order)) {
            order = Order.desc.name();
        }
        return order;
    }
}
