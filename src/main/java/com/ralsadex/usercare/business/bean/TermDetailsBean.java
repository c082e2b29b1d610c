/*
 * Holds the six strings of the terms text: a title, three content parts, a more-info line and a
 * privacy policy. Each has a plain getter and setter, and toString joins them all into one line.
 */
package com.ralsadex.usercare.business.bean;

public class TermDetailsBean {
    /**
     * All six fields start null and change only through their setters. No value is checked, so a
     * null or empty string is stored exactly as given.
     */
    private String terms_and_conditions_of_use;
    private String terms_and_conditions_of_use_content_one;
    private String terms_and_conditions_of_use_content_two;
    private String terms_and_conditions_of_use_content_three;
    private String more_info;
    private String privacy_policy;

    /**
     * Each getter returns the stored reference as it is, or null if its setter was never called.
     */
    public String getTerms_and_conditions_of_use() {
        return terms_and_conditions_of_use;
    }

    public void setTerms_and_conditions_of_use(String terms_and_conditions_of_use) {
        this.terms_and_conditions_of_use = terms_and_conditions_of_use;
    }

    public String getTerms_and_conditions_of_use_content_one() {
        return terms_and_conditions_of_use_content_one;
    }

    public void setTerms_and_conditions_of_use_content_one(String terms_and_conditions_of_use_content_one) {
        this.terms_and_conditions_of_use_content_one = terms_and_conditions_of_use_content_one;
    }

    public String getTerms_and_conditions_of_use_content_two() {
        return terms_and_conditions_of_use_content_two;
    }

    public void setTerms_and_conditions_of_use_content_two(String terms_and_conditions_of_use_content_two) {
        this.terms_and_conditions_of_use_content_two = terms_and_conditions_of_use_content_two;
    }

    public String getTerms_and_conditions_of_use_content_three() {
        return terms_and_conditions_of_use_content_three;
    }

    public void setTerms_and_conditions_of_use_content_three(String terms_and_conditions_of_use_content_three) {
        this.terms_and_conditions_of_use_content_three = terms_and_conditions_of_use_content_three;
    }

    public String getMore_info() {
        return more_info;
    }

    public void setMore_info(String more_info) {
        this.more_info = more_info;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    /**
     * Places each label directly after the previous value with no separator. For example, a title
     * of T and part one of A produce
     * "TermDetailsBean{terms_and_conditions_of_use:Tterms_and_conditions_of_use_content_one:A...}".
     * Unset fields print as null.
     */
    @Override
    public String toString() {
        return "TermDetailsBean{" +
                "terms_and_conditions_of_use:" + terms_and_conditions_of_use +
                "terms_and_conditions_of_use_content_one:" + terms_and_conditions_of_use_content_one +
                "terms_and_conditions_of_use_content_two:" + terms_and_conditions_of_use_content_two +
                "terms_and_conditions_of_use_content_three:" + terms_and_conditions_of_use_content_three +
                "more_info:" + more_info +
                "privacy_policy:" + privacy_policy+
                '}';
    }
}
