/*
 * Screen that asks for an AOT login to activate the warranty. onAttach reads the account from the
 * fragment arguments. layoutInit then builds a notice text whose two marked stretches become
 * tappable links, and wires the skip and back buttons. Tapping the login button launches
 * EcartSkipAot1_2Fragment with the account under "email". The lifecycle overrides log and
 * delegate, and onResume also hides the system bars.
 */
package com.ralsadex.usercare.ui.fragment.ecard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizardlib.util.SystemBarHelper;
import com.android.setupwizardlib.view.NavigationBar;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.base.utils.ValidationUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;
import com.ralsadex.usercare.ui.widget.TButton;

/**
 * 需要进行AOT登录的页面
 */
public class EcartAotFragment extends ABaseFragment implements View.OnClickListener {
	
	@ViewInject(id = R.id.btn_google_login)
	private TButton googleLoginButton;
	@ViewInject(id = R.id.tv_info_activate)
	private TextView activateInfoText;
	@ViewInject(id = R.id.navigation_bar)
	private NavigationBar navigationBar;
	
	private final String author = "ALEX.MORGAN";
	private final String logMessage = "ALEX.MORGAN \n EcartAotFragment  ";
	/**
	 * Appended to 1 through 4 to form the markers inserted into the notice text; setupSpans finds
	 * and removes them.
	 */
	private String tagPrefix = "MYTAG_";
    private String aotAccount;

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_ecard_aot;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void layoutInit(LayoutInflater inflater,
			final Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		setupViews();
		setupListeners();
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);      
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public static Fragment newInstance() {
		return new EcartAotFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.e(author, logMessage+"oncreate");
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NLog.e(author, logMessage+"onCreateView"); 
		return super.onCreateView(inflater, container, savedInstanceState); 
	}
	
	@Override
    public void onAttach(Activity activity) {	
		NLog.e(author, logMessage+"onAttach");
	    // The account is read from the arguments once on attach and passed on as "email" when the
	    // login button is tapped.
	    super.onAttach(activity);
	    // 从arguments中读取AOT账号
	    aotAccount = getArguments().getString("AOTACCOUNT ");
    }
	
	private void setupViews() {
		googleLoginButton.setText(getString(R.string.ecard_step_activate_warranty));

		// The four markers fill the string's format slots so that setupSpans can locate the link
		// boundaries; the count 4 below must match them.
		SpannableStringBuilder spb = new SpannableStringBuilder(String.format(
				getString(R.string.ecard_notify_info_activate), tagPrefix
						+ "1", tagPrefix + "2", tagPrefix + "3", tagPrefix
						+ "4"));
		setupSpans(getActivity(), spb, 4);
		activateInfoText.setText(spb);
		activateInfoText.setMovementMethod(LinkMovementMethod.getInstance());
		activateInfoText.setHighlightColor(getResources().getColor(
				android.R.color.transparent));
		Button btnNext = navigationBar.getNextButton();
		Button btnPre = navigationBar.getBackButton();
		// Skip stores true under "next"; back stores false, cleans up and also finishes the
		// activity.
		btnNext.setText(R.string.ecard_skip);
		btnNext.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			PreferenceUtils.saveBoolean(getActivity(), "next", true); 
    			((BaseActivity) getActivity()).cleanEcartTask();
			}
		});	
		btnPre.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
         			PreferenceUtils.saveBoolean(getActivity(), "next", false); 
        			((BaseActivity) getActivity()).cleanEcartTask();
        			getActivity().finish();
			}
    	});
		
	}

	// 将成对的标记之间的文字设为可点击的链接，并删除标记
	public void setupSpans(Context context, Spannable spb, int num) {
		// Each pass pairs markers n and n+1, so pass one uses 1/2 and pass two uses 3/4.
		// startTag/2 gives link types 0 and 1. Indexes are searched again each pass because
		// earlier removals shorten the text. A missing marker gives -1, and that pair then gets no
		// span and no removal.
		int startTag = 1;
		int endTag = 2;
		while (startTag <= num) {
			String start = tagPrefix + startTag;
			String end = tagPrefix + endTag;
			int startIndex = spb.toString().indexOf(start);
			int endIndex = spb.toString().indexOf(end);
			applySpan(context, spb, startIndex, endIndex, new PolicyLinkSpan(
					startTag / 2));
			// The end marker is removed first so that startIndex stays valid. The builder shifts
			// the span on each replace, leaving it over just the text between the markers.
			if (isValidSpan(startIndex, endIndex)) {
				((SpannableStringBuilder) spb).replace(endIndex,
						endIndex + end.length(), "");
				((SpannableStringBuilder) spb).replace(startIndex,
						startIndex + start.length(), "");
			}
			startTag += 2;
			endTag += 2;
		}
	}

	public static boolean isValidSpan(int start, int end) {
		return ValidationUtils.areNonNegative(start, end);
	}

	public void applySpan(Context context, Spannable spb, int start, int end,
			ClickableSpan span) {
		if (isValidSpan(start, end)) {
			// Exclusive flags keep text inserted at either edge out of the link and its color.
			spb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.text_clickable)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private void setupListeners() {
		googleLoginButton.setOnClickListener(this);
	}

	@Override
    public void onResume() {
		NLog.e(author, logMessage+"onResume");
        super.onResume();
        // The system bars are hidden again on every resume.
        SystemBarHelper.hideSystemBars(getActivity().getWindow());         
    }
	
	@Override
    public void onPause() {
		NLog.e(author, logMessage+"onPause");
        super.onPause();        
    }
	
	@Override
    public void onStart() {
		NLog.e(author, logMessage+"onStart");
        super.onStart();
    }
	
	@Override
    public void onStop() {
		NLog.e(author, logMessage+"onStop");
        super.onStop();
    }
	 
	@Override
    public void onDestroy() 
	{
		NLog.e(author, logMessage+"onDestroy");
        super.onDestroy();
    }

	@Override
	public void onClick(View view) {
		final FragmentArgs fragmentArgs;
		switch (view.getId()) {
		case R.id.btn_google_login:
			 fragmentArgs = new FragmentArgs();
		     // The account read in onAttach is handed to the next fragment under the "email" key.
		     fragmentArgs.add("email", aotAccount);
			// 显示下一个fragment
			EcartSkipAot1_2Fragment.launch(getActivity(),fragmentArgs);
			break;
		default:
			break;
		}
	}

	/**
	 * Clickable link for the notice text. Type 0 opens TermsAndConditionActivity, type 1 starts an
	 * implicit intent with the privacy-policy action, and any other value does nothing.
	 */
	class PolicyLinkSpan extends ClickableSpan {

		int linkType;

		public PolicyLinkSpan(int position) {
			this.linkType = position;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Underline and shadow are removed, so only the foreground color span marks the link.
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
		}

		@Override
		public void onClick(View widget) {
			if (linkType == 0) {
				Intent loadIntent = new Intent(getActivity(),
						TermsAndConditionActivity.class);
				startActivity(loadIntent);
			} else if (linkType == 1) {
				Intent privacyIntent = new Intent(
						"com.blackberry.settings.TCT_PRIVACY_POLICY");
				startActivity(privacyIntent);
			}
		}
	}
}
