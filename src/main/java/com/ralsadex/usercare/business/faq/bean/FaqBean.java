/*
 * Holds one FAQ entry: its ids, language, topic, HTML brief, plain-text brief and highlighted
 * snippet, plus creation data. It can be passed as a Parcel, where writeToParcel and the private
 * Parcel constructor must keep the same field order, and it can be cloned field by field.
 */
package com.ralsadex.usercare.business.faq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.library.component.db.annotation.Id;

public class FaqBean implements Parcelable, Cloneable {
	@Id(column="beanId")
	public int id;
	public int categoryId;
	public String languageShortName;
	/**
	 * topic, brief and briefHightLight are rewritten with highlight markup by FaqSearcher, which
	 * searches briefNoHtmlTag.
	 */
	public String topic;
	public String brief;
	public String briefHightLight;
	public String status;
	public String briefNoHtmlTag;
	public long createTime;
	public int createUser;

	public FaqBean() {
	}
	@Override
	public Object clone() {
		FaqBean faq = null;
		try {
			// Object.clone copies each field, so the copy shares its String values; null is
			// returned if cloning throws.
			faq = (FaqBean) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return faq;
	}

	
	/**
	 * briefNoHtmlTag is not set here and stays null.
	 */
	public FaqBean(int id, String languageShortName, String topic, String brief, String briefHightLight,
			String status, long createTime, int createUser,int categoryId) {
		this.id = id;
		this.languageShortName = languageShortName;
		this.topic = topic;
		this.brief = brief;
		this.briefHightLight = briefHightLight;
		this.status = status;
		this.createTime = createTime;
		this.createUser = createUser;
		this.categoryId = categoryId;
	}

	private FaqBean(Parcel sourceFaqBean) {
		super();
		// Reads must follow writeToParcel's order exactly; adding a field means changing both
		// places.
		this.id = sourceFaqBean.readInt();
		this.categoryId = sourceFaqBean.readInt();
		this.languageShortName = sourceFaqBean.readString();
		this.topic = sourceFaqBean.readString();
		this.brief = sourceFaqBean.readString();
		this.briefHightLight = sourceFaqBean.readString();
		this.status = sourceFaqBean.readString();
		this.briefNoHtmlTag = sourceFaqBean.readString();
		this.createTime = sourceFaqBean.readLong();
		this.createUser = sourceFaqBean.readInt();
	}


	@Override
	public String toString() {
		return "FaqBean{" +
				"id=" + id +
				", languageShortName='" + languageShortName + '\'' +
				", topic='" + topic + '\'' +
				", brief='" + brief + '\'' +
				", briefHightLight='" + briefHightLight + '\'' +
				", createTime=" + createTime +
				", createUser=" + createUser +
				", briefNHtml=" + briefNoHtmlTag +
				'}';
	}

	@Override
	public int describeContents() {
		// Zero because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeInt(this.categoryId);
		out.writeString(this.languageShortName);
		out.writeString(this.topic);
		out.writeString(this.brief);
		out.writeString(this.briefHightLight);
		out.writeString(this.status);
		out.writeString(this.briefNoHtmlTag);
		out.writeLong(this.createTime);
		out.writeInt(this.createUser);
	}

	/**
	 * Android rebuilds FaqBean objects from a Parcel through this CREATOR field.
	 */
	public static final Parcelable.Creator<FaqBean> CREATOR = new Parcelable.Creator<FaqBean>() {
		public FaqBean createFromParcel(Parcel in) {
			return new FaqBean(in);
		}

		public FaqBean[] newArray(int size) {
			return new FaqBean[size];
		}
	};

}
