/*
 * Adds an English display name to the inherited locale display fields.
 */
package com.ralsadex.usercare.business.language.bean;

public class LocaleInfoWithEn extends LocaleInfo{
    public String displayNameEn;// 显示名
}
