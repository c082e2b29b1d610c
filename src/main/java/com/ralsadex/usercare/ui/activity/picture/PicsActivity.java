/*
 * Shows a list of image paths as swipeable full-screen pages, one PictureFragment per path, with a
 * "current/total" action bar title. The launch methods pass the paths, start index and a delete
 * flag as intent extras. onCreate reads them from the intent, or from saved state after
 * recreation, and builds a PictureAdapter over the shared imageList. Deleting from the menu
 * removes the visible path, drops every tagged fragment and rebuilds the adapter. Back and
 * empty-list exits return the remaining paths under "images".
 */
package com.ralsadex.usercare.ui.activity.picture;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.ralsadex.library.common.utils.KeyGenerator;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.adapter.FragmentPagerAdapter;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.fragment.picture.PictureFragment;
import com.ralsadex.usercare.ui.widget.LoadingDialog;
import com.ralsadex.usercare.util.LocaleUtils;

import java.util.ArrayList;

/**
 * @title 图片浏览界面
 */
public class PicsActivity extends BaseActivity implements OnPageChangeListener {

    // 日志标签
    public static final String TAG = PicsActivity.class.getSimpleName();

    /**
     * 图片显示控件
     */
    @ViewInject(id = R.id.viewPager)
    ViewPager viewPager;

    /**
     * 页面适配器
     */
    PictureAdapter pagerAdapter;

    /**
     * 浏览的图片资源
     */
    protected ArrayList<String> imageList;

    /**
     * Fragment 管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Position of the visible page; saved across recreation and pulled back inside the list after
     * a delete.
     */
    private int index;
    private boolean deleteAble = false;
    private boolean hasDelete;

    // 上次点击时间
    long mLastClickTime;
    /**
     * Created on first use; shown on each menu click that passes the debounce and dismissed by
     * mDismissHandler one second later.
     */
    private LoadingDialog mDeletingDialog;
    private Handler mDismissHandler;

    /**
     * 启动 activity
     */
    public static void launch(ABaseFragment fragment, String[] imageArr, boolean deleteAble, int index, int requestCode) {
        // If the fragment is not attached to an activity, nothing is started.
        if (fragment != null && fragment.getActivity() != null) {
            Intent it = new Intent(fragment.getActivity(), PicsActivity.class);
            ArrayList<String> imageList = new ArrayList<String>();
            for (String image : imageArr) {
                imageList.add(image);
            }
            // An ArrayList is Serializable, which is why onCreate reads it back with
            // getSerializableExtra.
            it.putExtra("imageArr", imageList);
            it.putExtra("index", index);
            it.putExtra("deleteAble", deleteAble);
            fragment.startActivityForResult(it, requestCode);
        }
    }

    public static void launch(BaseActivity activity, String[] imageArr, boolean deleteAble, int index, int requestCode) {
        Intent it = new Intent(activity, PicsActivity.class);
        ArrayList<String> imageList = new ArrayList<String>();
        for (String image : imageArr) {
            imageList.add(image);
        }
        it.putExtra("imageArr", imageList);
        it.putExtra("index", index);
        it.putExtra("deleteAble", deleteAble);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_pics);
        // 显示ActionBar返回按钮
        if (getMDActionBar() != null) {
            getMDActionBar().setDisplayShowHomeEnabled(false);
            getMDActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Saved state wins over the intent, so a list already shortened by deletes is not reset to
        // the launch list after recreation.
        @SuppressWarnings("unchecked")
        ArrayList<String> arrayListExtra = savedInstanceState == null ? (ArrayList<String>) getIntent()
                .getSerializableExtra("imageArr") : (ArrayList<String>) savedInstanceState
                .getSerializable("imageArr");
        imageList = arrayListExtra;
        index = savedInstanceState == null ? getIntent().getIntExtra("index", 0) : savedInstanceState.getInt("index",
                0);
        deleteAble = savedInstanceState == null ? getIntent().getBooleanExtra("deleteAble", false)
                : savedInstanceState.getBoolean("deleteAble", false);
        // 获取fragment 管理器
        fragmentManager = getFragmentManager();
        if (fragmentManager != null && imageList != null) {
            // 设置图片适配器
            pagerAdapter = new PictureAdapter(fragmentManager, imageList);
            viewPager.setAdapter(pagerAdapter);
            // 注册页面监听器
            viewPager.setOnPageChangeListener(this);
            // 设置页面
            viewPager.setCurrentItem(index);

        }
        // The title is 1-based: index 2 of 5 images gives "3/5". With one image or fewer it is
        // always "1/1".
        if (size() > 1 && getMDActionBar() != null) {
            getMDActionBar().setTitle(String.format(LocaleUtils.getLocale(), "%d/%d", index + 1, size()));
        } else if (getMDActionBar() != null) {
            getMDActionBar().setTitle(String.format(LocaleUtils.getLocale(), "%d/%d", 1, 1));
        }

    }

    /**
     * Copies the current list into an array for the "images" result extra.
     */
    protected String[] getImageArr() {
        String[] imageArr = new String[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            imageArr[i] = imageList.get(i);
        }
        return imageArr;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is written, and super is called, only for a non-null bundle.
        if (outState != null) {
            outState.putInt("index", index);
            outState.putSerializable("imageArr", imageList);
            outState.putBoolean("deleteAble", deleteAble);
            super.onSaveInstanceState(outState);
        }
    }
    
    /**
     * 图片数量
     */
    private int size() {
        return imageList.size();
    }

    /**
     * 获得当前图片资源
     */
    private String getPicture(int index) {
        return imageList.get(index);
    }

    /**
     * 根据顺序创建新的页面
     */
    protected Fragment newFragment(int position) {
        PictureFragment fragment = PictureFragment.newInstance(getPicture(position));
        return fragment;
    }

    /**
     * 页面适配器
     */
    class PictureAdapter extends FragmentPagerAdapter {

        ArrayList<String> images = new ArrayList<String>(0);

        public PictureAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Whatever fragment the base adapter returns is replaced by a newly built one under
            // the same path-based tag in its own committed transaction, so each shown page is a
            // fresh PictureFragment.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = makeFragmentName(position);
            if (f != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                f = newFragment(position);
                ft.add(container.getId(), f, fragmentTag);
                ft.attach(f);
                ft.commit();
            }
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses a fragment still held by the manager under this position's tag and creates
            // one only when none is found.
            if (mFragmentManager != null) {
                Fragment f = mFragmentManager.findFragmentByTag(makeFragmentName(position));
                if (f == null) {
                    f = newFragment(position);
                }
                return f;
            } else {
                return newFragment(position);
            }

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base handling, the tagged fragment is also queued for removal on the
            // adapter's pending mCurTransaction, so it is not kept for reuse.
            super.destroyItem(container, position, object);
            if (mFragmentManager != null) {
                Fragment f = mFragmentManager.findFragmentByTag(makeFragmentName(position));
                if (f != null) {
                    mCurTransaction.remove(f);
                }
            }
        }

        @Override
        protected String makeFragmentName(int position) {
            // Positions past the end are clamped to the last image. With 3 images, position 3 uses
            // index 2.
            if (position >= images.size()) {
                position = images.size() - 1;
            }
            // The tag is the MD5 of the path, so the same path keeps the same tag across adapters,
            // and two equal paths share one tag.
            return KeyGenerator.generateMD5(images.get(position));
        }

    }

    /**
     * 监听页面滚动状态改变
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 监听页面滚动
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 监听页面选择
     */
    @Override
    public void onPageSelected(int index) {
        // Keeps the current position for deletes and saved state before refreshing the title.
        this.index = index;
        if (getMDActionBar() != null) {
            getMDActionBar().setTitle(String.format(LocaleUtils.getLocale(), "%d/%d", index + 1, size()));
        }
    }

    @Override
    public boolean onBackClick() {
        Intent data = new Intent();
        data.putExtra("images", getImageArr());
        setResult(RESULT_OK, data);
        return super.onBackClick();
    }

    /**
     * Every tagged fragment is removed first so that the rebuilt adapter cannot pick up a stale
     * fragment for a shifted position. remove(path) drops only the first matching entry.
     */
    public void onPictureDelete(String path) {
        if (fragmentManager != null) {
            FragmentTransaction trs = fragmentManager.beginTransaction();
            for (int i = 0; i < imageList.size(); i++) {
                Fragment fragment = fragmentManager.findFragmentByTag(pagerAdapter.makeFragmentName(i));
                if (fragment != null) {
                    trs.remove(fragment);
                }
            }
            trs.commit();
            imageList.remove(path);
            // When the last image is deleted, the activity closes through the back path and
            // returns an empty array.
            if (imageList.size() == 0) {
                pagerAdapter.notifyDataSetChanged();
                onBackClick();
            } else {
                if (fragmentManager != null) {
                    hasDelete = true;
                    pagerAdapter = new PictureAdapter(getFragmentManager(), imageList);
                    viewPager.setAdapter(pagerAdapter);
                    // Deleting the last page moves back one. At index 3 with 4 images, 3 remain
                    // and index becomes 2.
                    if (index >= imageList.size()) {
                        index = imageList.size() - 1;
                    }
                    viewPager.setCurrentItem(index);
                    // Called directly so the title shows the new count even when no page-change
                    // callback fires.
                    onPageSelected(index);
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu exists only when deleteAble was passed in.
        if (deleteAble) {
            getMenuInflater().inflate(R.menu.picture, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clicks less than 1000 ms after the last accepted one are ignored. A click at 500 ms
        // after one at 0 returns false.
        long currentTimeMillis = System.currentTimeMillis();
        
        if (currentTimeMillis - mLastClickTime < 1000) {
            
            // 防止重复快速点击
            return false;
        } else {

            // 记录点击
            mLastClickTime = currentTimeMillis;
        }
     
        // 删除中提示窗
        if (mDeletingDialog == null) {
            // The dialog is shown for every accepted menu item, including ones other than delete,
            // before the item id is checked.
            initDeletingDialog();                       
        }
        showDeletingDialog();

        // DismissHandler
        if (mDismissHandler == null) {
            mDismissHandler = new Handler();
        }
        dismissDeletingDialogDelayed(1000L);
        
        if (item.getItemId() == R.id.delete) {
            if (imageList != null) {
                if (imageList.isEmpty()) {
                    return super.onOptionsItemSelected(item);
                } else {
                    // Deletes the path on the page currently visible in the pager, not the stored
                    // index.
                    String s = imageList.get(viewPager.getCurrentItem());
                    onPictureDelete(s);
                }
            } else {
                return super.onOptionsItemSelected(item);
            }
                    
        } 
        return super.onOptionsItemSelected(item);

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing so that it does not outlive the activity
        // window.
        dismissDeletingDialog();
    }
    
    /**
     * 初始化提示框
     */
    private void initDeletingDialog() {
        mDeletingDialog = new LoadingDialog(this);
        mDeletingDialog.setMessage("");
    }
    
    private void showDeletingDialog() {
        if (null != mDeletingDialog && !mDeletingDialog.isShowing()) {
            mDeletingDialog.show();
        }
    }
    
    private void dismissDeletingDialog() {
        if (null != mDeletingDialog && mDeletingDialog.isShowing()) {
            mDeletingDialog.dismiss();
        }
    }
    
    private void dismissDeletingDialogDelayed(long delayTimeMillis) {
        // The Handler was created in onOptionsItemSelected, so the dismissal runs on the main
        // thread after the delay.
        mDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDeletingDialog();
            }
        }, delayTimeMillis);
    }
}
