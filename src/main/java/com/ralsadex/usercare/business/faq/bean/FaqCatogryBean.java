/*
 * Groups the FAQ entries of one category with its name and language; it is Serializable and sits
 * in FaqResultBean.data.
 */
package com.ralsadex.usercare.business.faq.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;

public class FaqCatogryBean implements Serializable{
	public String language;
	public String categoryName;
	@Id(column="beanId")
	public int categoryId;
	/**
	 * Starts as an empty list, so it is not null unless reassigned.
	 */
	public ArrayList<FaqBean> faqList = new ArrayList<FaqBean>();
	@Override
	public String toString() {
		// Leaves language out of the output.
		return "FaqCatogryBean{" +
				"categoryName='" + categoryName + '\'' +
				", categoryId='" + categoryId + '\'' +
				", faqList=" + faqList.toString() +
				'}';
	}
}
