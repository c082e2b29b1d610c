package com.ralsadex.usercare.business.nps.bean;

/**
 * An answer to the NPS survey: what the survey page sends (the score from 0 to 10 and a comment),
 * with when it was filled in, which survey of the user it is and where it was opened from.
 */
public class NPSAnswerBean {

    private Integer score;
    private String comment;
    private String fillTime;
    private Integer npsTimes;
    private String surveyType;

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFillTime() {
        return fillTime;
    }

    public void setFillTime(String fillTime) {
        this.fillTime = fillTime;
    }

    public Integer getNpsTimes() {
        return npsTimes;
    }

    public void setNpsTimes(Integer npsTimes) {
        this.npsTimes = npsTimes;
    }

    public String getSurveyType() {
        return surveyType;
    }

    public void setSurveyType(String surveyType) {
        this.surveyType = surveyType;
    }
}
