package com.ralsadex.library.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.BitmapOwner;
import com.ralsadex.library.support.Inject.InjectUtility;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.ITaskManager;
import com.ralsadex.library.support.task.TaskManager;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's fragments: it inflates {@link #inflateContentView()}, binds the
 * {@code @ViewInject} fields, calls {@link #layoutInit(LayoutInflater, Bundle)}, then
 * {@link #requestData()} once the activity is created. It owns the tasks it starts and registers
 * with its {@link BaseActivity}, so that Back reaches {@link #onBackClick()}.
 */
public abstract class ABaseFragment extends Fragment implements ITaskManager, BitmapOwner {

    /**
     * The states of a fragment's loading task.
     */
    public enum ABaseTaskState {
        prepare, success, falid, finished, canceled
    }

    protected EasyTracker fEasyTracker;

    private final TaskManager taskManager = new TaskManager();
    private final Set<String> taskIdsRun = new HashSet<String>();
    private ViewGroup rootView;
    private ProgressDialog progressDialog;

    protected abstract int inflateContentView();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) activity;
            base.addFragment(getClass().getName(), this);
            fEasyTracker = base.mEasyTracker;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(inflateContentView(), container, false);
        InjectUtility.initInjectedView(this, rootView);
        layoutInit(inflater, savedInstanceState);
        return rootView;
    }

    /**
     * Sets up the views after the layout is inflated and bound.
     */
    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    /**
     * Loads the fragment's data; called when the activity is created, and by a reload view.
     */
    public void requestData() {
    }

    /**
     * A click on a reload view: loads the data again.
     */
    public void onViewClicked(View view) {
        requestData();
    }

    /**
     * A hook for the fragment's click listeners.
     */
    public void setOnClickListener(View view) {
    }

    /**
     * @return true when the fragment handled Back
     */
    public boolean onBackClick() {
        return false;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void showMessage(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(CharSequence message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(CharSequence title, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        progressDialog = ProgressDialog.show(getActivity(), title, message, indeterminate, cancelable, cancelListener);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @return auto the first time a task id runs, servicePriority after that
     */
    protected ABizLogic.CacheMode getTaskCacheMode(WorkTask task) {
        return taskIdsRun.add(task.getTaskId()) ? ABizLogic.CacheMode.auto : ABizLogic.CacheMode.servicePriority;
    }

    /**
     * A change of the loading task's state, for subclasses that show it.
     */
    protected void taskStateChanged(ABaseTaskState state, Serializable tag) {
    }

    @Override
    public boolean canDisplay() {
        return getActivity() != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeAllTask(true);
        BitmapLoader.getInstance().cancelPotentialTask(this);
        dismissProgressDialog();
    }

    @Override
    public void addTask(WorkTask task) {
        taskManager.addTask(task);
    }

    @Override
    public void removeTask(String taskTag, boolean cancelIfRunning) {
        taskManager.removeTask(taskTag, cancelIfRunning);
    }

    @Override
    public void removeAllTask(boolean cancelIfRunning) {
        taskManager.removeAllTask(cancelIfRunning);
    }

    @Override
    public int getTaskCount(String taskTag) {
        return taskManager.getTaskCount(taskTag);
    }
}
