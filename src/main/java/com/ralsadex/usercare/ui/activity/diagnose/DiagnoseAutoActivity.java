/*
 * Shows the list of automatic hardware check items, built from parallel resource arrays, under a
 * header with a start button and a line giving the days since the last test. Pressing start stores
 * the current time, sets every item's saved state to 1 and opens CheckAutoActivity with request
 * code 1. When that returns result 2, the states are read again from LoginPrefs and handed to the
 * adapter. The onResult callback updates one item and refreshes the list on the UI thread. Item
 * states are saved in LoginPrefs under zero-based keys "0", "1" and so on.
 */
package com.ralsadex.usercare.ui.activity.diagnose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.DateFormatUtil;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.DiagnoseAutoItemInfo;
import com.ralsadex.usercare.business.diagnose.core.DiagnoseController;
import com.ralsadex.usercare.business.diagnose.util.OldTimeStore;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.ui.activity.check.CheckAutoActivity;
import com.ralsadex.usercare.ui.fragment.diagnosis.adapter.DiagnoseItemAdapter;
import com.ralsadex.usercare.ui.fragment.phoneinfo.PhoneInfoSpecFragment;
import com.ralsadex.usercare.util.LoginPrefs;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseAutoActivity extends BaseActivity implements BaseTestReceiver.ResultCallback {

	private static final String TAG = "DiagnoseAutoActivity";
	/* 项目的总数 */
	private static int itemCount = 0;
	private TextView startDiagnoseButton;
	private TextView checkStatusView;
	/**
	 * Used here only by onPause, which cancels any active run.
	 */
	private DiagnoseController diagnoseTestManager = new DiagnoseController();

	private View headerView = null;
	private DiagnoseItemAdapter<DiagnoseAutoItemInfo> adapter = null;
	private ListView listView = null;
	private String[] itemNames = null;
	private String[] itemDescriptions = null;
	/**
	 * The adapter is built over this same list, and updateAdapter passes it back to it.
	 */
	private List<DiagnoseAutoItemInfo> itemInfos = new ArrayList<DiagnoseAutoItemInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnose_auto);

		initView(this);
		if (mEasyTracker != null) {
			mEasyTracker.send(MapBuilder.createAppView()
					.set("&cd", "硬件检测详情").build());
		}
	}

	private void initView(Context context) {
		getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setHomeButtonEnabled(true);
		setTitle(SystemUtility.getString(R.string.main_hardtest));

		// Must run before initListView, which returns early while itemNames is still null;
		// initHeader must also come first, because the list adds the header view.
		loadItemData(SkillResources.diagnoseAutoIds,
				SkillResources.diagnoseAutoDescs, SkillResources.diagnoseAutoIcons);
		initHeader(context);
		initListView(context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phone_info, menu);
		return true;
	}

	/**
	 * Returns without building anything if any array is null; descs and icons must be at least as
	 * long as ids, because index i is read from all three.
	 */
	private void loadItemData(int[] ids, int[] descs, int[] icons) {
		if (ids == null || descs == null || icons == null) {
			return;
		}

		int len = ids.length;
		itemCount = len;
		itemNames = new String[len];
		itemDescriptions = new String[len];

		for (int i = 0; i < len; i++) {
			NLog.i(TAG, ":::loadItemData:::", itemNames[i]);
			itemNames[i] = getString(ids[i]);
			itemDescriptions[i] = getString(descs[i]);

			DiagnoseAutoItemInfo diagnoseAutoItemInfo = new DiagnoseAutoItemInfo();
			// The shown id is one-based while the prefs key is zero-based: the item at index 0
			// gets id "1" and reads its state from key "0".
			diagnoseAutoItemInfo.id = "" + (i + 1);
			diagnoseAutoItemInfo.imgid = icons[i];
			diagnoseAutoItemInfo.content = itemNames[i];
			diagnoseAutoItemInfo.desc = itemDescriptions[i];
			diagnoseAutoItemInfo.check_state = LoginPrefs.getCheckDeviceState(""
					+ i);
			itemInfos.add(diagnoseAutoItemInfo);
		}

	}

	/**
	 * Reads each state back from LoginPrefs, which the check screen may have changed, then pushes
	 * the list to the adapter.
	 */
	private void refreshCheckStates() {
		for (int i = 0; i < itemCount; i++) {
			itemInfos.get(i).check_state = LoginPrefs.getCheckDeviceState("" + i);
		}
		updateAdapter(itemInfos);
	}

	/**
	 * Writes state 1 both to LoginPrefs and to the in-memory items; it does not notify the adapter
	 * itself.
	 */
	private void resetCheckStates() {
		for (int i = 0; i < itemCount; i++) {
			LoginPrefs.setCheckDeviceState("" + i, 1);
			itemInfos.get(i).check_state = 1;
		}
	}

	private void updateAdapter(List<DiagnoseAutoItemInfo> diagnoseAutoItemInfos) {
		if (adapter != null) {
			adapter.updateItems(diagnoseAutoItemInfos);
		}
	}

	/**
	 * cmdId is used directly as an index into itemInfos, so it must lie between 0 and itemCount -
	 * 1.
	 */
	private void updateItemStatus(int cmdId, int itemResult) {

		if (SkillResources.diagnoseAutoIds == null)
			return;
		itemInfos.get(cmdId).check_state = itemResult;

		if (this != null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateAdapter(itemInfos);
				}
			});

	}

	/**
	 * Formats the day count between now and the stored time into a string resource; for example, a
	 * stored time three days old is formatted with 3.
	 */
	private void updateLastTestTime() {
		String curTime = DateFormatUtil.getCurrentTime();
		String latTime = OldTimeStore.getOldTime();
		long day_num = DateFormatUtil.getDaysBetween(curTime, latTime);
		String lastTestTime = SystemUtility.getString(R.string.diagnose_last_test);
		String contentStr = String.format(lastTestTime, day_num);
		if (checkStatusView != null) {
			checkStatusView.setText(contentStr);
		}
	}

	private void initHeader(final Context context) {
		// Inflated without a parent because the ListView adds it as a header.
		headerView = LayoutInflater.from(context).inflate(
				R.layout.diagnose_auto_item_head, null);
		startDiagnoseButton = (TextView) headerView
				.findViewById(R.id.start_auto_diagnose);
		checkStatusView = (TextView) headerView.findViewById(R.id.tv_show_check_status);

		startDiagnoseButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Stores the time before updateLastTestTime so the text reflects this new
						// run, and resets the states before the check screen opens.
						OldTimeStore.setOldTime(DateFormatUtil.getCurrentTime());
						updateLastTestTime();

						resetCheckStates();

						Intent intent = new Intent(context,
								CheckAutoActivity.class);
						// Request code 1 is the case that onActivityResult checks.
						startActivityForResult(intent, 1);
					}

				});
	}

	private void initListView(Context context) {

		if (itemNames == null) {
			return;
		}

		listView = (ListView) findViewById(R.id.contentListView);
		// The header cannot be selected and takes list position 0, so each row's position is one
		// more than its index in itemInfos.
		listView.addHeaderView(headerView, null, false);
		adapter = new DiagnoseItemAdapter<DiagnoseAutoItemInfo>(itemInfos, context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NLog.i(TAG, "onItemClick postion = %d, id = %d", position, id);
				try {
					// Position 1 maps to index 0; getItem(position) is called on the list's own
					// adapter, which counts the header, so both refer to the same row.
					int index = position - 1;
					DiagnoseAutoItemInfo diagnoseAutoItemInfo = (DiagnoseAutoItemInfo) parent
							.getAdapter().getItem(position);
					itemInfos.get(index).is_expand = !diagnoseAutoItemInfo.is_expand;

					adapter.notifyDataSetChanged();

					if (mEasyTracker != null) {
						mEasyTracker.send(MapBuilder
								.createEvent(
										"界面点击",
										"硬件检测模块点击一级目录"
												+ position, null, null).build());
						NLog.i(TAG, "硬件检测行为统计： %s",
								"硬件检测模块点击一级目录" + position);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the days-since text each time the screen returns to the front.
		updateLastTestTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any active controller run when the screen leaves the foreground.
		if (diagnoseTestManager != null)
			diagnoseTestManager.cancelIfActive();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		case R.id.phone_info:
			openPhoneInfo(this);
			break;
		default:
			break;
		}
		// Returns true for every item, including ids not matched above.
		return true;
	}

	private void openPhoneInfo(Activity cxt) {
		if (cxt != null) {
			PhoneInfoSpecFragment.start(cxt);
		}
	}

	/**
	 * 检测状态变化时回调，刷新界面
	 */
	@Override
	public void onResult(int cmdID, int itemResult) {
		updateItemStatus(cmdID, itemResult);
		NLog.d(TAG, "onStatusChange cmdID = %d, pass = %s", cmdID, itemResult);
	}

	@Override
	public void onSensorEvent(SensorEvent event) {

	}

	@Override
	public void onValue(double value) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		NLog.d(TAG, "onActivityResult requestCode = %d, resultCode = %d", requestCode, resultCode);

		switch (requestCode) {
		case 1:
			// Only result 2 for request 1 reloads the states; any other result leaves the
			// in-memory states at the values set on start.
			if (2 == resultCode) {
				refreshCheckStates();
			}
			break;

		default:
			break;
		}
	}
}
