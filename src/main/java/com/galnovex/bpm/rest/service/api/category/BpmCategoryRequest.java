/*
 * Request body for creating or updating a category. It reuses the response's fields and records
 * whether code or name was assigned through their setters, so a deserializer that calls setCode or
 * setName marks that field changed, even when the value is null.
 */
package com.galnovex.bpm.rest.service.api.category;

/**
 * 请求分类所需要的参数
 */
public class BpmCategoryRequest extends BpmRestCategoryResponse {

    /**
     * Both flags start false and become true only through the overriding setters or the explicit
     * flag setters.
     */
    protected boolean codeChanged = false;
    protected boolean nameChanged = false;

    @Override
    public void setCode(String code) {
        super.setCode(code);
        codeChanged = true;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        nameChanged = true;
    }

    public boolean isCodeChanged() {
        return codeChanged;
    }

    public void setCodeChanged(boolean codeChanged) {
        this.codeChanged = codeChanged;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }

    public void setNameChanged(boolean nameChanged) {
        this.nameChanged = nameChanged;
    }


}
