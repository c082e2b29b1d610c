/*
 * Keeps rows in a lazily made adapter and fills them from PagingTask results, where each task's
 * refresh mode decides whether the new rows replace, follow or go before the current ones. The
 * optional paging object gives page markers to non-reset loads, is renewed on each reset and is
 * fed the first and last new row after every load. Task callbacks pass through taskStateChanged
 * into showState, which switches the loading, failed, empty and content views by task state and by
 * whether the adapter is empty. A cached result that has expired, or that an
 * IRefreshAfterLoadCache fragment wants refreshed, starts one more reset load.
 */
package com.ralsadex.library.ui.fragment;

import android.view.View;

import com.ralsadex.library.support.interfaceclass.IRefreshAfterLoadCache;
import com.ralsadex.library.support.interfaceclass.IResult;
import com.ralsadex.library.support.paging.IPaging;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.usercare.bb.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows rows loaded by {@link PagingTask}s. A task's result replaces the rows
 * (reset), follows them (update) or goes before them (refresh); the loading, failed, empty and
 * content views (ids layoutLoading, layoutLoadFailed, layoutEmpty, layoutEmptyNo and
 * layoutContent, each optional) show the task's state. A result from the cache that has expired is
 * loaded once more.
 *
 * @param <T>  a row's item
 * @param <Ts> the items of one load
 * @param <V>  the view that shows the rows
 */
public abstract class ARefreshFragment<T extends Serializable, Ts extends Serializable, V extends View>
        extends ABaseFragment {

    public enum RefreshMode {
        reset, update, refresh
    }

    private ABaseAdapter<T> adapter;
    private IPaging<T, Ts> paging;
    private boolean contentEmptyNoword;
    /**
     * Set while the extra reset load that follows a cached result runs, so that load's own cached
     * result cannot start yet another.
     */
    private boolean refreshingAfterCache;
    /**
     * Carries a failure into a later finished state, so finished keeps the failed view shown while
     * there are still no rows.
     */
    private boolean loadFailed;

    protected abstract void requestData(RefreshMode mode);

    protected abstract ABaseAdapter.AbstractItemView<T> newItemView();

    public abstract V getRefreshView();

    @Override
    public void requestData() {
        // A plain request, such as the first load or a reload click, always starts from scratch.
        requestData(RefreshMode.reset);
    }

    /**
     * @return the paging of the loads, or null when the rows come in one load
     */
    protected IPaging<T, Ts> configPaging() {
        return null;
    }

    protected IPaging<T, Ts> getPaging() {
        // Made on first use; a reset result swaps it for a new instance, so callers must go
        // through getPaging rather than keep a reference.
        if (paging == null) {
            paging = configPaging();
        }
        return paging;
    }

    public ABaseAdapter<T> getAdapter() {
        if (adapter == null) {
            adapter = new ABaseAdapter<T>() {
                @Override
                protected AbstractItemView<T> newItemView() {
                    // Each row is drawn with the fragment's own newItemView.
                    return ARefreshFragment.this.newItemView();
                }
            };
        }
        return adapter;
    }

    public ArrayList<T> getAdapterItems() {
        return getAdapter().getItems();
    }

    public void setAdapterItems(ArrayList<T> items) {
        getAdapter().setItems(items);
    }

    public void setItems(ArrayList<T> items) {
        setAdapterItems(items);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
        // With a null state, showState hides the loading, failed and empty views, shows the
        // content and clears the remembered failure.
        showState(null);
    }

    /**
     * @param noword true: an empty result shows the view without words (layoutEmptyNo)
     */
    public void setContentEmptyNoword(boolean noword) {
        this.contentEmptyNoword = noword;
    }

    @Override
    protected void taskStateChanged(ABaseTaskState state, Serializable tag) {
        showState(state);
    }

    private void show(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showState(ABaseTaskState state) {
        boolean empty = getAdapter().getCount() == 0;
        // The loading view shows only on prepare while empty, so a reload over existing rows keeps
        // them visible.
        boolean loading = state == ABaseTaskState.prepare && empty;
        // A finished state counts as failed only if the previous call found a failure; success
        // clears the flag, since it is neither falid nor finished. E.g. falid then finished with
        // no rows keeps layoutLoadFailed shown.
        boolean failed = (state == ABaseTaskState.falid
                || (state == ABaseTaskState.finished && loadFailed)) && empty;
        loadFailed = failed;
        // The empty views need a real task state; with a null state they stay hidden.
        boolean showEmpty = !loading && !failed && empty && state != null;
        show(R.id.layoutLoading, loading);
        show(R.id.layoutLoadFailed, failed);
        show(R.id.layoutEmpty, showEmpty && !contentEmptyNoword);
        show(R.id.layoutEmptyNo, showEmpty && contentEmptyNoword);
        // Content shows whenever neither loading nor failure is shown, even while an empty view is
        // visible.
        show(R.id.layoutContent, !loading && !failed);
    }

    /**
     * A task that loads one page of rows.
     */
    public abstract class PagingTask<Params, Progress, Result extends Serializable>
            extends WorkTask<Params, Progress, Result> {

        /**
         * Fixed at construction; the mode decides both which page markers the load receives and
         * how its rows are merged.
         */
        private final RefreshMode mode;

        public PagingTask(String taskId, RefreshMode mode) {
            super(taskId, ARefreshFragment.this);
            this.mode = mode;
        }

        protected abstract List<T> parseResult(Result result);

        protected abstract Result workInBackground(RefreshMode mode, String previousPage, String nextPage,
                                                   Params... params) throws TaskException;

        @Override
        @SafeVarargs
        public final Result workInBackground(Params... params) throws TaskException {
            IPaging<T, Ts> p = getPaging();
            String previous = null;
            String next = null;
            // A reset load gets null markers so it starts at the first page; without paging the
            // markers are always null.
            if (p != null && mode != RefreshMode.reset) {
                previous = p.getPreviousPage();
                next = p.getNextPage();
            }
            return workInBackground(mode, previous, next, params);
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            taskStateChanged(ABaseTaskState.prepare, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onSuccess(Result result) {
            super.onSuccess(result);
            // If the fragment was detached while the task ran, its adapter and views are left
            // alone.
            if (getActivity() == null) {
                return;
            }
            // A null result gives no rows but still clears the list on reset.
            List<T> rows = result == null ? null : parseResult(result);
            ArrayList<T> items = getAdapter().getItems();
            if (mode == RefreshMode.reset) {
                if (getPaging() != null) {
                    // The paging is renewed before this result is recorded, so old page markers
                    // are dropped on reset.
                    paging = getPaging().newInstance();
                }
                items.clear();
            }
            if (rows != null) {
                if (mode == RefreshMode.refresh) {
                    // Refresh puts the new rows first: current rows [c, d] and new rows [a, b]
                    // give [a, b, c, d], while update gives [c, d, a, b].
                    items.addAll(0, rows);
                } else {
                    items.addAll(rows);
                }
            }
            if (getPaging() != null && result != null) {
                // The whole result goes to the paging as Ts, with the first and last parsed rows,
                // or null for each when there are none.
                getPaging().processData((Ts) result, rows == null || rows.isEmpty() ? null : rows.get(0),
                        rows == null || rows.isEmpty() ? null : rows.get(rows.size() - 1));
            }
            getAdapter().notifyDataSetChanged();
            taskStateChanged(ABaseTaskState.success, null);
            // A cached result that is stale (or that the fragment wants refreshed) is loaded once more.
            boolean refresh = result instanceof IResult && ((IResult) result).isCache()
                    && (((IResult) result).expired()
                    || (ARefreshFragment.this instanceof IRefreshAfterLoadCache
                    && ((IRefreshAfterLoadCache) ARefreshFragment.this).refreshAfterLoadCache()));
            // Example: a cached, expired result sets the flag and starts a reset load; if that
            // load is again cached and expired, the flag is already set, so no further load starts
            // and the flag is cleared.
            if (refresh && !refreshingAfterCache) {
                refreshingAfterCache = true;
                requestData(RefreshMode.reset);
            } else {
                refreshingAfterCache = false;
            }
        }

        @Override
        protected void onFailure(TaskException exception) {
            super.onFailure(exception);
            // Failure and finish only report the state; showState decides which views change.
            taskStateChanged(ABaseTaskState.falid, null);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
            taskStateChanged(ABaseTaskState.finished, null);
        }
    }
}
