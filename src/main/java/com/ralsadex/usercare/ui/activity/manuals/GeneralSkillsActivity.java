/*
 * Shows the top-level list of general skill manuals and tracks which sub-items the user has
 * opened. onCreate starts LoadManualsTask, whose background step fills items from the
 * SkillResources arrays and whose onFinished builds the ListView and adapter. refreshClickedState
 * then copies opened flags from the ManualsClickedBean table into each item's record array.
 * Tapping a row marks its first child as opened and opens GeneralSkillsDetailActivity with a
 * 1-based item position. The last row, when its text is the user manual string, runs a
 * storage-permission action instead, and onResume repeats the refresh once the adapter exists.
 */
package com.ralsadex.usercare.ui.activity.manuals;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.business.bean.ManualsClickedBean;
import com.ralsadex.usercare.business.bean.ManualsItemInfo;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.manual.bean.UserManualBean;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.ui.adapter.ManualsAdapter;
import com.ralsadex.usercare.util.CycleColorPicker;

import java.util.ArrayList;
import java.util.List;

public class GeneralSkillsActivity extends BaseActivity {
	private final static String logTag = GeneralSkillsActivity.class.getSimpleName(); // 设置日志的Tag标签
	private ListView listView = null;
	private ManualsAdapter<ManualsItemInfo> adapter; // 用户手册界面的列表的Adapter
	/**
	 * Sized to generalSkillIds.length but filled from index 1, so slot 0 stays null; setupListView
	 * treats a non-null array as the sign that items were built.
	 */
	private String[] titles = null;
	/**
	 * Row p of the list comes from generalSkillIds[p + 1], which is why the click handler and
	 * openDetail add one to the position.
	 */
	private List<ManualsItemInfo> items = new ArrayList<ManualsItemInfo>();
	/**
	 * Rows read from the ManualsClickedBean table, reloaded on every refreshClickedState and
	 * searched again by the click handler.
	 */
	private List<ManualsClickedBean> clickedList; // 用户手册界面的列表项是否被点击过
	/**
	 * Reused probe whose id is overwritten before each indexOf, so a match depends on how
	 * ManualsClickedBean defines equality.
	 */
	private ManualsClickedBean lookupBean = new ManualsClickedBean();
	private List<UserManualBean.UserManualEntity> userManualEntities = new ArrayList<UserManualBean.UserManualEntity>();
	/**
	 * Set by the permission callbacks in the click handler: true from the chained action's
	 * doAction, false on denial.
	 */
	private boolean permissionGranted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_skills);
		if (mEasyTracker != null) {
			//记录用户手册界面显示
			mEasyTracker.send(MapBuilder.createAppView().set("&cd", "用户手册界面").build());
		}
		getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setHomeButtonEnabled(true);
		setupTitle();
		// Passing false makes buildItems drop the last row it builds.
		startLoading(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every menu item, not only for home.
		return true;
	}

	/**
	 * 生成用户手册的列表项
	 */
	private class LoadManualsTask extends WorkTask<Void, Void, Void> {
		/**
		 * Passed straight through to buildItems as its hasUserManual flag.
		 */
		boolean forceReload;

		private LoadManualsTask(boolean forceReload) {
			this.forceReload = forceReload;
		}

		@Override
		public Void workInBackground(Void... params) throws TaskException {
			buildItems(forceReload);
			return null;
		}

		@Override
		protected void onSuccess(Void aVoid) {
			super.onSuccess(aVoid);
		}

		@Override
		protected void onFinished() {
			// The list is set up in onFinished rather than onSuccess, and setupListView ends with
			// refreshClickedState, so opened flags are read right after the rows exist.
			setupListView();
			super.onFinished();
		}
	}

	private void startLoading(boolean forceReload) {
		new LoadManualsTask(forceReload).execute();
	}

	private void setupTitle() {
		setTitle(getString(R.string.main_tutorial));
	}

	/**
	 * 生成用户手册的列表项
	 */
	private void buildItems(boolean hasUserManual) {
		// 读取标题，并封装Item对象
		if (SkillResources.generalSkillIds != null && SkillResources.generalSkillGroups != null) {
			titles = new String[SkillResources.generalSkillIds.length];
			// Starts at 1, so entry 0 of generalSkillIds never becomes a row; with five ids there
			// are four rows, at positions 0 to 3.
			for (int i = 1; i < SkillResources.generalSkillIds.length; i++) {
				titles[i] = getString(SkillResources.generalSkillIds[i]);
				ManualsItemInfo item = new ManualsItemInfo();
				item.content = titles[i];
				// Rows beyond the end of generalSkillGroups keep a null child_title_arg and
				// record, and refreshClickedState skips them.
				if (i < SkillResources.generalSkillGroups.length) {
					item.child_title_arg = SkillResources.generalSkillGroups[i];
					item.record = new boolean[SkillResources.generalSkillGroups[i].length];
				}
				// The random colour index stays on the item and is later passed to the detail
				// screen.
				item.colorIndex = CycleColorPicker.pickRandomIndex();
				items.add(item);
			}
			// Without the user manual the last built row is removed, so four built rows become
			// three.
			if (!hasUserManual) items.remove(items.size() - 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume once the list is built so that rows opened in the detail screen
		// show as read. Before the load task finishes, adapter is still null.
		if (adapter != null) {
			refreshClickedState();
		}
	}

	/**
	 * 更新用户手册子列表项点击的状态(有没有被打开过）
	 */
	private void refreshClickedState() {
		// 读取点击状态并刷新
		clickedList = UserCareDB.getDB().selectAll(ManualsClickedBean.class);
		//ManualsClickedBean 表是空的时候，就插入数据库了
		if (clickedList.size() == 0) {
			clickedList = new ArrayList<ManualsClickedBean>();
			for (int m = 0; m < SkillResources.generalSkillGroups.length; m++) {
				for (int n = 0; n < SkillResources.generalSkillGroups[m].length; n++) {
					ManualsClickedBean tempBean = new ManualsClickedBean();
					tempBean.manualsItemId = SkillResources.generalSkillGroups[m][n];
					tempBean.isClicked = false;
					clickedList.add(tempBean);
				}
			}
			UserCareDB.getDB().insertList(null, clickedList);
		}
		NLog.d(logTag, "onResume---->>dataList.size()::" + clickedList.size());
		for (ManualsItemInfo manualsItemInfo : items) {
			if (manualsItemInfo.child_title_arg != null) {
				for (int i = 0; i < manualsItemInfo.child_title_arg.length; i++) {
					lookupBean.manualsItemId = manualsItemInfo.child_title_arg[i];
					// A miss leaves record[i] at its default of false.
					int index = clickedList.indexOf(lookupBean);
					if (index != -1) {
						manualsItemInfo.record[i] = clickedList.get(index).isClicked;
					} else {
						//竟然真的找不到对应的ID？？--->>创建吧
						ManualsClickedBean tempBean = new ManualsClickedBean();
						tempBean.manualsItemId = manualsItemInfo.child_title_arg[i];
						tempBean.isClicked = false;
						// The new bean is only inserted and not added to clickedList, so it is
						// found on the next refresh.
						UserCareDB.getDB().insert(null, tempBean);
						NLog.d(logTag, "onResume---->>竟然真的找不到对应的ID？？--->>创建吧");
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化用户手册的列表对象
	 */
	private void setupListView() {
		// set listView display
		if (titles != null) {
			listView = (ListView) findViewById(R.id.contentListView);
			// The adapter holds the same items list, so later changes to the record arrays show
			// after notifyDataSetChanged.
			adapter = new ManualsAdapter<ManualsItemInfo>(items, this);
			listView.setAdapter(adapter);
			/**
			 * 用户手册的列表项项目点击事件
			 */
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					NLog.i(logTag, "onItemClick position = %d", position);
					if (mEasyTracker != null) {
						NLog.i(logTag, "用户手册某个Item的点击次数统计");
						mEasyTracker.send(MapBuilder.createEvent("界面点击", "用户手册点击一级目录" + (position + 1), null, null).build());
					}

					// Only the last row whose text equals the user manual string takes this
					// branch; every other row opens the detail screen.
					if (position == adapter.getCount() - 1 && items.get(position).content.equals(getString(R.string.user_manual))) {
						//用户手册-检查网络
						if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
							Toast.makeText(GeneralSkillsActivity.this, getString(R.string.nonenetwork), Toast.LENGTH_SHORT).show();
						} else {
							//用户手册-检查存储是否需要权限
							mPermissionSnackBarAction = new PhonePermissionAction(GeneralSkillsActivity.this, listView, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
								@Override
								protected void onDenied() {
									super.onDenied();
									permissionGranted = false;
								}
							};

							// The chain is built around the permission action, and its doAction
							// records the grant.
							mIAction = new ChainAction(GeneralSkillsActivity.this, mPermissionSnackBarAction) {
								@Override
								public void doAction() {
									permissionGranted = true;
								}
							};
							mPermissionSnackBarAction.setRequest(true);
							// runPendingAction runs mIAction only when it is set, so the chain
							// must be assigned before this call.
							runPendingAction();
						}
					} else {
						if (SkillResources.generalSkillIds != null) {
							// Row position p maps to generalSkillIds[p + 1]; row 2 passes
							// generalSkillIds[3].
							ManualPageBuilder.countGroups(SkillResources.generalSkillIds[position + 1]);
							//--只有一个Item的时候 滑屏处理事件点击计算在onPageSelected里面处理
							if (mEasyTracker != null) {
								NLog.i(logTag, " 只有1个Item的时候 滑屏处理事件点击计算在onPageSelected里面处理");
								mEasyTracker.send(MapBuilder.createEvent("界面点击", "用户手册点击一级目录" + (position + 1) + "二级目录1", null, null).build());
							}
							// Marks the row's first child as opened and writes it only on the
							// first visit, so later taps do not write again.
							lookupBean.manualsItemId = items.get(position).child_title_arg[0];
							int index = clickedList.indexOf(lookupBean);
							if (index != -1) {
								ManualsClickedBean tempBean = clickedList.get(index);
								if (!tempBean.isClicked) {
									tempBean.isClicked = true;
									UserCareDB.getDB().insert(null, tempBean);
								}
							}
						}
						// openDetail takes a 1-based position: row 0 opens item 1 with child
						// position -1.
						openDetail(position + 1, -1);
					}
				}
			});
		}
		//更新下点击状态
		refreshClickedState();
	}

	private void runPendingAction() {
		if (mIAction != null) {
			mIAction.run();
		}
	}

	/**
	 * 展示对应手册的详情
	 * @param itemPosition
	 * @param childPosition
	 */
	private void openDetail(int itemPosition, int childPosition) {
		Intent intent = new Intent(this.getApplicationContext(), GeneralSkillsDetailActivity.class);
		intent.putExtra("tag", "manuals");
		intent.putExtra("item_postition", itemPosition);
		intent.putExtra("child_postition", childPosition);
		// Converts back to a row index: item 3 reads the colour of items.get(2).
		intent.putExtra("intent_color_index", items.get(itemPosition - 1).colorIndex);
		startActivity(intent);
	}
}
