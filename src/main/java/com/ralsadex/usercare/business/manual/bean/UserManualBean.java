/*
 * Holds the user manual reply: a numeric code, a message and a list of manual entries. Each entry
 * has a file URL, a language code and a supported language. Plain getters and setters expose every
 * field.
 */
package com.ralsadex.usercare.business.manual.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class UserManualBean implements Serializable {

    public int code;
    public String msg;
    /**
     * Unlike code and msg, this field is private, so it is reachable only through getData and
     * setData.
     */
    private List<UserManualEntity> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<UserManualEntity> data) {
        this.data = data;
    }

    public List<UserManualEntity> getData() {
        return data;
    }

    public static class UserManualEntity implements Serializable {

        private static final long serialVersionUID = -195784635010488389L;
        private String fileUrl;
        private String languageCode;
        @Id(column = "beanId")
        private String supportLanguage;

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setSupportLanguage(String supportLanguage) {
            this.supportLanguage = supportLanguage;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public String getSupportLanguage() {
            return supportLanguage;
        }
    }
}
