/*
 * Lists the automatic device checks, built from parallel resource arrays, under a header button
 * that starts a full test run. Pressing the header sets every item to state 1 and opens
 * CheckAutoActivity for a result. A result of 2 for request 1 reloads the days-since-last-test
 * text and each item's state from LoginPrefs. Per-item results can also arrive through onResult,
 * which stores the state and redraws the list on the UI thread. onPause cancels any command the
 * DiagnoseController still has pending.
 */
package com.ralsadex.usercare.ui.fragment.diagnosis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.bean.DiagnoseAutoItemInfo;
import com.ralsadex.usercare.business.diagnose.core.DiagnoseController;
import com.ralsadex.usercare.config.SkillResources;
import com.ralsadex.usercare.receiver.diagnose.BaseTestReceiver;
import com.ralsadex.usercare.ui.activity.check.CheckAutoActivity;
import com.ralsadex.usercare.ui.fragment.diagnosis.adapter.DiagnoseItemAdapter;
import com.ralsadex.usercare.util.LoginPrefs;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseAutoFragment extends ABaseFragment implements BaseTestReceiver.ResultCallback{

	/**
	 * Static, so it is shared by all instances; loadItems sets it, and it bounds every loop over
	 * items.
	 */
	private static int itemCount = 0;

	private DiagnoseController runner = new DiagnoseController();
	private View headView = null;
	private TextView lastTestText;
	private DiagnoseItemAdapter<DiagnoseAutoItemInfo> adapter = null;
	private ListView listView = null;
	private String[] itemNames = null;
	private String[] itemDescs = null;
	/**
	 * Backing list handed to the adapter; index i holds the item whose id is i+1.
	 */
	private List<DiagnoseAutoItemInfo> items = new ArrayList<DiagnoseAutoItemInfo>();

	public static DiagnoseAutoFragment newInstance(){
		return new DiagnoseAutoFragment();
	}


	@Override
	protected int inflateContentView() {
		return R.layout.fragment_diagnose_auto;
	}

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);


		loadItems(SkillResources.diagnoseAutoIds,SkillResources.diagnoseAutoDescs,SkillResources.diagnoseAutoIcons );
		setupHeadView(getActivity());
		setupListView();
	}

	/**
	 * The three arrays are parallel and itemIds sets the length; if any array is null, no items
	 * are built and itemNames stays null, so setupListView adds no list.
	 */
	private void loadItems(int[] itemIds,int[] itemDesc,int[] iconIds){

		if(itemIds != null && itemDesc != null && iconIds != null){
			itemCount = itemIds.length;
			itemNames = new String[itemCount];
			itemDescs = new String[itemCount];

			for(int i=0;i<itemCount;i++){
				NLog.i("DiagnoseAutoFragment", ":::loadItemData:::", itemNames[i]);
				itemNames[i] = SystemUtility.getString(itemIds[i]);
				itemDescs[i] = SystemUtility.getString(itemDesc[i]);

				DiagnoseAutoItemInfo item = new DiagnoseAutoItemInfo();
				// Ids are 1-based strings, for example index 0 gets "1".
				item.id = "" + (i+1);
				item.imgid = iconIds[i];
				item.content = itemNames[i];
				item.desc = itemDescs[i];
				items.add(item);
			}
		}
	}

	private void checkAllItems(){
		for(int i=0; i<itemCount; ++i){
			// Every item is set to state 1 just before the test activity opens.
			items.get(i).check_state = 1;
		}
		if(adapter != null){
			adapter.updateItems(items);
		}
	}

	private void refreshCheckStates(){
		for(int i=0; i<itemCount; ++i){
			// The prefs key is the 0-based index, so the item with id "1" reads key "0".
			items.get(i).check_state = LoginPrefs.getCheckDeviceState(""+i);
		}
		if(adapter != null){
			adapter.updateItems(items);
		}
	}
	/**
	 * itemPosition indexes items directly; the state is stored on the calling thread and only the
	 * adapter refresh is posted to the UI thread, and the refresh is skipped when the fragment has
	 * no activity.
	 */
	private	void updateItemState(final int itemPosition, final int check_state)
	{
		if(SkillResources.diagnoseAutoIds != null){

			items.get(itemPosition).check_state = check_state;
			Activity act = getActivity();
			if(act != null){
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(adapter != null){
							adapter.updateItems(items);
						}
					}
				});
			}
		}
	}


	private void setupHeadView(final Context context){
		// Inflated without a parent because setupListView attaches it as the list header.
		headView = LayoutInflater.from(context).inflate(R.layout.diagnose_auto_item_head, null);
		// 按钮
		lastTestText = (TextView)headView.findViewById(R.id.start_auto_diagnose);

		// 自动测试
		lastTestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAllItems();
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(new Intent(context, CheckAutoActivity.class), 1);
			}
		});
		refreshLastTestText();
	}

	private void setupListView(){
		if(itemNames != null){
			listView = (ListView)findViewById(R.id.contentListView);

			// The false flag makes the header row unselectable, so only its button reacts to taps.
			listView.addHeaderView(headView, null, false);
			adapter = new DiagnoseItemAdapter<DiagnoseAutoItemInfo>(items, getActivity());
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 2 refreshes the screen; any other result leaves the
		// current states as they are.
		if(1 == requestCode){
			if(2 == resultCode){
				refreshLastTestText();
				refreshCheckStates();
			}
		}
	}

	/**
	 * 刷新上次测试
	 */
	private void refreshLastTestText(){
		float days = LoginPrefs.getDaysSinceLastCheck();
		// The float day count is formatted into the diagnose_last_test string.
		lastTestText.setText(getResources().getString(R.string.diagnose_last_test,days));
	}


	private void stopRunner(){
		// Cancels only when the controller has a pending command.
		if(runner!=null && runner.hasCommand())
			runner.cancel();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any diagnose command still running.
		stopRunner();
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
	public void onSensorEvent(SensorEvent event) {
	}

	@Override
	public void onValue(double value) {
	}

	@Override
	public void onResult(int cmdID, int statusCode) {
		// The command id doubles as the item position in items.
		updateItemState(cmdID,statusCode);
		NLog.d("DiagnoseAutoFragment","onStatusChange cmdID = %d, check_state = %s",cmdID,statusCode);
	}

}
