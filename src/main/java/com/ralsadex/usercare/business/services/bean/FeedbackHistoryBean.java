package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 * One feedback the user sent, as the server keeps it; stored as the cache of the history.
 */
public class FeedbackHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(column = "beanId")
    private long createDate;
    /** 1: a suggestion, 2: a problem */
    private int type;
    private String content;
    private String description;

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
