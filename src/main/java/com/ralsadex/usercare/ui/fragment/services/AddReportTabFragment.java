/*
 * Lets the user compose a feedback report as a suggestion, a bug or a general question, attach up
 * to eight pictures, and submit it. A single FeedBackBean held in `feedback` is the shared state.
 * Text watchers copy edits into it, switchFeedBackSheet sets its type, and setPictures writes
 * picture paths into its eight image fields by reflection, which getPicPaths reads back. On layout
 * the bean is restored from saved state or a stored draft row and pushed into the views. Sending
 * runs sendFeedback, then field checks, then EmailValidateTask, then doSend, then one WorkTask
 * subclass, which uploads and on success stores the bean under "outbox" and clears the form.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.component.bitmaploader.downloader.ContentProviderDownloader;
import com.ralsadex.library.component.bitmaploader.downloader.SdcardDownloader;
import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.library.ui.fragment.picturepick.PicturePickFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.BaseBean;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.services.ServicesLogic;
import com.ralsadex.usercare.business.services.bean.FeedBackBean;
import com.ralsadex.usercare.service.job.BackgroundJobService;
import com.ralsadex.usercare.ui.activity.picture.PicsActivity;
import com.ralsadex.usercare.ui.fragment.services.adapter.ImagePreviewAdapter;
import com.ralsadex.usercare.ui.widget.DropDownPopWindow;
import com.ralsadex.usercare.ui.widget.NoScrollGridView;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.FileCleaner;
import com.ralsadex.usercare.util.LoginPrefs;
import com.ralsadex.usercare.util.PhoneUtils;
import com.ralsadex.usercare.util.SystemPropertyReader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Fragment hosted by FragmentContainerActivity through launch; it owns one FeedBackBean and keeps
 * it in step with the form views, the picture grid and the local draft and outbox rows.
 */
public class AddReportTabFragment extends ABaseFragment {

    // names of the FeedBackBean fields that hold picture paths, accessed via reflection
    static final String[] imgUrlFieldNames = { "mImgUrl1", "mImgUrl2", "mImgUrl3", "mImgUrl4", "mImgUrl5", "mImgUrl6", "mImgUrl7",
            "mImgUrl8" };
    /**
     * Static; restoreFeedback replaces it with a new eight-element array each time it runs.
     */
    static String[] imagePathSlots;
    /**
     * All three sheet buttons share switchFeedBackSheet as their click handler, which tells them
     * apart by comparing the clicked view with these fields.
     */
    @ViewInject(click = "switchFeedBackSheet", id = R.id.btnSuggesstion)
    View btnSuggestion;
    @ViewInject(click = "switchFeedBackSheet", id = R.id.btnBUG)
    View btnBug;
    @ViewInject(click = "switchFeedBackSheet", id = R.id.ll_general_question)
    View llGeneralQuestion;
    @ViewInject(id = R.id.issue_type_tv)
    TextView issueTypeTv;
    @ViewInject(id = R.id.descrip_content_et)
    EditText descripContentEt;
    @ViewInject(id = R.id.suggest_spec_ll)
    LinearLayout suggestSpecLl;
    @ViewInject(click = "showFeedbackTypeDlg", id = R.id.issue_type_ll)
    LinearLayout issueTypeLl;
    @ViewInject(id = R.id.topic_et)
    EditText topicEt;
    @ViewInject(id = R.id.email_et)
    EditText emailEt;
    @ViewInject(id = R.id.add_screenshot_tip_tv)
    TextView addScreenshotTipTv;
    @ViewInject(id = R.id.layout_group)
    LinearLayout layoutGroup;
    /**
     * Filled from R.array.issue_type_groups by loadIssueTypes; the bean's issue type position is
     * an index into this array, with -1 meaning no category chosen.
     */
    String[] issueTypeGroups;
    String issueType;
    /**
     * Grid position of the last click that passed the one-second debounce, recorded before the
     * picker or viewer is launched.
     */
    public int clickedPosition;
    /**
     * Rebuilt by initPropertyValues on every sheet switch: alpha and scaleX each run 1 to 0 for
     * the out holders and 0 to 1 for the in holders.
     */
    PropertyValuesHolder alphaOut;
    PropertyValuesHolder alphaIn;
    PropertyValuesHolder scaleOut;
    PropertyValuesHolder scaleIn;
    /**
     * Set in onResume; onPause subtracts it from the current time to get the milliseconds spent on
     * screen.
     */
    long resumeTime;
    /**
     * Time of the last accepted grid click, used to drop clicks that follow within 1000 ms.
     */
    long lastItemClickTime;
    @ViewInject(id = R.id.noScrollgridview)
    private NoScrollGridView noScrollGridView;
    private FeedBackBean feedback;
    /**
     * Read from the "FeedbackType" argument in layoutInit; it stays 0 when the fragment has no
     * arguments.
     */
    private int feedbackType;
    /**
     * The same list object is handed to imageAdapter, and setPictures clears and refills it in
     * place, so the adapter and this field always see the same entries.
     */
    private List<String> paths;
    private ImagePreviewAdapter imageAdapter;
    private int screenWidth;

    /**
     * Stores the type under "FeedbackType", the key layoutInit reads back from the fragment
     * arguments.
     */
    public static synchronized void launch(Activity from, int type) {
        FragmentContainerActivity.launch(from, AddReportTabFragment.class, new FragmentArgs().add("FeedbackType", type));
    }

    /**
     * Reacts only to the issue type row and does nothing if the categories are not loaded or the
     * array is empty. The dropdown title shows the current selection, or the category prompt when
     * the text view is empty. A pick writes the name to the text view and to issueType, and writes
     * both the index and the name into the bean.
     */
    void showFeedbackTypeDlg(View v) {
        if (v == issueTypeLl) {
            if (issueTypeGroups == null || issueTypeGroups.length == 0) {
                return;
            }
            this.hideSoftInput();
            DropDownPopWindow dlpw1 = new DropDownPopWindow(getActivity(), v);
            dlpw1.setTitle(TextUtils.isEmpty(this.issueTypeTv.getText().toString()) ? SystemUtility
                    .getString(R.string.feedback_problem_category) : this.issueTypeTv.getText().toString());
            dlpw1.setItems(issueTypeGroups, true, new DropDownPopWindow.OnPositionSelectListener() {
                @Override
                public void onPositionSelected(int position) {
                    issueTypeTv.setText(issueTypeGroups[position]);
                    issueType = issueTypeGroups[position];
                    feedback.setIssueTypePosition(position);
                    feedback.setmIssueType(issueTypeGroups[position]);
                }
            });
            dlpw1.showAsDropDown(v);
        }
    }

    String[] loadIssueTypes() {
        issueTypeGroups = getResources().getStringArray(R.array.issue_type_groups);
        return issueTypeGroups;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // setPictures rewrites the bean's slots with getPicPaths' filtered list, so pictures whose
        // files are gone drop out and the rest shift down: slots ["a", "b"] with "a" deleted
        // become ["b", null, ...].
        setPictures(getPicPaths(feedback));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker can be null, so both analytics hits are guarded.
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createAppView().set("&cd", "添加反馈界面").build());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Elapsed time since the last onResume, sent as a timing hit in milliseconds.
        long stayTime = System.currentTimeMillis() - resumeTime;
        if (fEasyTracker != null) {
            fEasyTracker.send(MapBuilder.createTiming("浏览时间", stayTime, "添加反馈使用时长", null).build());
        }
        HashMap<String, String> map_info = new HashMap<String, String>();
        map_info.put("visit_feedback_addreport_duration", "visit_feedback_addreport_duration");
    }

    public static AddReportTabFragment newInstance() {
        return new AddReportTabFragment();
    }

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_publish_feedback;
    }

    public void hideSoftInput() {
        // Hides the keyboard using the activity window's decor view token, so it works whichever
        // field has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setDisplayShowHomeEnabled(false);
        activity.getMDActionBar().setTitle(R.string.main_feedback);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments are present they must carry FeedbackType, because a missing key
            // yields null, which cannot unbox to int.
            feedbackType = (Integer) bundle.getSerializable("FeedbackType");
        }
        setHasOptionsMenu(true);
        initContent(savedInstanceSate);
        initImageGrid();
        restoreFeedback(savedInstanceSate);
    }

    private void initPropertyValues() {
        alphaOut = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        alphaIn = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        scaleOut = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        scaleIn = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
    }

    /**
     * Picks the bean source: on a fresh start, the first stored row whose common key is "draft";
     * on recreation, the bundle written by onSaveInstanceState; otherwise a new bean. It then
     * selects the sheet and fills the topic, description, category and email views from the bean.
     * switchFeedBackSheet also writes the bean's type, so any stored type other than 1, 2 or 3
     * ends up as 2.
     */
    private void restoreFeedback(Bundle savedInstanceSate) {
        if (savedInstanceSate == null) {
            String oSelection = String.format(" %s = ? ", "com_m_common_key");
            String[] args = { "draft" };
            List<FeedBackBean> rets = UserCareDB.getDB().selectAll(FeedBackBean.class, oSelection, args);
            if (rets != null && rets.size() != 0) {
                feedback = rets.get(0);
            }
        } else {
            feedback = (FeedBackBean) savedInstanceSate.getSerializable("mFeedback");
        }
        if (feedback == null) {
            feedback = new FeedBackBean();
        }
        imagePathSlots = new String[8];
        // 1048577: launched for a general question
        if ((1048577 == feedbackType || 3 == feedback.getmType())) {
            switchFeedBackSheet(llGeneralQuestion);
            if (!TextUtils.isEmpty(feedback.getmTopic())) {
                topicEt.setText(feedback.getmTopic().trim());
            } else {
                topicEt.setHint(SystemUtility.getString(R.string.feedback_subject_hint));
            }
            // Moves the cursor to the end of the restored text; on an empty field this is position
            // 0.
            topicEt.setSelection(topicEt.getText().toString().length());
        } else if (1 == feedback.getmType()) {
            switchFeedBackSheet(btnBug);
            if (feedback.getIssueTypePosition() == -1) {
                issueTypeTv.setText(SystemUtility.getString(R.string.feedback_problem_category));

            } else {
                // Indexes issueTypeGroups by the stored position, which relies on loadIssueTypes
                // having run in initContent.
                issueTypeTv.setText(issueTypeGroups[feedback.getIssueTypePosition()]);
            }
        } else if (2 == feedback.getmType()) {
            switchFeedBackSheet(btnSuggestion);
            if (!TextUtils.isEmpty(feedback.getmTopic())) {
                topicEt.setText(feedback.getmTopic().trim());
            } else {
                topicEt.setHint(SystemUtility.getString(R.string.feedback_subject_hint));
            }
            topicEt.setSelection(topicEt.getText().toString().length());
        } else {
            switchFeedBackSheet(btnSuggestion);
        }
        String[] imgArr = getPicPaths(feedback);
        // Only pictures that pass getPicPaths' existence filter are shown; if none survive, the
        // grid keeps the empty list from initImageGrid.
        if (imgArr.length > 0) {
            setPictures(imgArr);
        }
        if (!TextUtils.isEmpty(feedback.getmContent())) {
            descripContentEt.setText(feedback.getmContent().trim());
        } else {
            descripContentEt.setHint(SystemUtility.getString(R.string.feedback_description_hint));
        }
        descripContentEt.setSelection(descripContentEt.getText().toString().length());

        if (feedback.getIssueTypePosition() == -1) {
            issueTypeTv.setText(SystemUtility.getString(R.string.feedback_problem_category));
        } else {
            issueTypeTv.setText(issueTypeGroups[feedback.getIssueTypePosition()]);
        }

        // Email source priority: the bean's own value, then the logged-in account's email, which
        // is also copied into the bean, then only a hint.
        if (!TextUtils.isEmpty(feedback.getmEmail())) {
            emailEt.setText(feedback.getmEmail().trim());
        } else if (!TextUtils.isEmpty(LoginPrefs.getEmail())) {
            emailEt.setText(LoginPrefs.getEmail().trim());
            feedback.setmEmail(emailEt.getText().toString());
        } else {
            emailEt.setHint(SystemUtility.getString(R.string.feedback_add_email_tip));
        }
        emailEt.setSelection(emailEt.getText().toString().length());
    }

    @SuppressLint("SimpleDateFormat")
    void sendFeedback() {
        if (feedback.getmType() == 0) {
            return;
        }

        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            JobScheduler jobScheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName cn = new ComponentName(getActivity(), BackgroundJobService.class);
            // The job ID is fixed, and JobScheduler replaces a pending job that has the same ID,
            // so repeated offline sends leave one scheduled job; it waits at least 500 ms, needs
            // any network and is persisted.
            JobInfo jobInfo = new JobInfo.Builder(1477558838, cn).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true)
                    .setMinimumLatency(500).build();
            jobScheduler.schedule(jobInfo);
            showMessage(R.string.feedback_send_no_network_toast);
        } else {
            if (feedback.getmType() == 2 || feedback.getmType() == 3) {
                if (TextUtils.isEmpty(feedback.getmTopic())) {
                    showMessage(R.string.no_topic);
                    return;
                }
                if (TextUtils.isEmpty(feedback.getmContent())) {
                    showMessage(R.string.no_suggest_description);
                    return;
                }
            } else if (feedback.getmType() == 1) {
                if (this.feedback.getIssueTypePosition() == -1) {
                    showMessage(R.string.no_issue);
                    return;
                }
                if (TextUtils.isEmpty(feedback.getmContent())) {
                    showMessage(R.string.no_issue_description);
                    return;
                }
            }

            if (TextUtils.isEmpty(feedback.getmEmail())) {
                showMessage(R.string.no_email);
            } else {
                new EmailValidateTask(AddReportTabFragment.this).execute(feedback.getmEmail());
            }

        }

    }

    /**
     * Holds the fragment only weakly, so a pending check does not keep it alive; if it has been
     * collected, both callbacks skip their UI work. The progress dialog opened in onPreExecute is
     * closed in onPostExecute before the result is acted on.
     */
    private static class EmailValidateTask extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<AddReportTabFragment> fragmentRef;

        public EmailValidateTask(AddReportTabFragment fragment) {
            this.fragmentRef = new WeakReference<AddReportTabFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AddReportTabFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showProgressDialog(null, null, true, false, null);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the bean's email passed in by sendFeedback.
            return PhoneUtils.isValidEmail(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean isEmailValid) {
            AddReportTabFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.dismissProgressDialog();
                if (isEmailValid) {
                    fragment.doSend();
                } else {
                    fragment.showMessage(R.string.feedback_send_email_invalid_toast);
                }
            }
        }
    }

    /**
     * Stamps the send time and a yyyy-MM-dd date taken from the same millisecond value. It then
     * tags the origin: the LA region check wins, then a "ro.oem.tag" system property equal to
     * "china", and anything else, including the "unknown" default, gives "common". Finally it
     * starts the submit task matching the type; other types start nothing.
     */
    private void doSend() {
        long timeMillils = System.currentTimeMillis();
        // SimpleDateFormat formats in the device's default time zone, so the date can differ from
        // UTC near midnight.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillils));
        feedback.setmTime(timeMillils);
        feedback.setmReplyDate(date);
        if (DeviceUtils.isLaRegion()) {
            feedback.setmSpecFrom("la");
        } else if ("china".equals(SystemPropertyReader.getSystemPropertyOrDefault("ro.oem.tag", "unknown"))) {
            feedback.setmSpecFrom("bbcn");
            Log.i("AddReportTabFragment", "china");
        } else {
            feedback.setmSpecFrom("common");
            Log.i("AddReportTabFragment", "common");
        }
        if (feedback.getmType() == 1) {
            new ProblemSubmitTask().execute(new Void[0]);
        } else if (feedback.getmType() == 2) {
            new SuggestionSubmitTask().execute(new Void[0]);
        } else if (feedback.getmType() == 3) {
            new GeneralQuestionSubmitTask().execute(new Void[0]);
        }
    }

    /**
     * Inner class, so it reads the enclosing fragment's bean and views directly. onPrepare shows a
     * sending dialog and onFinished dismisses it; a failure shows the exception's message.
     */
    class ProblemSubmitTask extends WorkTask {
        @Override
        protected void onSuccess(Object o) {
            handleResult((BaseBean) o);
        }

        @Override
        public Object workInBackground(Object[] params) throws TaskException {

            // The WorkTask params array is passed through unchanged; submitInBackground does not
            // use it.
            return submitInBackground((Void[]) params);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            ViewUtils.createNormalProgressDialog(getActivity(), SystemUtility.getString(R.string.feedback_sending),
                    true).show();
        }

        /**
         * Maps each surviving picture path through FileCleaner.getRealPath to a File in slot
         * order. With no pictures it passes null instead of an empty array.
         */
        public BaseBean submitInBackground(Void... params) throws TaskException {
            String[] pathArr = getPicPaths(feedback);
            File[] fileArr = null;
            if (pathArr.length > 0) {
                fileArr = new File[pathArr.length];
                for (int i = 0; i < fileArr.length; i++) {
                    String realPath = FileCleaner.getRealPath(pathArr[i]);
                    File file = new File(realPath);
                    fileArr[i] = file;
                }
            }
            return ServicesLogic.create(getTaskCacheMode(this)).submitProblem(feedback, fileArr);
        }

        @Override
        protected void onFailure(TaskException ex) {
            super.onFailure(ex);
            showMessage(ex.getMessage());
        }

        /**
         * A code of 0 is success. The bean gets a fresh random UUID before it is inserted under
         * "outbox", so each sent report becomes its own row. The description, category and
         * pictures are then cleared, while the email and the topic field keep their values in this
         * task.
         */
        protected void handleResult(BaseBean value) {
            // The overridden onSuccess routes here, so the WorkTask base success handling is
            // invoked from this method instead.
            super.onSuccess(value);
            if (value != null && value.getCode() == 0) {
                showMessage(R.string.feedback_send_success_toast);
                feedback.setId(UUID.randomUUID().toString());
                UserCareDB.getDB().insert(new Extra(null, "outbox"), feedback);

                // setText("") also fires the description watcher, which copies the empty text into
                // the bean.
                descripContentEt.setText("");
                issueTypeTv.setText(SystemUtility.getString(R.string.feedback_problem_category));
                feedback.setmIssueType("");
                feedback.setIssueTypePosition(-1);
                feedback.setmContent("");
                // Null clears all eight picture slots and the grid.
                setPictures((String[]) null);
            } else {
                showMessage(R.string.feedback_sending_failure);
            }
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            ViewUtils.dismissNormalProgressDialog();
        }
    }

    /**
     * Same flow as ProblemSubmitTask but uploads through submitSuggestion, and on success it also
     * empties the topic field, which the topic watcher copies into the bean.
     */
    class SuggestionSubmitTask extends WorkTask {

        @Override
        protected void onSuccess(Object o) {
            handleResult((BaseBean) o);
        }

        @Override
        public Object workInBackground(Object[] params) throws TaskException {
            return submitInBackground((Void[]) params);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            ViewUtils.createNormalProgressDialog(getActivity(), SystemUtility.getString(R.string.feedback_sending),
                    true).show();
        }

        /**
         * Builds the attachment array exactly as ProblemSubmitTask does, with null when no picture
         * survives the filter.
         */
        public BaseBean submitInBackground(Void... params) throws TaskException {
            String[] pathArr = getPicPaths(feedback);
            File[] fileArr = null;
            if (pathArr.length > 0) {
                fileArr = new File[pathArr.length];
                for (int i = 0; i < fileArr.length; i++) {
                    String realPath = FileCleaner.getRealPath(pathArr[i]);
                    File file = new File(realPath);
                    fileArr[i] = file;
                }
            }
            return ServicesLogic.create(getTaskCacheMode(this)).submitSuggestion(feedback, fileArr);
        }

        @Override
        protected void onFailure(TaskException ex) {
            super.onFailure(ex);
            showMessage(ex.getMessage());
        }

        /**
         * A code of 0 is success. The bean gets a fresh UUID and is inserted under "outbox", then
         * the description, topic, category and pictures are reset while the email stays.
         */
        protected void handleResult(BaseBean value) {
            super.onSuccess(value);
            if (value != null && value.getCode() == 0) {
                showMessage(R.string.feedback_send_success_toast);
                feedback.setId(UUID.randomUUID().toString());
                UserCareDB.getDB().insert(new Extra(null, "outbox"), feedback);
                descripContentEt.setText("");
                topicEt.setText("");
                feedback.setmIssueType("");
                feedback.setIssueTypePosition(-1);
                setPictures((String[]) null);
                feedback.setmContent("");
                issueTypeTv.setText(SystemUtility.getString(R.string.feedback_problem_category));
            } else {
                showMessage(R.string.feedback_sending_failure);
            }
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            ViewUtils.dismissNormalProgressDialog();
        }

    }

    /**
     * Same flow as SuggestionSubmitTask but uploads through submitGeneralQuestion, clearing the
     * same fields on success.
     */
    class GeneralQuestionSubmitTask extends WorkTask {

        @Override
        protected void onSuccess(Object o) {
            handleResult((BaseBean) o);
        }

        @Override
        public Object workInBackground(Object[] params) throws TaskException {
            return submitInBackground((Void[]) params);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            ViewUtils.createNormalProgressDialog(getActivity(), SystemUtility.getString(R.string.feedback_sending),
                    true).show();
        }

        /**
         * Attachments are built from the bean's slots in order, with null when no picture survives
         * getPicPaths' filter.
         */
        public BaseBean submitInBackground(Void... params) throws TaskException {
            String[] pathArr = getPicPaths(feedback);
            File[] fileArr = null;
            if (pathArr.length > 0) {
                fileArr = new File[pathArr.length];
                for (int i = 0; i < fileArr.length; i++) {
                    String realPath = FileCleaner.getRealPath(pathArr[i]);
                    File file = new File(realPath);
                    fileArr[i] = file;
                }
            }
            return ServicesLogic.create(getTaskCacheMode(this)).submitGeneralQuestion(feedback, fileArr);
        }

        @Override
        protected void onFailure(TaskException ex) {
            super.onFailure(ex);
            showMessage(ex.getMessage());
        }

        /**
         * Success needs a non-null result with code 0; anything else only shows the failure toast
         * and leaves the form and bean unchanged.
         */
        protected void handleResult(BaseBean value) {
            super.onSuccess(value);
            if (value != null && value.getCode() == 0) {
                showMessage(R.string.feedback_send_success_toast);
                feedback.setId(UUID.randomUUID().toString());
                UserCareDB.getDB().insert(new Extra(null, "outbox"), feedback);
                descripContentEt.setText("");
                topicEt.setText("");
                feedback.setmIssueType("");
                feedback.setIssueTypePosition(-1);
                setPictures((String[]) null);
                feedback.setmContent("");
                issueTypeTv.setText(SystemUtility.getString(R.string.feedback_problem_category));
            } else {
                showMessage(R.string.feedback_sending_failure);
            }
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            ViewUtils.dismissNormalProgressDialog();
        }
    }

    /**
     * A click at a position equal to the picture count opens the picker with a limit of 8 and
     * request code 2000. A click on an existing picture opens PicsActivity at that index with
     * request code 3000. Both results come back through onActivityResult.
     */
    private void initImageGrid() {
        paths = new ArrayList<String>();
        imageAdapter = new ImagePreviewAdapter(getActivity(), screenWidth);
        imageAdapter.setPaths(paths);
        // ColorDrawable(0) is a fully transparent color, so grid cells show no selection
        // highlight.
        noScrollGridView.setSelector(new ColorDrawable(0));
        noScrollGridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
        noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                long start = System.currentTimeMillis();
                // ignore clicks within one second of the last one
                if (start - lastItemClickTime < 1000) {
                    return;
                }
                lastItemClickTime = start;
                clickedPosition = arg2;
                if (arg2 == paths.size()) {
                    PicturePickFragment.launch(AddReportTabFragment.this, 8, getPicPaths(feedback), 2000);

                } else if (arg2 < paths.size()) {
                    PicsActivity.launch(AddReportTabFragment.this, getPicPaths(feedback), true, arg2, 3000);
                }
            }

        });

        // The tip text opens the same picker as the grid's trailing cell, with the current paths
        // and request code 2000.
        addScreenshotTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicturePickFragment.launch(AddReportTabFragment.this, 8, getPicPaths(feedback), 2000);
            }
        });
    }

    /**
     * Must run before restoreFeedback, which reads issueTypeGroups.
     */
    void initContent(Bundle savedInstanceSate) {
        loadIssueTypes();
        bindListeners(savedInstanceSate);
    }

    /**
     * Registers listeners that copy each edit into the bean. They dereference `feedback`, which
     * restoreFeedback assigns before it sets any text that would fire them.
     */
    private void bindListeners(Bundle savedInstanceSate) {
        layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the outer layout hides the keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        topicEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole field on every change, so the bean's topic always mirrors the
                // view.
                feedback.setmTopic(topicEt.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        descripContentEt.addTextChangedListener(new TextWatcher() {
            // Carries the inserted run's position from onTextChanged to afterTextChanged, since
            // only the former receives start and count.
            int changeCount = 0;
            boolean overLimit = false;
            int changeStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only text longer than 1000 characters is flagged; exactly 1000 passes.
                if (s.length() > 1000) {
                    overLimit = true;
                    changeCount = count;
                    changeStart = start;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.print(count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // trim the inserted text so the content stays within 1000 characters
                if (overLimit) {
                    overLimit = false;
                    // Removes the excess from the end of the inserted run. With 990 characters and
                    // a 20-character paste at 990: length 1010, start 990, count 20, excess 10, so
                    // [1000, 1010) is deleted and the cursor lands at 1000. This works when the
                    // excess fits inside the inserted run.
                    int outBoundCount = s.length() - 1000;
                    showMessage(R.string.content_limit_tip);
                    s.delete(changeStart + changeCount - outBoundCount, changeStart + changeCount);
                    int tempSelection = changeStart + changeCount - outBoundCount;
                    // setText fires the watcher again. overLimit was cleared first and the new
                    // length is 1000, so the nested pass only copies the content.
                    descripContentEt.setText(s);
                    descripContentEt.setSelection(tempSelection);
                }
                // Runs on every change, so the bean's content always matches the field after
                // trimming.
                feedback.setmContent(descripContentEt.getText().toString());
            }

        });
        emailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On the Next action it hides the keyboard and returns true, which consumes the
                // action so the default move to the next field does not happen.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        emailEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the bean's email in step with the field, and that value is what
                // sendFeedback validates.
                feedback.setmEmail(emailEt.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    /**
     * Acts as a radio group over the three sheet views. Suggestion and general question show the
     * topic and spec layout and hide the category row; bug does the reverse. The bean's type
     * becomes 2, 1 or 3 in that order. For any other view only the keyboard is hidden and the
     * property holders rebuilt.
     */
    void switchFeedBackSheet(View v) {
        initPropertyValues();
        this.hideSoftInput();
        if (v == btnSuggestion) {
            btnSuggestion.setSelected(true);
            btnBug.setSelected(false);
            llGeneralQuestion.setSelected(false);
            issueTypeTv.setVisibility(View.GONE);
            issueTypeLl.setVisibility(View.GONE);
            topicEt.setVisibility(View.VISIBLE);
            suggestSpecLl.setVisibility(View.VISIBLE);
            feedback.setmType(2);
        } else if (v == btnBug) {
            btnSuggestion.setSelected(false);
            btnBug.setSelected(true);
            llGeneralQuestion.setSelected(false);
            issueTypeTv.setVisibility(View.VISIBLE);
            issueTypeLl.setVisibility(View.VISIBLE);
            topicEt.setVisibility(View.GONE);
            suggestSpecLl.setVisibility(View.GONE);
            feedback.setmType(1);
        } else if (v == llGeneralQuestion) {
            btnSuggestion.setSelected(false);
            btnBug.setSelected(false);
            llGeneralQuestion.setSelected(true);
            issueTypeTv.setVisibility(View.GONE);
            issueTypeLl.setVisibility(View.GONE);
            topicEt.setVisibility(View.VISIBLE);
            suggestSpecLl.setVisibility(View.VISIBLE);
            feedback.setmType(3);
        }
    }

    /**
     * Null means no pictures. The first eight entries go into the bean's image slots in order and
     * any unused slots are set to null; a reflection failure skips only that slot. The paths list
     * is then rebuilt for the grid.
     */
    public void setPictures(String[] pics) {
        if (pics == null) {
            pics = new String[0];
        }
        int i = 0;
        for (; i < imgUrlFieldNames.length; i++) {
            try {
                Field field = feedback.getClass().getDeclaredField(imgUrlFieldNames[i]);
                field.setAccessible(true);
                if (i < pics.length) {
                    field.set(feedback, pics[i]);
                } else {
                    field.set(feedback, null);
                }
            } catch (Exception e) {
            }
        }
        if (paths != null) {
            paths.clear();
        }
        for (i = 0; i < pics.length; i++) {
            ImageConfig config = new ImageConfig();
            config.setLoadfaildBitmapRes(R.drawable.bg_timeline_loading);
            config.setLoadingBitmapRes(R.drawable.bg_timeline_loading);
            config.setMaxWidth(300);
            config.setMaxHeight(300);
            config.setId("thumb");
            String path = pics[i];
            if (path.toString().startsWith("content://")) {
                config.setDownloaderClass(ContentProviderDownloader.class);
            } else {
                path = path.toString().replace("file://", "");
                SystemUtility.scanPhoto(new File(path));
                config.setDownloaderClass(SdcardDownloader.class);
            }
            paths.add(path);
        }
        imageAdapter.setPaths(paths);
        // The add tip stays visible unless exactly eight pictures are shown.
        if (paths == null || paths.size() != 8) {
            addScreenshotTipTv.setVisibility(View.VISIBLE);
        } else {
            addScreenshotTipTv.setVisibility(View.GONE);
        }
        noScrollGridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the picture slots in imgUrlFieldNames order. It keeps only non-empty values that are
     * content URIs or name an existing file (a file:// prefix is ignored for the check), so slots
     * "a", "", "b" with only "a" on disk give ["a"]. Never returns
     * null; with nothing found the array is empty.
     */
    public static String[] getPicPaths(FeedBackBean feedback) {
        List<String> pathList = new ArrayList<String>();
        int i = 0;
        for (; i < imgUrlFieldNames.length; i++) {
            try {
                Field field = feedback.getClass().getDeclaredField(imgUrlFieldNames[i]);
                field.setAccessible(true);
                String value = (String) field.get(feedback);
                if (!TextUtils.isEmpty(value)) {
                    File pic = new File(value.replace("file://", ""));
                    if (value.startsWith("content://") || pic.exists()) {
                        pathList.add(value);
                    }
                }
            } catch (Exception e) {

            }
        }
        String[] pathArr = new String[pathList.size()];
        for (i = 0; i < pathArr.length; i++) {
            pathArr[i] = pathList.get(i);
        }
        return pathArr;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            getActivity().getMenuInflater().inflate(R.menu.send_feedback, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onBackClick() {
        // keep unfinished input as a draft
        if (getPicPaths(feedback).length > 0 || !TextUtils.isEmpty(feedback.getmContent()) || !TextUtils.isEmpty(feedback.getmEmail())
                || !TextUtils.isEmpty(feedback.getmIssueType()) || feedback.getIssueTypePosition() != -1 || !TextUtils.isEmpty(feedback.getmTopic())) {
            // Existing draft rows are deleted before the insert, so restoreFeedback's first-row
            // read returns this bean next time.
            UserCareDB.getDB().deleteAll(new Extra(null, "draft"), FeedBackBean.class);
            UserCareDB.getDB().insert(new Extra(null, "draft"), feedback);
            // Returning true after finishing the activity stops the base back handling from
            // running too.
            getActivity().finish();
            return true;
        }
        return super.onBackClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item triggers validation and sending, and the event still goes to the base
        // handler.
        if (item.getItemId() == R.id.feedback_send) {
            sendFeedback();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the bean here makes restoreFeedback take it from the bundle instead of the stored
        // draft on recreation.
        outState.putSerializable("mFeedback", feedback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                this.setPictures((String[]) null);
            } else if (requestCode == 2000) {
                String[] pics = data.getStringArrayExtra("pics");
                this.setPictures(pics);
            } else if (requestCode == 3000) {
                String[] pics = data.getStringArrayExtra("images");
                this.setPictures(pics);
            }
        }
    }

}
