/*
 * Carries one feedback entry: its issue type, topic, text, contact email, origin, image
 * references, timing and reply details. ServicesLogic reads the topic, issue type, content, email
 * and spec-from fields when building submission parameters. The other fields are only stored and
 * exposed through plain accessors. Each new instance gets a random UUID string as its id, which is
 * mapped to the beanId column.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.library.component.db.annotation.Id;
import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.UUID;

/**
 *
 * FeedBackBean
 */
public class FeedBackBean extends BaseBean {
    private static final long serialVersionUID = -8833890627181701597L;

    /**
     * Set at construction from UUID.randomUUID, so each new bean gets its own random id unless
     * setId replaces it.
     */
    @Id(column = "beanId")
    private String id = UUID.randomUUID().toString();

    /**
     * Sent as the issue parameter by submitProblem only.
     */
    private String mIssueType;

    /**
     * Sent as topic by submitSuggestion and submitGeneralQuestion, but not by submitProblem.
     */
    private String mTopic;

    /**
     * Sent as sFrom by every submit method.
     */
    private String mSpecFrom;

    /**
     * Sent as the description parameter by every submit method.
     */
    private String mContent;

    /**
     * The submit methods never read this; they take image files as a separate argument.
     */
    private String[] mPics;

    /**
     * Sent as email by every submit method.
     */
    private String mEmail;

    /**
     * Stays -1 until setIssueTypePosition is called.
     */
    private int mIssueTypePosition = -1;

    /**
     * Eight separate image URL slots, each with its own getter and setter rather than an array.
     */
    private String mImgUrl1;
    private String mImgUrl2;
    private String mImgUrl3;
    private String mImgUrl4;
    private String mImgUrl5;
    private String mImgUrl6;
    private String mImgUrl7;
    private String mImgUrl8;

    private long mTime;

    private String mUserName;

    /**
     * Kept as a string, while mTime is numeric.
     */
    private String mReplyDate;

    private int mType;

    public String getmSpecFrom() {
        return mSpecFrom;
    }

    public void setmSpecFrom(String mSpecFrom) {
        this.mSpecFrom = mSpecFrom;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmReplyDate() {
        return mReplyDate;
    }

    public void setmReplyDate(String mReplyDate) {
        this.mReplyDate = mReplyDate;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmIssueType() {
        return mIssueType;
    }

    public void setmIssueType(String mIssueType) {
        this.mIssueType = mIssueType;
    }

    public String getmTopic() {
        return mTopic;
    }

    public void setmTopic(String mTopic) {
        this.mTopic = mTopic;
    }

    public String[] getmPics() {
        return mPics;
    }

    public void setmPics(String[] mPics) {
        this.mPics = mPics;
    }

    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /**
     * Unlike the other accessors, this pair drops the m prefix; it reads and writes
     * mIssueTypePosition.
     */
    public void setIssueTypePosition(int issueTypePosition) {
        mIssueTypePosition = issueTypePosition;
    }

    public int getIssueTypePosition() {
        return mIssueTypePosition;
    }

    public String getmImgUrl1() {
        return mImgUrl1;
    }

    public void setmImgUrl1(String mImgUrl1) {
        this.mImgUrl1 = mImgUrl1;
    }

    public String getmImgUrl2() {
        return mImgUrl2;
    }

    public void setmImgUrl2(String mImgUrl2) {
        this.mImgUrl2 = mImgUrl2;
    }

    public String getmImgUrl3() {
        return mImgUrl3;
    }

    public void setmImgUrl3(String mImgUrl3) {
        this.mImgUrl3 = mImgUrl3;
    }

    public String getmImgUrl4() {
        return mImgUrl4;
    }

    public void setmImgUrl4(String mImgUrl4) {
        this.mImgUrl4 = mImgUrl4;
    }

    public String getmImgUrl5() {
        return mImgUrl5;
    }

    public void setmImgUrl5(String mImgUrl5) {
        this.mImgUrl5 = mImgUrl5;
    }

    public String getmImgUrl6() {
        return mImgUrl6;
    }

    public void setmImgUrl6(String mImgUrl6) {
        this.mImgUrl6 = mImgUrl6;
    }

    public String getmImgUrl7() {
        return mImgUrl7;
    }

    public void setmImgUrl7(String mImgUrl7) {
        this.mImgUrl7 = mImgUrl7;
    }

    public String getmImgUrl8() {
        return mImgUrl8;
    }

    public void setmImgUrl8(String mImgUrl8) {
        this.mImgUrl8 = mImgUrl8;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

}
