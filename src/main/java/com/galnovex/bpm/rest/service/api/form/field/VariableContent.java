/*
 * Holds one form field's definition: its name, a type name, options for some types and a default
 * value. variableContent renders the field as a fastjson JSONObject. It first resolves typeName
 * through Type.ValueOf and throws an ActivitiException when the result is undefined. It then adds
 * the option arrays or reference settings that match the type, with getArray turning null or empty
 * arrays into empty JSON arrays.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.rest.utils.StringUtils;

import java.io.Serializable;

import org.activiti.engine.ActivitiException;

public class VariableContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        string,
        bool,
        select,
        file,
        link,
        emailaddress,
        date,
        user,
        number,
        money,
        reference,
        undefined;


        @Override
        public String toString() {
            // Compares ordinals to swap in two JSON spellings: bool prints as "boolean" and
            // emailaddress as "emailAddress", while every other constant prints its own name; this
            // text becomes the "name" inside the JSON "type" object.
            if (this.ordinal() == bool.ordinal()) {
                return "boolean";
            } else if (this.ordinal() == emailaddress.ordinal()) {
                return "emailAddress";
            } else {
                return super.toString();
            }

        }

        /**
         * Lowercases before matching, so only lowercase constant names can match; e.g.
         * "Boolean{true:是;false:否}" becomes "boolean{...}" and maps to bool by prefix,
         * "emailAddress" maps to emailaddress, and "Email" fails valueOf and falls back to
         * undefined.
         */
        public static Type ValueOf(String value) {
            Type result = null;
            if (StringUtils.isNotBlank(value)) {
                value = value.toLowerCase();
                if (value.startsWith(bool.name())) { // 方便扩展Boolean{true:是;false:否}
                    result = Type.bool;
                } else {
                    try {
                        result = Type.valueOf(value);
                    } catch (Exception e) {
                        result = Type.undefined;
                    }
                }
            }
            // Reached when the input is null or blank, because result is then never assigned.
            if(result==null){
                result = Type.undefined;
            }
            return result;
        }
    }



    private String name;
    private String typeName;
    private String[] selectOptions; // typeName: select 使用此属性
    private String[] candidateIds; // typeName: user 使用此属性
    private String[] userGroupIds; // typeName: user 使用此属性
    private String[] userOrgIds; // typeName: user 使用此属性
    private String[] candidateGroupIds; // typeName: user 使用此属性
    private String refUrl; // typeName: reference 使用此属性
    private String refCode; // typeName: reference 使用此属性
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String[] getSelectOptions() {
        return selectOptions;
    }

    public void setSelectOptions(String[] selectOptions) {
        this.selectOptions = selectOptions;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String[] getCandidateIds() {
        return candidateIds;
    }

    public void setCandidateIds(String[] candidateIds) {
        this.candidateIds = candidateIds;
    }

    public String[] getUserGroupIds() {
        return userGroupIds;
    }

    public void setUserGroupIds(String[] userGroupIds) {
        this.userGroupIds = userGroupIds;
    }

    public String[] getUserOrgIds() {
        return userOrgIds;
    }

    public void setUserOrgIds(String[] userOrgIds) {
        this.userOrgIds = userOrgIds;
    }

    public String[] getCandidateGroupIds() {
        return candidateGroupIds;
    }

    public void setCandidateGroupIds(String[] candidateGroupIds) {
        this.candidateGroupIds = candidateGroupIds;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public JSONObject variableContent() {
        JSONObject json = new JSONObject();
        // 表单条目的字段名称
        json.put("name", name);
        // 条目的类型，null或者空”” 都将作为 未定 处理
        JSONObject type = new JSONObject();
        // A null or blank typeName also resolves to undefined here and is rejected in the next
        // case.
        Type valueType = Type.ValueOf(typeName);
        switch (valueType) {
            case undefined:
                throw new ActivitiException("Type is undefined, typeName:" + typeName);
            default:
                type.put("name", valueType.toString());
                // 条目字段中，备选选项
                switch (valueType) {
                    // Select options go inside the nested type object, next to its name.
                    case select:
                        type.put("options", getArray(selectOptions));
                        break;
                    case user:
                        type.put("candidateIds", getArray(candidateIds));
                    	type.put("userGroupIds", getArray(userGroupIds));
                        type.put("userOrgIds", getArray(userOrgIds));
                        type.put("candidateGroupIds", getArray(candidateGroupIds));
                        break;
                    // Unlike select and user, reference data is written at the top level of the
                    // field JSON, not inside the type object.
                    case reference:
                        json.put("url", refUrl);
                        json.put("refCode", refCode);
                        break;
                    // Other types get only the type name, with no extra keys.
                    default:
                        break;
                }
                json.put("type", type);
                // 保留型默认值
                json.put("defaultValue", defaultValue);
                return json;
        }
    }

    /**
     * Converts through JSONObject.toJSON and casts the result to JSONArray; null or zero-length
     * input skips the conversion and yields a new empty array, so the select and user keys always
     * carry an array.
     */
    private JSONArray getArray(String[] strs) {
        JSONArray array = null;
        if (strs != null && strs.length > 0) {
            array = (JSONArray) JSONObject.toJSON(strs);
        }
        if (array == null) {
            array = new JSONArray(0);
        }
        return array;
    }
}
