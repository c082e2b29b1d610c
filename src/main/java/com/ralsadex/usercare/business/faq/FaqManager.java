/*
 * A process-wide entry point that routes FAQ requests to a FaqTaskListener. Callers pick the
 * listener, such as a fetcher or an updater, and call requestFetch, requestLoad or requestSave
 * with a list. dispatchResult hands data to the listener's processData.
 */
package com.ralsadex.usercare.business.faq;

import com.ralsadex.usercare.business.faq.bean.FaqBean;

import java.util.ArrayList;
import java.util.List;

public class FaqManager {
    private static FaqManager instance = null;
    private FaqPreferences prefs = null;
    private List<FaqBean> faqList = new ArrayList<FaqBean>();

    private FaqManager() {
        prefs = new FaqPreferences();
    }

    public static FaqManager getInstance() {
        // The instance is created on the first call, and later calls return that same instance.
        if (instance == null) {
            instance = new FaqManager();
        }
        return instance;
    }

    public void dispatchResult(FaqTaskListener faqMgmt, String s,
                               List<FaqBean> faqBeans, String language) {
        try {
            // Arguments map to processData as result, params and flag in the order faqBeans, s and
            // language. Any exception is printed and not rethrown.
            faqMgmt.processData(faqBeans, s, language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> void requestSave(FaqTaskListener faqMgmt, ArrayList<T> faqBeans) {
        faqMgmt.startSaving(faqBeans);
    }

    public <T> void requestLoad(FaqTaskListener faqMgmt, ArrayList<T> faqBeans) {
        faqMgmt.startLoading(faqBeans);
    }

    public <T> void requestFetch(FaqTaskListener faqMgmt, ArrayList<T> faqBeans) {
        faqMgmt.startFetching(faqBeans);
    }
}
