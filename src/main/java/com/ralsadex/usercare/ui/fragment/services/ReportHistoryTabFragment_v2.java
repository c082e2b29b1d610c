/*
 * Shows the user's feedback history as a swipe-refresh list, newest first. Each refresh starts a
 * FeedbackLoadTask that fetches the history through ServicesLogic in its background step, sorts it
 * with FeedbackTimeComparator and keeps it in cachedResult. The task's parseResult hands the
 * bean's data list to the base list, and FeedbackItemView binds each FeedbackHistoryBean into a
 * row. onStart sends a screen-view hit, and onResume and onPause together time how long the screen
 * stays visible, then send that as a timing hit.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.library.ui.fragment.ASwipeRefreshListFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.FeedBackHistoryListBeans;
import com.ralsadex.usercare.business.services.bean.FeedbackHistoryBean;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReportHistoryTabFragment_v2
        extends ASwipeRefreshListFragment<FeedbackHistoryBean, FeedBackHistoryListBeans> {
    /**
     * Assigned on the task's background path in loadFeedbacks; it holds whatever the last fetch
     * returned, including null.
     */
    private FeedBackHistoryListBeans cachedResult;
    /**
     * Set by onResume and read by onPause, so the stay time is only meaningful when onPause
     * follows an onResume.
     */
    long lastResumeTime;

    public static ReportHistoryTabFragment_v2 newInstance() {
        return new ReportHistoryTabFragment_v2();
    }

    /**
     * Left empty because the list needs no setup beyond what the base fragment does.
     */
    @Override
    protected void initRefreshList(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker can be null, so each hit is sent only when it exists.
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder
                            .createAppView()
                            .set("&cd", "反馈记录界面")
                            .build()
            );
        }
    }

    @Override
    protected ABaseAdapter.AbstractItemView<FeedbackHistoryBean> newItemView() {
        return new FeedbackItemView();
    }

    /**
     * The mode argument is ignored: each request builds a new task whose constructor always passes
     * the reset mode.
     */
    @Override
    protected void requestData(com.ralsadex.library.ui.fragment.ARefreshFragment.RefreshMode mode) {
        new FeedbackLoadTask().execute();
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        long resumeTime = System.currentTimeMillis();
        // Milliseconds between the last resume and this pause, e.g. resumed at 10000 and paused at
        // 25500 gives 15500.
        long stayTime = resumeTime - lastResumeTime;

        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder
                            .createTiming("浏览时间",// Timing category
                                    stayTime,       //Timing interval in milliseconds
                                    "反馈记录浏览时长",// Timing name
                                    null)         // Timing label
                            .build()
            );
        }
    }

    /**
     * The row holder is raw-typed, so bindingData casts the Serializable item to
     * FeedbackHistoryBean. The annotated fields are filled from the item layout's view ids.
     */
    class FeedbackItemView extends ABaseAdapter.AbstractItemView {
        @ViewInject(id = R.id.feedback_type_iv)
        ImageView typeIcon;
        @ViewInject(id = R.id.feedback_topic_tv)
        TextView topicView;
        @ViewInject(id = R.id.feedback_date_tv)
        TextView dateView;
        @ViewInject(id = R.id.feedback_content_tv)
        TextView contentView;

        @Override
        public int inflateViewId() {
            return R.layout.item_feedback_report;
        }

        @Override
        public void bindingData(View convertView, Serializable data) {
            bindFeedback(convertView, (FeedbackHistoryBean) data);
        }

        /**
         * Type 1 shows the suggestion icon and type 2 the problem icon. Any other type value
         * leaves the ImageView untouched.
         */
        public void bindFeedback(View convertView, final FeedbackHistoryBean data) {
            final FeedbackHistoryBean currentFeedBean = data;
            long createTime = currentFeedBean.getCreateDate();
            // icon
            if (currentFeedBean.getType() == 1) {
                typeIcon.setImageResource(R.drawable.ic_suggestion);
            } else if (currentFeedBean.getType() == 2) {
                typeIcon.setImageResource(R.drawable.ic_problem);
            }

            // date
            String date = DateFormat.getDateFormat(getActivity()).format(new Date(createTime));
            dateView.setText(date);

            // topic

            topicView.setText(currentFeedBean.getContent());
            // content

            contentView.setText(currentFeedBean.getDescription());
        }
    }

    /**
     * Background work goes through loadFeedbacks. parseResult then returns the sorted bean's data
     * list, and onSuccess reaches the base handler through deliverResult.
     */
    class FeedbackLoadTask extends ARefreshFragment<FeedbackHistoryBean, FeedBackHistoryListBeans, ListView>.PagingTask<String, Void, FeedBackHistoryListBeans> {

        @Override
        protected FeedBackHistoryListBeans workInBackground(com.ralsadex.library.ui.fragment.ARefreshFragment.RefreshMode mode, String previousPage,
                                                String nextPage, String... params) throws TaskException {
            return loadFeedbacks(mode, previousPage, nextPage, params);
        }

        public FeedbackLoadTask() {
            // The task is named "FeedbackTask" and is fixed to the reset mode.
            super("FeedbackTask", com.ralsadex.library.ui.fragment.ARefreshFragment.RefreshMode.reset);
        }

        @Override
        protected List parseResult(FeedBackHistoryListBeans result) {
            return extractItems(result);
        }

        protected List<FeedbackHistoryBean> extractItems(FeedBackHistoryListBeans result) {
            // Returns the same list instance that loadFeedbacks sorted in place, not a copy.
            return result.data;
        }

        protected FeedBackHistoryListBeans loadFeedbacks(
                com.ralsadex.library.ui.fragment.ARefreshFragment.RefreshMode mode, String previousPage,
                String nextPage, String... params) throws TaskException {
            // Fetches with the service-priority cache mode and stores the result in the shared
            // field before it is checked.
            cachedResult = ServicesLogic.create(ABizLogic.CacheMode.servicePriority).getFeedbackHistory();

            // When the result or its data list is null, the method returns null instead of
            // sorting. Otherwise the list is sorted in place, newest first.
            if (cachedResult != null && cachedResult.data != null) {
                FeedbackTimeComparator timeComparator = new FeedbackTimeComparator();
                Collections.sort(cachedResult.data, timeComparator);
                return cachedResult;
            }

            return null;
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // Shows the exception's message to the user after the base failure handling runs.
            showMessage(exception.getMessage());
        }

        /**
         * Sends the result to deliverResult, which reaches the base success handling.
         */
        @Override
        protected void onSuccess(FeedBackHistoryListBeans result) {
            deliverResult(result);
        }

        protected void deliverResult(FeedBackHistoryListBeans result) {
            super.onSuccess(result);
        }

    }

    /**
     * Raw Comparator: compare casts both arguments, so it only accepts FeedbackHistoryBean items.
     */
    public class FeedbackTimeComparator implements Comparator {

        @Override
        public int compare(Object o, Object o1) {
            return compareCreateDateDesc((FeedbackHistoryBean) o, (FeedbackHistoryBean) o1);
        }

        public int compareCreateDateDesc(FeedbackHistoryBean a, FeedbackHistoryBean b) {
            // Arguments are reversed to give descending order. For a=100 and b=200 the result is
            // positive, so the newer b sorts first. Long.compare avoids the overflow that
            // subtracting two longs could cause.
            return Long.compare(b.getCreateDate(), a.getCreateDate());
        }
    }
}
