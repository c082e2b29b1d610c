/*
 * Top-level result holding a language, data version, code and the list of categories.
 */
package com.ralsadex.usercare.business.faq.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaqResultBean implements Serializable {
	public String languageShortName;
	public String dataVersion;
	public int code;
	/**
	 * Starts empty so callers can iterate without a null check.
	 */
	public List<FaqCatogryBean> data = new ArrayList<FaqCatogryBean>();
}
