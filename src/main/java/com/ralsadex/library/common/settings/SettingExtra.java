/*
 * Makes the SettingBean application settings Serializable under a fixed serialVersionUID.
 */
package com.ralsadex.library.common.settings;

import java.io.Serializable;

/**
 * @description：应用设置类
 */
public class SettingExtra extends SettingBean implements Serializable {
    private static final long serialVersionUID = 4608815242740722900L;
}
