package com.ralsadex.library.common.params;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, in the order they were added and with their value types: a query
 * or form sends each value as text, a JSON body keeps numbers and nested beans.
 */
public class Params implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

    public Params() {
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    /**
     * @return the parameters as a JSON object
     */
    public String getjsonStr() {
        return JSON.toJSONString(parameters);
    }
}
