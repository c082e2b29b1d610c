/*
 * Serializable pair of a locale's display name and full locale string, held as public fields.
 */
package com.ralsadex.usercare.business.language.bean;

import java.io.Serializable;

public class LocaleInfo implements Serializable {
    /**
	 * locale 信息
	 */
	private static final long serialVersionUID = 8160835465517681220L;
	public String displayName;// 显示名
    public String localeString;// locale全名

}
