/*
 * Supplies defaults shared by reference implementations: a no-op result hook and a null-or-empty
 * check.
 */
package com.galnovex.bpm.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/** 
 * 将一些共同的方法整理到此抽象类 
 */
public abstract class AbstractBPMReference implements IBPMReference {

    @Override
    public void modifyResult(ObjectNode result, Map<String, Object> params) {
        // 暂不进行修改

    }

    /**
     * A whitespace-only value such as " " does not count as blank here.
     */
    protected boolean isBlank(String value) {
        return value == null || value.equals("");
    }
}
