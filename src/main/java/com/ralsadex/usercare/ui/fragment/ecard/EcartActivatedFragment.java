/*
 * Shows the e-card data stored for this device. onCreate starts EcardDataTask, which shows a
 * progress dialog and loads a String array from EcardStorage keyed by the IMEI. On success it
 * fills in the purchase date, a masked email and the data text; on failure it shows the error
 * tips. layoutInit hides the email and data sections until a result decides their visibility. The
 * navigation buttons and the back press each store a "next" preference flag, then ask the host
 * BaseActivity to clean up the e-card task.
 */
package com.ralsadex.usercare.ui.fragment.ecard;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.setupwizardlib.view.NavigationBar;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.EcardStorage;
import com.ralsadex.usercare.util.LocaleUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示从云端查询到的ECARD数据的页面
 */
public class EcartActivatedFragment extends ABaseFragment {
		
	@ViewInject(id = R.id.navigation_bar)
	private NavigationBar navigationBar;
	@ViewInject(id = R.id.tv_step_name)
	private TextView stepName;
	@ViewInject(id = R.id.tv_purchase_time)
	private TextView purchaseTimeText;
	@ViewInject(id = R.id.et_email)
	private EditText emailInput;
	@ViewInject(id = R.id.ll_email)
	private LinearLayout emailLayout;
	@ViewInject(id = R.id.ll_ecard_data)
	private LinearLayout ecardDataLayout;
	@ViewInject(id = R.id.tv_email)
	private TextView emailText;
	@ViewInject(id = R.id.tv_ecard_data_content)
	private TextView ecardDataText;
	@ViewInject(id = R.id.ll_error_tips)
	private LinearLayout errorTipsLayout;
	
	private final String author = "ALEX.MORGAN";
	private final String logMessage = "ALEX.MORGAN \n EcartSkipAot1_1Fragment  ";

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_ecard_activated;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void layoutInit(LayoutInflater inflater,
			final Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		setupNavigation();
		setupViews();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading starts as soon as the fragment is created; the task's callbacks update the
		// injected views.
		loadData();
	}

	private void loadData() {
		new EcardDataTask().execute();
	}

	/**
	 * Builds a new SimpleDateFormat on each call using the default locale; text that does not
	 * match formatType throws ParseException to the caller.
	 */
	public static Date parseDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType); 
		Date date = formatter.parse(strTime);
		return date;
	}
	
	private void setupNavigation(){		
		Button btnNext = navigationBar.getNextButton();
		Button btnPre = navigationBar.getBackButton();
		btnNext.setText(R.string.next_step);
		btnNext.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// Next stores true under "next", while the back button and onBackClick store
    			// false; each then calls cleanEcartTask on the host activity.
    			PreferenceUtils.saveBoolean(getActivity(), "next", true); 
    			((BaseActivity) getActivity()).cleanEcartTask();
			}
		});	
		btnPre.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			PreferenceUtils.saveBoolean(getActivity(), "next", false); 
    			((BaseActivity) getActivity()).cleanEcartTask();
			}
    	});
	}
	private void setupViews() {
		stepName.setText(getString(R.string.ecard_step_warranty));
		// Both sections stay hidden until showEcardInfo checks whether the loaded email and data
		// are present.
		emailLayout.setVisibility(View.GONE);
		ecardDataLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public static Fragment newInstance() {
		return new EcartActivatedFragment();
	}
    
    @Override
    public boolean onBackClick() {
    	// Returning true consumes the back press after the toast, flag and cleanup.
    	Toast.makeText(getActivity(), "onback", Toast.LENGTH_SHORT).show();
    	 PreferenceUtils.saveBoolean(getActivity(), "next", false); 
    	((BaseActivity)getActivity()).cleanEcartTask();
		return true;
    }
	public class EcardDataTask extends WorkTask {
		@Override
		protected void onSuccess(Object t) {
			// The background result is taken as a String array; index 0 holds the data text, 2 the
			// email and 3 the purchase time.
			String[] result = (String[]) t;
			showEcardInfo(result);
		}

		@Override
		public Object workInBackground(Object[] args) throws TaskException {
			return loadEcardData((Void[]) args);
		}

		@Override
		protected void onPrepare() {
			super.onPrepare();
			// The dialog shown here is dismissed by onFailure or showEcardInfo.
			ViewUtils
					.createNormalProgressDialog(
							getActivity(),
							getActivity().getString(R.string.data_loading),
							false).show();
		}

		public String[] loadEcardData(Void... params) throws TaskException {
			return EcardStorage.getEcardInfo(getActivity(),
					AppEnvironment.getImei());
		}

		@Override
		protected void onFailure(TaskException taskException) {
			super.onFailure(taskException);
			ViewUtils.dismissNormalProgressDialog();
			errorTipsLayout.setVisibility(View.VISIBLE);
		}

		protected void showEcardInfo(String[] result) {
			// super refers to WorkTask here, so this call does not re-enter the onSuccess override
			// above.
			super.onSuccess(result);
			ViewUtils.dismissNormalProgressDialog();
			try {
				String purchaseTime = result[3];
				if (!TextUtils.isEmpty(purchaseTime)) {
					// Keeps only the part before the first space, so a value like yyyy/MM/dd
					// HH:mm:ss becomes yyyy/MM/dd. A value without a space makes indexOf return -1
					// and substring throw, and the catch below then skips the rest of this block.
					String mTime = purchaseTime.substring(0,
							purchaseTime.indexOf(" ")); // 将时间点后的时分秒去掉
					String language = LocaleUtils.getCurrentLocale().getLanguage();
					// Only a Russian locale reformats the date from yyyy/MM/dd to dd.MM.yyyy;
					// other languages show the cut text as is.
					if (!TextUtils.isEmpty(mTime)
							&& !TextUtils.isEmpty(language)
							&& ("ru".equalsIgnoreCase(language))) {
						Date mDate = parseDate(mTime, "yyyy/MM/dd");
						SimpleDateFormat formatter = new SimpleDateFormat(
								"dd.MM.yyyy");
						mTime = formatter.format(mDate);
					}
					purchaseTimeText.setText(mTime);
				}

				String email = result[2];
				String data = result[0];
				// The error tips appear only when both email and data are empty.
				if (TextUtils.isEmpty(email) && TextUtils.isEmpty(data)) {
					errorTipsLayout.setVisibility(View.VISIBLE);
				} else {
					errorTipsLayout.setVisibility(View.GONE);
				}				
				// Keeps the first character, inserts "****" and resumes at index 5, so
				// "abcdefgh@x" becomes "a****fgh@x". An email of six characters or fewer hides the
				// email section.
				if (!(TextUtils.isEmpty(email)) && (email.length() > 6)) {
					email = email.substring(0, 1) + "****"
							+ email.substring(5, email.length());
					emailText.setText(email);
					emailLayout.setVisibility(View.VISIBLE);
				} else {
					emailLayout.setVisibility(View.GONE);
				}				
				if (!TextUtils.isEmpty(data)) {
					ecardDataText.setText(data);
					ecardDataLayout.setVisibility(View.VISIBLE);
				} else {
					ecardDataLayout.setVisibility(View.GONE);
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The email input always gets the unmasked email. If reading it fails, for example on
			// a null or short result, the step is left with "next" set to false.
			try {
				String email = result[2];
				emailInput.setText(email);
			} catch (Exception e) {
				e.printStackTrace();
				PreferenceUtils.saveBoolean(getActivity(), "next", false); 
       			((BaseActivity) getActivity()).cleanEcartTask();
			}
		}
	}

}
