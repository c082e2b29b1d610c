package com.ralsadex.library.common.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * A setting with its extras: options of one action (its cache class, cache valid time, page
 * count), keyed by their type.
 */
public class Setting extends SettingBean {

    private static final long serialVersionUID = 1L;

    private final Map<String, SettingExtra> extras = new HashMap<String, SettingExtra>();

    public Map<String, SettingExtra> getExtras() {
        return extras;
    }

    /**
     * @return the value of the extra of that type, or null
     */
    public String getExtraValue(String type) {
        SettingExtra extra = extras.get(type);
        return extra == null ? null : extra.getValue();
    }
}
