package com.ralsadex.usercare.business.language.bean;

import java.io.Serializable;

/**
 * A row of the language list: a language's display name, its locale ("fr_CA"; null follows the
 * system) and whether it is the chosen one.
 */
public class LanguageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String language;
    private String locale;
    private boolean checked;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
