/*
 * Shows a setup-wizard style screen that offers warranty activation through a Google account or
 * another account, built from an account array passed in the fragment arguments. onAttach loads
 * that array before the view exists, and updateViews then reads it through hasGoogleAccount to
 * pick the button text and which options are visible. The same scan stores the emails that the
 * click handler later forwards to EcartSkipAot1_2Fragment. A notice text gets two tappable links
 * by wrapping parts of a formatted string in tag markers, spanning them and then deleting the
 * markers. The navigation buttons and the back key record a "next" preference and end the task.
 */
package com.ralsadex.usercare.ui.fragment.ecard;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.setupwizardlib.view.NavigationBar;
import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.base.utils.ValidationUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.Utils;
import com.ralsadex.library.component.fragmentcontainer.FragmentArgs;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;

public class EcartSkipAotFragment extends ABaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.tv_google_linear)
	private LinearLayout googleLoginLayout;
	@ViewInject(id = R.id.btn_google_login)
	private TextView googleLoginButton;
	@ViewInject(id = R.id.tv_login_other)
	private View otherLoginView;
	@ViewInject(id = R.id.tv_info_activate)
	private TextView activateInfoView;
	@ViewInject(id = R.id.navigation_bar)
	private NavigationBar navigationBar;
	@ViewInject(id = R.id.tv_google)
	private TextView googleHintView;

	/**
	 * Filled only by loadAccounts; it stays null when the argument is missing or empty, and
	 * hasGoogleAccount then reports false.
	 */
	private Account[] accounts;
	private final String logTag = "JOHN.DOE";
	private final String logHeader = logTag + " \n EcartSkipAotFragment  ";

	/**
	 * Both emails are written as a side effect of hasGoogleAccount and read only in onClick, so
	 * they are empty until updateViews has run.
	 */
	private String otherEmail = "";
	private String googleEmail = "";
	private String tagPrefix = "MYTAG_";

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_ecard_skip_aot;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceSate) {
		super.layoutInit(inflater, savedInstanceSate);
		updateViews();
		bindClickListeners();

	}

	private void bindClickListeners() {
		googleLoginLayout.setOnClickListener(this);
		otherLoginView.setOnClickListener(this);

	}

	/**
	 * Must run after loadAccounts, because hasGoogleAccount reads the account array; otherwise the
	 * "other account" option stays invisible.
	 */
	private void updateViews() {
		if (hasGoogleAccount()) {
			googleLoginButton.setText(getActivity().getString(R.string.ecard_step_login_google_account));
			otherLoginView.setVisibility(View.VISIBLE);
			googleHintView.setVisibility(View.VISIBLE);
		} else {
			googleLoginButton.setText(getActivity().getString(R.string.ecard_step_activate_warranty));
			otherLoginView.setVisibility(View.INVISIBLE);
			googleHintView.setVisibility(View.GONE);
		}

		// The four format arguments become markers MYTAG_1 to MYTAG_4. Markers 1–2 bracket the
		// first link and 3–4 the second, so linkifyTags is called with num 4.
		SpannableStringBuilder spb = new SpannableStringBuilder(String.format(getString(R.string.ecard_notify_info_activate), tagPrefix + 1,
				tagPrefix + 2, tagPrefix + 3, tagPrefix + 4));
		linkifyTags(getActivity(), spb, 4);
		activateInfoView.setText(spb);
		activateInfoView.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops the tapped link from flashing a background color.
		activateInfoView.setHighlightColor(getResources().getColor(android.R.color.transparent));

		Button btnNext = navigationBar.getNextButton();
		Button btnPre = navigationBar.getBackButton();
		btnNext.setText(R.string.ecard_skip);
		// Skipping stores "next" as true before the task is cleaned up. Back (below) stores false
		// and also finishes the activity.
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

	/**
	 * Handles markers in pairs: i takes the values 1, 3, … and j is always i+1. For num 4 this
	 * gives the pairs (1,2) and (3,4). The span runs from the start marker to the start of the end
	 * marker. The markers are then deleted, and the builder shrinks the span to match.
	 */
	public void linkifyTags(Context context, Spannable spb, int num) {
		for (int i = 1, j = 2; i <= num; i += 2, j += 2) {
			String startTag = tagPrefix + i;
			String endTag = tagPrefix + j;
			int start = spb.toString().indexOf(startTag);
			int end = spb.toString().indexOf(endTag);

			// Integer division maps i=1 to link 0 and i=3 to link 1, which PolicyLinkSpan.onClick
			// uses to choose its target.
			PolicyLinkSpan clickableSpan = new PolicyLinkSpan(i / 2);
			setClickSpan(context, spb, start, end, clickableSpan); // setclickable span

			// The end marker is removed first. It lies after the start marker, so the start offset
			// stays correct; removing the start marker first would shift the end.
			if (hasValidRange(start, end)) {
				((SpannableStringBuilder) spb).replace(end, end + endTag.length(), "");
				((SpannableStringBuilder) spb).replace(start, start + startTag.length(), "");
			}
		}
	}

	/**
	 * indexOf returns -1 for a missing marker, so a negative bound means the pair is skipped and
	 * its text is left unchanged.
	 */
	public static boolean hasValidRange(int start, int end) {
		return ValidationUtils.areNonNegative(start, end);
	}

	public void setClickSpan(Context context, Spannable spb, int start, int end, ClickableSpan clickableSpan) {

		if (hasValidRange(start, end)) {
			spb.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.text_clickable)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Returns true at the first account of type "com.google" and stores its name. otherEmail keeps
	 * the last valid name seen before that account, or before the end of the array when no Google
	 * account exists.
	 */
	private boolean hasGoogleAccount() {

		if (accounts != null) {
			for (Account account : accounts) {
				if (TextUtils.equals(account.type, "com.google")) {
					googleEmail = account.name;
					return true;
				}
				if (ValidationUtils.isValidString(account.name)) {
					otherEmail = account.name;
				}

			}
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NLog.e(logTag, logHeader + "oncreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NLog.e(logTag, logHeader + "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity context) {
		NLog.e(logTag, logHeader + "onAttach");
		super.onAttach(context);
		// Accounts are loaded here, before any view is created, so updateViews can read them.
		loadAccounts();
	}

	@Override
	public void onResume() {
		NLog.e(logTag, logHeader + "onResume");
		super.onResume();
		Utils.hideNavigation(getActivity(), true);
	}

	@Override
	public void onPause() {
		NLog.e(logTag, logHeader + "onPause");
		super.onPause();
	}

	@Override
	public void onStart() {
		NLog.e(logTag, logHeader + "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		NLog.e(logTag, logHeader + "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		NLog.e(logTag, logHeader + "onDestroy");
		super.onDestroy();
	}

	/**
	 * A direct cast to Account[] fails when the array is delivered as Parcelable[]. The catch
	 * branch then builds a new Account[] and casts each element.
	 */
	private void loadAccounts() {
		try {
			Account[] data = (Account[]) getArguments().getParcelableArray("SYSTEMACCOUTS");
			accounts = data;
		} catch (Exception e) {
			// the array may arrive as Parcelable[], so copy it element by element
			Parcelable[] datas = getArguments().getParcelableArray("SYSTEMACCOUTS");
			if (datas != null && datas.length > 0) {
				accounts = new Account[datas.length];
				int i = 0;
				for (Parcelable account : datas) {
					accounts[i++] = (Account) account;
				}
			}

		}

	}

	public static Fragment newInstance() {
		return new EcartSkipAotFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_google_linear:
			FragmentArgs fragmentArgs = new FragmentArgs();
			fragmentArgs.add("email", googleEmail);
			EcartSkipAot1_2Fragment.launch(getActivity(), fragmentArgs);
			break;
		case R.id.tv_login_other:
			// A stored Gmail address is cleared so that the other-account flow does not start with
			// a Google email.
			if (!TextUtils.isEmpty(PreferenceUtils.getString(getActivity(),"email")) && PreferenceUtils.getString(getActivity(),"email").contains("@gmail.com")) {
				PreferenceUtils.saveString(getActivity(), "email", "");
			}

			FragmentArgs fragmentArgs1 = new FragmentArgs();
			fragmentArgs1.add("email", otherEmail);
			EcartSkipAot1_2Fragment.launch(getActivity(), fragmentArgs1);

			break;
		default:
			break;
		}

	}

	/**
	 * Does the same as the navigation back button and returns true.
	 */
	@Override
	public boolean onBackClick() {
		Toast.makeText(getActivity(), "onback", Toast.LENGTH_SHORT).show();
		PreferenceUtils.saveBoolean(getActivity(), "next", false);
		((BaseActivity) getActivity()).cleanEcartTask();
		getActivity().finish();
		return true;
	}

	/**
	 * Holds which link it stands for, 0 or 1 as set in linkifyTags; onClick does nothing for any
	 * other value.
	 */
	class PolicyLinkSpan extends ClickableSpan {
		int position;

		public PolicyLinkSpan(int position) {
			this.position = position;
		}

		/**
		 * Turns off the underline and shadow set by the default link style. The color still comes
		 * from the ForegroundColorSpan.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
		}

		@Override
		public void onClick(View widget) {
			if (position == 0) {
				// terms and conditions
				Intent loadIntent = new Intent(getActivity(), TermsAndConditionActivity.class);
				startActivity(loadIntent);

			} else if (position == 1) {
				// Starts an activity by its action string only, with no explicit component.
				Intent observor = new Intent("com.blackberry.settings.TCT_PRIVACY_POLICY");
				startActivity(observor);
			}
		}
	}

}
