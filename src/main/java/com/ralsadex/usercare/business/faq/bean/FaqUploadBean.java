/*
 * Pairs a language with per-FAQ count details; countDetail has no default and may be null.
 */
package com.ralsadex.usercare.business.faq.bean;

import java.io.Serializable;
import java.util.List;

public class FaqUploadBean implements Serializable {
    public String language;
    public List<FaqCountDetailBean> countDetail;

    @Override
    public String toString() {
        return "FaqUploadBean{" +
                "language='" + language + '\'' +
                ", countDetail=" + (countDetail != null?countDetail.toString() : "") +
                '}';
    }
}
