/*
 * Serializable holder of one settings-file tag's type, value and description. SettingUtility fills
 * these from the tag's attributes, and any attribute the tag lacks stays null.
 */
package com.ralsadex.library.common.settings;

import java.io.Serializable;

/**
 * One entry of the settings file: its key (type), value and description.
 */
public class SettingBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String value;
    private String description;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
