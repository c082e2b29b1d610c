/*
 * Shows one manual group per ViewPager page and records which children the user opens. onCreate
 * reads the 1-based item position, the child position and the colour index from the intent, and
 * lets saved state override them. It then sets the title and starts LoadClickedTask, which loads
 * the ManualsClickedBean rows and afterwards builds the pager on the UI thread. Swiping to a page
 * or selecting a child inside it marks the matching id as opened in both the loaded list and the
 * table. The page listener keeps itemPosition current, and it is saved across recreation.
 */
package com.ralsadex.usercare.ui.activity.manuals;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AndroidRuntimeException;
import android.view.MenuItem;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.ManualsClickedBean;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.ui.adapter.DetailsFragmentPagerAdapter;

import java.util.List;

/**
 * 用户手册的详情界面-页面跳转处理
 */
public class GeneralSkillsDetailActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private String sourceTag;//来源标识
	private ViewPager viewPager;
	private DetailsFragmentPagerAdapter pagerAdapter;
	/**
	 * 1-based index into generalSkillIds; the pager page index is itemPosition - 1.
	 */
	private int itemPosition = 0;
	/**
	 * Defaults to -1 when the caller gives no child, and is passed unchanged to the pager adapter.
	 */
	private int childPosition = -1;
	private int colorIndex = -1;
	private ManualPageBuilder manualsHelper = null;
	/**
	 * Null until LoadClickedTask's background step runs, so both listeners check it before
	 * searching.
	 */
	private List<ManualsClickedBean> clickedList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_skills_detail);
		getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setHomeButtonEnabled(true);
		sourceTag = getIntent().getStringExtra("tag");
		itemPosition = getIntent().getIntExtra("item_postition", 0);
		childPosition = getIntent().getIntExtra("child_postition", -1);
		colorIndex = getIntent().getIntExtra("intent_color_index", -1);
		// Saved values take precedence over the intent, so a recreated screen reopens the page
		// that was showing rather than the one first requested.
		if (savedInstanceState != null) {
			itemPosition = savedInstanceState.getInt("item_postition", itemPosition);
			childPosition = savedInstanceState.getInt("child_postition", childPosition);
			colorIndex = savedInstanceState.getInt("intent_color_index", colorIndex);
		}
		updateTitle();
		manualsHelper = new ManualPageBuilder(this);
		// The pager is only built after the clicked rows are loaded.
		new LoadClickedTask().execute();
	}

	/**
	 * 加载子菜单是否被打开过的状态数据--LoadClickedTask--加载完后 setupViewPager
	 */
	private class LoadClickedTask extends WorkTask<Void, Void, List<ManualsClickedBean>> {
		@Override
		protected void onFailure(TaskException exception) {
			super.onFailure(exception);
		}

		@Override
		public List<ManualsClickedBean> workInBackground(Void... params) throws TaskException {
			// Assigns the field directly as well as returning the list.
			clickedList = UserCareDB.getDB().selectAll(ManualsClickedBean.class);
			return clickedList;
		}

		@Override
		protected void onSuccess(List<ManualsClickedBean> manualsClickedBeans) {
			super.onSuccess(manualsClickedBeans);
		}

		@Override
		protected void onFinished() {
			super.onFinished();
			try {
				// setupViewPager touches views, so it is posted to the UI thread; an
				// AndroidRuntimeException raised here is only printed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setupViewPager();
						NLog.i("======Thread", "" + "Current runOnUiThread: " + Thread.currentThread().getId() + "; getMainLooper().getThread().getId(): " + getMainLooper().getThread().getId() + "; Process.myUid: " + android.os.Process.myUid() + "; Process.myPid: " + android.os.Process.myPid() + "; Process.myTid: " + android.os.Process.myTid());
					}
				});
			} catch (AndroidRuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(1); //默认缓存1页，只会新建3个
		FragmentManager fm = this.getFragmentManager();
		if (fm != null) {
			pagerAdapter = new DetailsFragmentPagerAdapter(fm, childPosition, colorIndex);
			pagerAdapter.setCallback(groupListener);
			viewPager.setAdapter(pagerAdapter);
			// Converts the 1-based item position to a page index: item 3 shows page 2.
			viewPager.setCurrentItem(itemPosition - 1);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Keeps itemPosition 1-based so the title, analytics labels and saved state
					// follow the swipe; page 2 sets it to 3.
					itemPosition = position + 1;
					updateTitle();
					NLog.i("GeneralSkillsDetailActivity", "滑屏处理事件点击计算在onPageSelected里面处理");
					int pageNumber = position + 1;
					if (mEasyTracker != null) {
						NLog.i("GeneralSkillsDetailActivity", " 用户手册某个Item的点击次数统计 滑屏处理事件点击计算在onPageSelected里面处理");
						mEasyTracker.send(MapBuilder.createEvent("界面点击", "用户手册点击一级目录" + itemPosition, null, null).build());
					}
					if (SkillResources.generalSkillIds != null && SkillResources.generalSkillIds.length > 0) {
						// Page p uses generalSkillIds[p + 1], the same mapping the list screen
						// uses.
						ManualPageBuilder.countGroups(SkillResources.generalSkillIds[position + 1]);
						if (mEasyTracker != null) {
							mEasyTracker.send(MapBuilder.createEvent("界面点击", "用户手册点击一级目录" + itemPosition + "二级目录1", null, null).build());
						}
						// A size or length is never negative, so only the null checks can stop
						// this block.
						if (clickedList != null && clickedList.size() >= 0 && SkillResources.generalSkillGroups != null && SkillResources.generalSkillGroups.length >= 0) {
							ManualsClickedBean temp = new ManualsClickedBean();
							// Marks the first child of group p + 1 as opened, the same id a tap on
							// that row marks in the list screen; it is written only on its first
							// visit.
							temp.manualsItemId = SkillResources.generalSkillGroups[position + 1][0];
							int index = clickedList.indexOf(temp);
							if (index != -1) {
								ManualsClickedBean tempBean = clickedList.get(index);
								if (!tempBean.isClicked) {
									tempBean.isClicked = true;
									UserCareDB.getDB().insert(null, tempBean);
								}
							}
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	DetailsFragment.OnChildSelectListener groupListener = new DetailsFragment.OnChildSelectListener() {
		@Override
		public void onChildSelected(int groupPosition, int itemStrId) {
			if (mEasyTracker != null) {
				mEasyTracker.send(MapBuilder.createEvent("界面点击", "用户手册点击一级目录" + itemPosition + "二级目录" + (groupPosition + 1), null, null).build());
			}
			NLog.i("GeneralSkillsDetailActivity", "用户手册详情子目录展开事件回调处理  groupPosition = %d", groupPosition);
			if (clickedList != null && clickedList.size() >= 0 && SkillResources.generalSkillGroups != null && SkillResources.generalSkillGroups.length >= 0) {
				ManualsClickedBean temp = new ManualsClickedBean();
				// Takes the child id from the ids the builder returns for the page's string id,
				// indexed by groupPosition.
				temp.manualsItemId = manualsHelper.getGroupIds(itemStrId)[groupPosition];
				int index = clickedList.indexOf(temp);
				if (index != -1) {
					ManualsClickedBean tempBean = clickedList.get(index);
					if (!tempBean.isClicked) {
						tempBean.isClicked = true;
						UserCareDB.getDB().insert(null, tempBean);
					}
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the swiped-to position so onCreate can restore it.
		outState.putInt("item_postition", itemPosition);
		outState.putInt("child_postition", childPosition);
		outState.putInt("intent_color_index", colorIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void updateTitle() {
		if (SkillResources.generalSkillIds != null && SkillResources.generalSkillIds.length > 0) {
			// Uses itemPosition directly as the index, so a caller that sends no position shows
			// entry 0.
			setTitle(SkillResources.generalSkillIds[itemPosition]);
		}
	}
}
