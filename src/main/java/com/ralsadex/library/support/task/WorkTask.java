package com.ralsadex.library.support.task;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.framework.log.NLog;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task whose work runs off the main thread. {@link #onPrepare()} runs on the calling thread
 * before the work; {@link #onSuccess(Object)} or {@link #onFailure(TaskException)} (or
 * {@link #onCancelled()}) and then {@link #onFinished()} run on the main thread after it. A task
 * built with an {@link ITaskManager} is registered with it before onPrepare, and counts there until
 * it has finished.
 */
public abstract class WorkTask<Params, Progress, Result> {

    private static final String TAG = "WorkTask";

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private final String taskId;
    private final ITaskManager taskManager;

    private Params[] params;
    private volatile Future<?> future;
    private volatile boolean cancelled;
    private volatile boolean finished;

    public WorkTask() {
        this(null, null);
    }

    public WorkTask(String taskId, ITaskManager taskManager) {
        this.taskId = taskId == null ? getClass().getName() : taskId;
        this.taskManager = taskManager;
    }

    public abstract Result workInBackground(Params... params) throws TaskException;

    protected void onPrepare() {
    }

    protected void onSuccess(Result result) {
    }

    protected void onFailure(TaskException exception) {
    }

    protected void onFinished() {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final WorkTask<Params, Progress, Result> execute(Params... params) {
        return executeOn(POOL, params);
    }

    /**
     * Runs the work after the tasks queued before it on the serial executor.
     */
    @SafeVarargs
    public final WorkTask<Params, Progress, Result> executeOnSerialExecutor(Params... params) {
        return executeOn(SERIAL, params);
    }

    /**
     * An empty call ({@code execute()}) hands the work null parameters, as the raw callers' casts expect.
     */
    private WorkTask<Params, Progress, Result> executeOn(ExecutorService executor, final Params[] params) {
        this.params = params == null || params.length == 0 ? null : params;
        if (taskManager != null) {
            taskManager.addTask(this);
        }
        onPrepare();
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                runWork();
            }
        });
        return this;
    }

    private void runWork() {
        Result result = null;
        TaskException failure = null;
        try {
            if (!cancelled) {
                result = workInBackground(params);
            }
        } catch (TaskException e) {
            failure = e;
        } catch (Exception e) {
            NLog.e(TAG, e);
            failure = new TaskException(TaskException.TaskError.resultIllegal.toString(), String.valueOf(e));
        }
        final Result r = result;
        final TaskException f = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    deliver(r, f);
                }
            }
        });
    }

    private void deliver(Result result, TaskException failure) {
        try {
            if (cancelled) {
                onCancelled();
            } else if (failure != null) {
                onFailure(failure);
            } else {
                onSuccess(result);
            }
        } finally {
            finished = true;
            onFinished();
        }
    }

    /**
     * Cancels the task: its work is interrupted if asked, and onCancelled replaces the result.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(mayInterruptIfRunning);
            if (f.isCancelled()) {
                // the work never ran, so no result will come: end the task here
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished) {
                            deliver(null, null);
                        }
                    }
                });
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public Params[] getParams() {
        return params;
    }

    public String getTaskId() {
        return taskId;
    }
}
