/*
 * Plain entry used in FAQBean lists, holding a topic, brief, status, parent id, creation time and
 * language short name.
 */
package com.ralsadex.usercare.business.services.bean;

/**
 *
 * LanguageEntity
 */
public class LanguageEntity {

    public int id;

    public String topic;

    public long createTime;

    public String brief;

    public String status;

    public int parentId;

    public String languageShortName;

}
