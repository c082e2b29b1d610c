/*
 * Lists the feedback records in the local UserCareDB whose com_m_common_key column is "outbox",
 * newest first, in a swipe-refresh list. Each requestData call starts a LoadHistoryTask in reset
 * mode, whose background step queries the database and sorts the rows by mTime with
 * ReportTimeComparator. The base paging task then takes the list through parseResult and
 * onSuccess. ReportItemView fills each row from a FeedBackBean and picks the icon and topic by its
 * type. A screen view and the time on screen go to fEasyTracker when it is set.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.DateFormatUtil;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.library.ui.fragment.ASwipeRefreshListFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.business.services.bean.FeedBackListBeans;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ReportHistoryTabFragment extends ASwipeRefreshListFragment<FeedBackBean, FeedBackListBeans> {

    /**
     * Replaced by a fresh object at the start of each background load, so it holds only the latest
     * query result.
     */
    private FeedBackListBeans historyBeans;
    long resumeTimeMillis;


    @Override
    protected void initRefreshList(Bundle savedInstanceState) {
    }

    public static ReportHistoryTabFragment newInstance() {
        return new ReportHistoryTabFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createAppView()
                    .set("&cd", "反馈记录界面")
                    .build()
            );
        }
    }

    @Override
    protected ABaseAdapter.AbstractItemView<FeedBackBean> newItemView() {
        return new ReportItemView();
    }

    @Override
    protected void requestData(RefreshMode mode) {
        // The mode argument is not used: every refresh starts a new task that reloads the whole
        // list in reset mode.
        new LoadHistoryTask().execute(new String[0]);
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Time since the last onResume; resuming at 4000 and pausing at 7000 reports 3000 ms.
        long stayTime = System.currentTimeMillis() - resumeTimeMillis;
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createTiming("浏览时间", // Timing category (required)
                    stayTime,       // Timing interval in milliseconds (required)
                    "反馈记录浏览时长",  // Timing name
                    null) // Timing label (optional)
                            .build()
            );
        }

        HashMap<String, String> publicEventHashsMap = new HashMap<>();
        publicEventHashsMap.put("visit_feedback_history_duration", "visit_feedback_history_duration");


    }

    /**
     * Sorts newest first, because a larger mTime sorts earlier. With times 100 and 300, comparing
     * the 100 bean to the 300 bean gives a positive result, so the 300 bean comes first. Any element
     * that is not a FeedBackBean throws ClassCastException.
     */
    public class ReportTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((FeedBackBean)lhs, (FeedBackBean)rhs);
        }

        /**
         * Compares the values directly instead of subtracting them, so times that lie far apart
         * cannot overflow into a wrong sign.
         */
        public int compareByTime(FeedBackBean a, FeedBackBean b) {
            return b.getmTime() < a.getmTime() ? -1 : (b.getmTime() > a.getmTime() ? 1 : 0);
        }
    }

    class ReportItemView extends ABaseAdapter.AbstractItemView<FeedBackBean> {

        @ViewInject(id = R.id.feedback_type_iv)
        ImageView typeIcon;

        @ViewInject(id = R.id.feedback_topic_tv)
        TextView topicView;

        @ViewInject(id = R.id.feedback_date_tv)
        TextView dateView;

        @ViewInject(id = R.id.feedback_content_tv)
        TextView contentView;

        public ReportItemView() {
        }

        @Override
        public int inflateViewId() {
            return R.layout.item_feedback_report;
        }

        @Override
        public void bindingData(View convertView, FeedBackBean data) {
            FeedBackBean currentFeedBean = data;

            // Type 1 rows show the issue type as the topic with the problem icon, and type 2 rows
            // show the topic with the suggestion icon; for any other type nothing is set, so the
            // views keep whatever they showed before.
            if (currentFeedBean.getmType() == 1) {
                typeIcon.setImageResource(R.drawable.ic_problem);
                topicView.setText(currentFeedBean.getmIssueType());
                // Both types show the reply date in yyyy-MM-dd form.
                dateView.setText(DateFormatUtil.formatDate(getActivity(), currentFeedBean.getmReplyDate(), "yyyy-MM-dd"));
                contentView.setText(currentFeedBean.getmContent());

            } else if (currentFeedBean.getmType() == 2) {
                typeIcon.setImageResource(R.drawable.ic_suggestion);
                topicView.setText(currentFeedBean.getmTopic());
                dateView.setText(DateFormatUtil.formatDate(getActivity(), currentFeedBean.getmReplyDate(), "yyyy-MM-dd"));
                contentView.setText(currentFeedBean.getmContent());
            }

        }
    }

    class LoadHistoryTask extends ARefreshFragment<FeedBackBean, FeedBackListBeans, ListView>.PagingTask<String, Void, FeedBackListBeans> {

        public LoadHistoryTask() {
            // Always runs in RefreshMode.reset, whatever mode requestData received.
            super("FeedbackTask", RefreshMode.reset);
        }

        @Override
        protected List<FeedBackBean> parseResult(FeedBackListBeans result) {
            // Hands the base paging task the same list that workInBackground sorted.
            return result.data;
        }

        @Override
        protected FeedBackListBeans workInBackground(RefreshMode mode, String previousPage,
                                           String nextPage, String... params)
                throws TaskException {

            historyBeans = new FeedBackListBeans();

            // Builds the selection " com_m_common_key = ? " and binds its value from feedBackArgs,
            // so the query matches rows whose key column equals "outbox".
            String feedBackCondition = String.format( " %s = ? ",
                    "com_m_common_key");
            String [] feedBackArgs = {
                    "outbox"
            };

            List<FeedBackBean> all = UserCareDB.getDB().selectAll(FeedBackBean.class,
                    feedBackCondition, feedBackArgs);

            // With no matching rows this returns null, not an empty FeedBackListBeans.
            if (all == null || all.isEmpty()) {
                return null;
            }
            historyBeans.data = all;

            ReportTimeComparator aTimeComparator = new ReportTimeComparator();
            // Sorts the list in place on the background thread before it is returned, so the rows
            // arrive newest first.
            Collections.sort(historyBeans.data, aTimeComparator);

            return historyBeans;
        }

        @Override
        protected void onSuccess(FeedBackListBeans result) {
            // onSuccess only forwards to notifySuccess, which runs the base PagingTask success
            // handling with the result.
            notifySuccess(result);
        }

        protected void notifySuccess(FeedBackListBeans result) {
            super.onSuccess(result);
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // After the base failure handling, the exception message is shown through showMessage.
            showMessage(exception.getMessage());
        }
    }
}
