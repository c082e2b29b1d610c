/*
 * Downloads hot FAQ categories for the device language and appends them to a caller's list.
 * startFetching runs FetchFaqTask on that list. The task reads the last stored data version for
 * the language, requests data through FaqWebLogic, stores the server's new version and returns the
 * same list. Task lifecycle callbacks are forwarded to the listener hooks with a null flag.
 */
package com.ralsadex.usercare.business.faq;

import android.text.TextUtils;

import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;
import com.ralsadex.usercare.business.faq.bean.FaqResultBean;
import com.ralsadex.usercare.util.DeviceUtils;

import java.util.List;

public class FaqCategoryFetcher extends FaqTaskListener<List<FaqCatogryBean>, List<FaqCatogryBean>, Void> {

    @Override
    void processData(List<FaqCatogryBean> oldCategories, List<FaqCatogryBean> faqCatogryBeans, Void aVoid) throws Exception {
        applyCategories(oldCategories, faqCatogryBeans, aVoid);
    }

    @Override
    void startSaving(List<FaqCatogryBean> faqCatogryBeans) {
        beginSaving(faqCatogryBeans);
    }

    @Override
    void startLoading(List<FaqCatogryBean> faqCatogryBeans) {
        beginLoading(faqCatogryBeans);
    }

    @Override
    void startFetching(List<FaqCatogryBean> faqCatogryBeans) {
        beginFetching(faqCatogryBeans);
    }

    void beginSaving(List<FaqCatogryBean> categories) {

    }

    void beginLoading(List<FaqCatogryBean> categories) {

    }

    void applyCategories(List<FaqCatogryBean> oldCategories, List<FaqCatogryBean> newCategories,
                         Void avoid) throws Exception {
    }

    void beginFetching(List<FaqCatogryBean> faqCatogryBeans) {
        // The list passed to execute becomes getParams()[0] inside the task and is filled in
        // place, so the caller's own list receives the new items.
        new FetchFaqTask().execute(faqCatogryBeans);
    }

    private class FetchFaqTask extends
            WorkTask<List<FaqCatogryBean>, Void, List<FaqCatogryBean>> {
        /**
         * The language code and stored version are read when the task is constructed, on the
         * thread that creates it, not in workInBackground.
         */
        String languageCode;
        String dataVersion;

        public FetchFaqTask() {
            languageCode = DeviceUtils.getLanguage();
            // Preferences are keyed by the language code, so each language keeps its own data
            // version.
            dataVersion = FaqPreferences.getValue(MyApplication.getInstance().getApplicationContext(), languageCode);
            // When no version is stored for this language, a fixed fallback version string is used
            // instead.
            if (TextUtils.isEmpty(dataVersion)) {
                dataVersion = "2016-05-05";
            }
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            onPrepare2(null);
        }

        @Override
        public List<FaqCatogryBean> workInBackground(List<FaqCatogryBean>... params) throws TaskException {
            // onStart2 is called from workInBackground, after onPrepare has already called
            // onPrepare2.
            onStart2(null);
            FaqResultBean result = FaqWebLogic.create().fetchHotFaqs(dataVersion, languageCode);
            // The stored version advances only when data came back. A null result or null data
            // leaves both the preference and the list untouched, and the input list is returned as
            // it was.
            if (result != null && result.data != null) {
                FaqPreferences.putValue(MyApplication.getInstance().getApplicationContext(), languageCode, result.dataVersion);
                // Items are appended, not replaced, so a list that already holds 3 categories
                // keeps them next to the fetched ones.
                getParams()[0].addAll(result.data);
            }
            return getParams()[0];
        }

        @Override
        protected void onSuccess(List<FaqCatogryBean> result) {
            super.onSuccess(result);
            onSuccess2(result, null);
        }

        @Override
        protected void onFailure(TaskException e) {
            super.onFailure(e);
            // The stack trace is printed before the listener is notified; onFailure2 receives only
            // the null flag and no exception.
            e.printStackTrace();
            onFailure2(null);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            onFinished2(null);
        }
    }

    ;
}
