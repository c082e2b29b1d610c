/*
 * Shows a read-only list of device specifications as name/value rows. Requesting data starts a
 * PhoneInfoTask that first refreshes the fragment's cached strings through loadDeviceInfo and
 * applyCameraStatus, then builds rows for model, Android release, processor, resolution and the
 * helper's flag string. PhoneInfoItemView then binds each row. The fields filled by loadDeviceInfo
 * are state shared between the fragment and its task, so they must be set before the rows read
 * them. Separately, resume and pause timestamps feed an analytics timing event.
 */
package com.ralsadex.usercare.ui.fragment.phoneinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.component.fragmentcontainer.FragmentContainerActivity;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.adapter.ABaseAdapter;
import com.ralsadex.library.ui.fragment.AListFragment;
import com.ralsadex.library.ui.fragment.ARefreshFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.phoneinfo.CameraStatus;
import com.ralsadex.usercare.business.phoneinfo.bean.PhoneInfoBean;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is a PhoneInfoBean, and the task result is an ArrayList of them that parseResult passes
 * through unchanged.
 */
public class PhoneInfoSpecFragment extends
		AListFragment<PhoneInfoBean, ArrayList<PhoneInfoBean>> {

	/**
	 * start the fragment
	 */
	public static synchronized void start(final Activity from) {

		// Hosts the fragment in the generic container activity with no argument bundle, so nothing
		// is read from arguments.
		FragmentContainerActivity.launch(from, PhoneInfoSpecFragment.class,
				null);
	}

	/**
	 * Created lazily in both layoutInit and requestData, whichever runs first, so later calls
	 * reuse one instance.
	 */
	private DeviceInfoHelper infoProvider;
	/**
	 * Fallback text for missing values; it is replaced by the localized msg_na string each time
	 * loadDeviceInfo runs.
	 */
	private String naValue = "NA";
	/**
	 * Set in layoutInit. loadDeviceInfo and applyCameraStatus use it as the value for present
	 * features, so they depend on layoutInit having run first.
	 */
	private String supportedText;
	private String cameraInfo, processorInfo, frontCameraInfo, backCameraInfo;

	private String compassSupport, lightSensorSupport, accelerometerSupport;

	@Override
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);

		BaseActivity activity = (BaseActivity) this.getActivity();
		activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getMDActionBar().setTitle(R.string.device_info);
		if (infoProvider == null) {
			infoProvider = new DeviceInfoHelper(getActivity());
		}
		supportedText = SystemUtility.getString(R.string.phone_info_suppot);

	}

	private void loadDeviceInfo(final Context context) {
		// cameraInfo comes from the helper's getTctCureFlag value: the not-available message when
		// that value is null or empty, and the trimmed text otherwise.
		String tempStringValue = infoProvider.getTctCureFlag();
		naValue = context.getString(R.string.msg_na);
		cameraInfo = TextUtils.isEmpty(tempStringValue) ? context.getString(R.string.msg_not_available)
				: tempStringValue.trim();
		
		tempStringValue = infoProvider.getCpuName();
		// Example: a CPU name of " Cortex " becomes "Cortex"; an empty name becomes the localized
		// NA text.
		processorInfo = TextUtils.isEmpty(tempStringValue) ? naValue : tempStringValue.trim();
		
		compassSupport = infoProvider.hasCompassSensor() ? supportedText
				: naValue;
		lightSensorSupport = infoProvider.hasLightSensor() ? supportedText
				: naValue;
		accelerometerSupport = infoProvider.hasAccelerometer() ? supportedText
				: naValue;

		// Runs last so that naValue already holds the localized text used for missing cameras.
		applyCameraStatus(infoProvider.getCameraStatus());
	}

	@Override
	public void onStart() {
		super.onStart();
		//google analytics
		if (fEasyTracker != null)
			fEasyTracker.send(MapBuilder.createAppView().set("&cd", "手机信息界面").build());
	
	}

	@Override
	public boolean onBackClick() {
		return super.onBackClick();
	}

	long resumeTime;

	@Override
	public void onResume() {

		super.onResume();
		// Marks the start of the visit; onPause subtracts this to get the time on screen in
		// milliseconds.
		resumeTime = System.currentTimeMillis();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Example: resumed at 10000 ms and paused at 25000 ms gives a stayTime of 15000, sent as
		// the timing value.
		long stayTime = System.currentTimeMillis() - resumeTime;
		if (fEasyTracker != null)
			fEasyTracker.send(MapBuilder.createTiming("浏览时间",stayTime,"手机信息界面浏览时长",null).build());
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("visit_phone_infos_duration", "visit_phone_infos_duration");
	}

	/**
	 * Fills frontCameraInfo and backCameraInfo from the camera status; a null status leaves both
	 * unchanged. Pixel index 0 is read for the back camera and 1 for the front. An empty pixel
	 * string falls back to the supported text, and a missing camera gets naValue.
	 */
	private void applyCameraStatus(CameraStatus cameraStatus) {
		if (cameraStatus != null) {
			if (cameraStatus == CameraStatus.both_front_and_back) {
				String backValueStr, frontValueStr;
				backValueStr = infoProvider.getCameraPixels(0);
				frontValueStr = infoProvider.getCameraPixels(1);
				backCameraInfo = TextUtils.isEmpty(backValueStr) ? supportedText
						: backValueStr;
				frontCameraInfo = TextUtils.isEmpty(frontValueStr) ? supportedText
						: frontValueStr;

			} else if (cameraStatus == CameraStatus.face_front) {
				String frontValueStr;
				frontValueStr = infoProvider.getCameraPixels(1);
				frontCameraInfo = TextUtils.isEmpty(frontValueStr) ? supportedText
						: frontValueStr;
				backCameraInfo = naValue;
			} else if (cameraStatus == CameraStatus.face_back) {
				String backValueStr;
				backValueStr = infoProvider.getCameraPixels(0);
				backCameraInfo = TextUtils.isEmpty(backValueStr) ? supportedText
						: backValueStr;
				frontCameraInfo = naValue;
			} else if (cameraStatus == CameraStatus.none) {
				backCameraInfo = frontCameraInfo = naValue;
			}
		}
	}

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_phone_info;
	}

	@Override
	protected ABaseAdapter.AbstractItemView<PhoneInfoBean> newItemView() {
		return new PhoneInfoItemView();
	}

	@Override
	protected void requestData(final ARefreshFragment.RefreshMode mode) {

		// Covers a refresh requested before layoutInit has created the helper.
		if (infoProvider == null) {
			infoProvider = new DeviceInfoHelper(getActivity());
		}
		// Skips the load when the fragment is detached, since the task needs an activity context.
		if (getActivity() != null) {
			new PhoneInfoTask(getActivity()).execute();
		}

	}

	class PhoneInfoTask
			extends
			PagingTask<Void, Void, ArrayList<PhoneInfoBean>> {
		Context context;

		PhoneInfoTask(final Context context) {
			// Always runs in reset mode, so each load replaces the whole list rather than paging.
			super("PhoneInfoTask", ARefreshFragment.RefreshMode.reset);
			this.context = context;
		}

		@Override
		protected void onPrepare() {
			super.onPrepare();
			// Shows a progress dialog that onFinished dismisses.
			ViewUtils.createNormalProgressDialog(
					PhoneInfoSpecFragment.this.getActivity(),
					SystemUtility.getString(R.string.data_loading), true)
					.show();

		}

		@Override
		protected List<PhoneInfoBean> parseResult(
				ArrayList<PhoneInfoBean> deviceInfoItems) {
			return deviceInfoItems;
		}

		@Override
		protected ArrayList<PhoneInfoBean> workInBackground(
				final ARefreshFragment.RefreshMode mode, final String previousPage,
				final String nextPage, final Void... params)
				throws TaskException {

			ArrayList<PhoneInfoBean> items = new ArrayList<PhoneInfoBean>();

			// Must run before the rows are built, because processorInfo and cameraInfo are read
			// from the fields it sets.
			PhoneInfoSpecFragment.this.loadDeviceInfo(context);

			items.add(new PhoneInfoBean(SystemUtility
					.getString(R.string.phone_info_model_name), String
					.valueOf(DeviceInfoHelper.getDeviceModel())));

			String version = Build.VERSION.RELEASE;

			items.add(new PhoneInfoBean(SystemUtility
					.getString(R.string.phone_info_android_version), version));
			items.add(new PhoneInfoBean(SystemUtility
					.getString(R.string.phone_info_processer),
					PhoneInfoSpecFragment.this.processorInfo));

			// Example: a screen 720 wide and 1280 high yields 720x1280.
			items.add(new PhoneInfoBean(SystemUtility
					.getString(R.string.phone_info_resolution), DeviceUtils
					.getScreenWidth(context)
					+ "x"
					+ DeviceUtils.getScreenHeight(context)));
			// Added last; PhoneInfoItemView matches this label to hide the divider under the final
			// row.
			items.add(new PhoneInfoBean(SystemUtility
					.getString(R.string.phone_info_back_curef),
					PhoneInfoSpecFragment.this.cameraInfo));

			return items;
		}

		@Override
		protected void onFinished() {
			super.onFinished();
			ViewUtils.dismissNormalProgressDialog();
		}
	}

	class PhoneInfoItemView extends ABaseAdapter.AbstractItemView<PhoneInfoBean> {

		@ViewInject(id = R.id.device_function_name)
		TextView nameView;

		@ViewInject(id = R.id.device_function_value)
		TextView valueView;
		@ViewInject(id = R.id.line_view)
		View dividerView;

		@Override
		public void bindingData(View view, PhoneInfoBean data) {
			bindItem(view, data);
		}

		@Override
		public int inflateViewId() {
			return R.layout.item_phone_info_list;
		}

		/**
		 * Compares the row name with the label string rather than using the position. The divider
		 * is hidden on whichever row carries that label and shown on every other row, which
		 * matters because item views are recycled.
		 */
		public void bindItem(View convertView, PhoneInfoBean data) {
			
			nameView.setText(data.getName());
			valueView.setText(data.getValue());
			
			if(data != null && SystemUtility.getString(R.string.phone_info_back_curef).equals(data.getName())) {
				dividerView.setVisibility(View.GONE);
			} 
			else {
				dividerView.setVisibility(View.VISIBLE);
			}

		}
	}
}
