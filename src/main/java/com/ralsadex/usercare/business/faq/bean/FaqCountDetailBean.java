/*
 * Holds read, pros and cons counters for one FAQ entry, listed in FaqUploadBean.countDetail.
 */
package com.ralsadex.usercare.business.faq.bean;

import java.io.Serializable;

public class FaqCountDetailBean implements Serializable {
    /**
     * Boxed, so it can be null, unlike the counters.
     */
    public Long faqId;
    public int readCount;
    public int consCount;
    public int prosCount;

    @Override
    public String toString() {
        return "FaqCountDetailBean{" +
                "readCount=" + readCount +
                ", faqId=" + faqId +
                ", consCount=" + consCount +
                ", prosCount=" + prosCount +
                '}';
    }
}
