/*
 * Shows the self-help menu as a swipe-refresh list. requestData starts a LoadMenuTask, which loads
 * the menu in the background through SelfMenuLogic and hands its bean list to the paging base
 * class, configured here with PageIndexPaging. MenuItemView binds each SelfMenuBean to a title and
 * an icon loaded by BitmapLoader. A click listener set up in layoutInit opens
 * TroubleShootingActivity for the row at position 1 and GeneralSkillsActivity for position 2.
 */
package com.ralsadex.usercare.ui.fragment.selfhelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.library.component.bitmaploader.BitmapLoader;
import com.ralsadex.library.component.bitmaploader.core.ImageConfig;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.paging.IPaging;
import com.ralsadex.library.support.paging.PageIndexPaging;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.ASwipeRefreshListFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.self.SelfMenuLogic;
import com.ralsadex.usercare.business.self.bean.SelfMenuBean;
import com.ralsadex.usercare.business.self.bean.SelfMenuBeans;
import com.ralsadex.usercare.ui.activity.manuals.GeneralSkillsActivity;
import com.ralsadex.usercare.ui.activity.troubleshoot.TroubleShootingActivity;

import java.io.Serializable;
import java.util.List;

public class SelfHelpTabFragment extends
        ASwipeRefreshListFragment<SelfMenuBean, SelfMenuBeans> {

    /**
     * 初始化布局，设置列表项点击跳转
     */
    @Override
    protected void layoutInit(LayoutInflater inflater,
            final Bundle savedInstanceSate) {
        // The superclass layout is set up first, and then the click listener is attached to the
        // list returned by getRefreshView.
        super.layoutInit(inflater, savedInstanceSate);
        getRefreshView().setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // The click is routed by its raw position in the list, not by the bean's content.
                // Position 0 and any position above 2 do nothing.
                switch ( arg2) {
                case 1:
                    Intent intent1 = new Intent( getActivity(),
                            TroubleShootingActivity.class);
                    startActivity( intent1);
                    break;
                case 2:
                    Intent intent2 = new Intent( getActivity(),
                            GeneralSkillsActivity.class);
                    startActivity( intent2);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Left empty, so the list needs no extra setup here.
     */
    @Override
    protected void initRefreshList(Bundle savedInstanceState) {
    }

    @Override
    protected IPaging<SelfMenuBean, SelfMenuBeans> configPaging() {
        return new PageIndexPaging<SelfMenuBean, SelfMenuBeans>();
    }

    @Override
    protected ABaseAdapter.AbstractItemView<SelfMenuBean> newItemView() {
        return new MenuItemView();
    }

    @Override
    protected void requestData(RefreshMode mode) {

        // A refresh request is turned into reset before the task is built, so LoadMenuTask never
        // runs in refresh mode.
        if (mode == RefreshMode.refresh) {
            mode = RefreshMode.reset;
        }
        LoadMenuTask task = new LoadMenuTask(mode);
        task.execute();
    }

    class MenuItemView extends ABaseAdapter.AbstractItemView {

        /**
         * 标题文字
         */
        @ViewInject(id = R.id.txtTitle)
        TextView title;
        /**
         * 图标
         */
        @ViewInject(id = R.id.imgIcon)
        ImageView icon;

        @Override
        public void bindingData( View view, Serializable data) {
            // The untyped data is cast to SelfMenuBean; an item of any other type would throw
            // ClassCastException.
            bindItem( view, (SelfMenuBean) data);
        }

        @Override
        public int inflateViewId() {
            return R.layout.item_collecting;
        }

        public void bindItem( View convertView, SelfMenuBean data) {
            // A new config is built on every bind, and the same drawable is shown while loading
            // and after a failed load.
            ImageConfig config = new ImageConfig();
            config.setLoadingBitmapRes( R.drawable.bg_timeline_loading);
            config.setLoadfaildBitmapRes( R.drawable.bg_timeline_loading);
            // The fragment is passed as the owner of the image request, and the icon comes from
            // the bean's icon value.
            BitmapLoader.getInstance().display( SelfHelpTabFragment.this,
                    data.getIcon(), icon, config);
            title.setText( data.getTitle());
        }

    }

    class LoadMenuTask extends
            PagingTask<Void, Void, SelfMenuBeans> {

        LoadMenuTask( RefreshMode mode) {
            // Every task from this fragment is named "CollectingTask".
            super( "CollectingTask", mode);
        }

        @Override
        protected List<SelfMenuBean> parseResult(
                SelfMenuBeans collectingBeans) {
            // Only the bean list is passed to the paging base class.
            return collectingBeans.getData();

        }

        @Override
        protected SelfMenuBeans workInBackground( RefreshMode mode,
                String previousPage, String nextPage, Void... params)
                throws TaskException {
            SelfMenuBeans selfmenubeans = SelfMenuLogic.getInstance()
                    .loadSelfMenu();
            // The page count stored under "getAppFeedback" is parsed as an int; a non-numeric
            // value throws NumberFormatException. For example, 3 items against a count of "10"
            // sets noMore.
            if ( selfmenubeans.getData().size() < Integer
                    .parseInt( SelfMenuLogic.getInstance().getPageCount("getAppFeedback"))) {
                selfmenubeans.setNoMore( true);
            }
            return selfmenubeans;
        }

    }

}
