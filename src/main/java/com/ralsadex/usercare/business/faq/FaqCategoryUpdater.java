/*
 * Keeps FAQ categories for one language in the local UserCareDB. startSaving replaces every stored
 * row for that language with the given categories, and startLoading appends the stored rows to the
 * given list. Both run as background WorkTask jobs. They forward their lifecycle callbacks to the
 * listener hooks with a null flag and, on success, a null result.
 */
package com.ralsadex.usercare.business.faq;

import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.faq.bean.FaqCatogryBean;

import java.util.ArrayList;
import java.util.List;

public class FaqCategoryUpdater extends FaqTaskListener<List<FaqCatogryBean>, List<FaqCatogryBean>, String> {
    /**
     * The selection used when reading rows; the ? is bound to the updater's language.
     */
    private final String whereLanguage = "language = ?";
    /**
     * The selection used when deleting rows before a save, in the same form as whereLanguage.
     */
    private final String languageSelection = "language = ?";

    /**
     * The language given at construction; every load and save is scoped to it.
     */
    String language;

    @Override
    void processData(List<FaqCatogryBean> oldCategories, List<FaqCatogryBean> faqCatogryBeans, String language) throws Exception {
        applyCategories(oldCategories, faqCatogryBeans, language);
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

    public FaqCategoryUpdater(String language) {
        this.language = language;
    }

    void beginSaving(List<FaqCatogryBean> categories) {
        // The list is cast to ArrayList, so startSaving must receive an ArrayList or this throws
        // ClassCastException before any task starts.
        new SaveCategoriesTask((ArrayList<FaqCatogryBean>) categories, language).execute();
    }

    void beginLoading(List<FaqCatogryBean> categories) {
        // The task fills the list passed to execute in place. onSuccess2 reports a null result, so
        // callers read the data from their own list.
        new LoadCategoriesTask(language).execute(categories);
    }

    void applyCategories(List<FaqCatogryBean> oldCategories, List<FaqCatogryBean> newCategories,
                         String language) throws Exception {
    }

    void beginFetching(List<FaqCatogryBean> faqCatogryBeans) {
    }

    ;

    private class LoadCategoriesTask extends WorkTask<List<FaqCatogryBean>, Void, Void> {
        String language;

        public LoadCategoriesTask(String language) {
            this.language = language;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            onPrepare2(null);
        }

        @Override
        public Void workInBackground(List<FaqCatogryBean>... params)
                throws TaskException {
            onStart2(null);
            // Rows whose language matches are appended, so a non-empty list keeps its earlier
            // items. For example, a list holding 2 items plus 5 stored rows ends with 7.
            getParams()[0].addAll(UserCareDB.getDB().selectAll(FaqCatogryBean.class,
                    whereLanguage, new String[]{language}));
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            super.onSuccess(result);
            onSuccess2(null, null);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            onFinished2(null);
        }
    }

    private class SaveCategoriesTask extends
            WorkTask<Void, Void, Void> {
        /**
         * The "en" default is always overwritten by the constructor argument, even when that
         * argument is null.
         */
        String language = "en";
        ArrayList<FaqCatogryBean> categories;

        public SaveCategoriesTask(ArrayList<FaqCatogryBean> data,
                                  String language) {
            categories = data;
            this.language = language;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            onPrepare2(null);
        }

        @Override
        public Void workInBackground(Void... params)
                throws TaskException {
            onStart2(null);

            // Deleting first makes a save replace the language's rows rather than add to them. If
            // an insert then throws, the deleted rows are already gone.
            UserCareDB.getDB().delete(FaqCatogryBean.class, languageSelection,
                    new String[]{language});

            for (FaqCatogryBean faqCatogryBean : categories) {

                // Loading filters on the language column, so only inserted categories whose
                // language value equals this updater's language are read back later.
                UserCareDB.getDB().insertWithoutUpgrate(null,
                        faqCatogryBean);
            }
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            super.onSuccess(result);
            onSuccess2(null, null);
        }

        @Override
        protected void onFailure(TaskException e) {
            super.onFailure(e);
            // Save failures and cancellations are forwarded to onFailure2 and onCancelled2;
            // LoadCategoriesTask forwards neither.
            onFailure2(null);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            onFinished2(null);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            onCancelled2(null);
        }
    }
}
