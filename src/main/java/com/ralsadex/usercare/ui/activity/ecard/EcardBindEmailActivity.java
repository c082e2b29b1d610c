/*
 * Collects the email address for binding an e-card and sends it on to the purchase-time step. The
 * field is filled first from the logged-in account and then from an "email" intent extra, so a
 * non-empty extra wins. The bind button works only while the field has text. A click validates the
 * address and starts EcardPurchaseTimeActivity with request code 1; the result closes this screen
 * once a card registration config exists. When no IMEI is known yet, a phone-state permission
 * action is chained with an action that stores IMEI, subscriber id and country in AppEnvironment,
 * and a denied permission closes the activity.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.ValidationUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.ui.widget.TButton;
import com.ralsadex.usercare.ui.widget.UnderlineView;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.LoginPrefs;

public class EcardBindEmailActivity extends BaseActivity implements View.OnClickListener{
    
    private final int type = 1;
    
    @ViewInject(id = R.id.card_bind_email_bt)
    private TButton bindButton;
    @ViewInject(id = R.id.bind_email_tip_tv)
    LinearLayout bindEmailTipLayout;
    @ViewInject(id = R.id.confirm_bind_email_et)
    private EditText confirmEmailEdit;
    @ViewInject(id = R.id.confirm_bind_email_et_underline)
    private UnderlineView underlineView;

    /**
     * setupViews must run before the two fill methods: it disables the button and attaches the
     * text watcher, so the setText calls that follow fire afterTextChanged and enable the button
     * when a prefilled address is non-empty.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.setContentView(R.layout.activity_ecard_bind_email);
        
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setTitle(R.string.binding_email);
        
        setupViews();
        fillEmailFromAccount();
        fillEmailFromIntent();
        
   }

    private void fillEmailFromAccount() {
        if (LoginPrefs.isLoggedIn()) {
            String email = LoginPrefs.getEmail();
            
            confirmEmailEdit.setText(email);
        }
    }
    
    private void fillEmailFromIntent() {
        String email = this.getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(email)) {
            confirmEmailEdit.setText(email);
        }
    }
    
    /**
     * Wires the underline to the field's focus, starts with the button disabled, and keeps the
     * button state in step with the field's text.
     */
    private void setupViews() {
        underlineView.attachFocusListener(confirmEmailEdit);
        confirmEmailEdit.clearFocus();
        confirmEmailEdit.requestFocus();
        setConfirmEnabled(false);
        confirmEmailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A null or empty Editable becomes "", so the button is disabled whenever the
				// field is cleared and enabled as soon as it holds at least one character.
				String email = TextUtils.isEmpty(confirmEmailEdit.getText()) ? "" : confirmEmailEdit.getText().toString();
				if(!TextUtils.isEmpty(email)){
					setConfirmEnabled(true);
				}else{
					setConfirmEnabled(false);
				}
			}
		});
        
        // Request the phone state permission when the IMEI is not known yet
        if (TextUtils.isEmpty(AppEnvironment.getImei())) {
            // If the permission is denied the activity finishes, because the device values below
            // cannot be read without it.
            this.mPermissionSnackBarAction = new PhonePermissionAction(this, bindEmailTipLayout, Manifest.permission.READ_PHONE_STATE) {
                @Override
                protected void onDenied(){
                    EcardBindEmailActivity.this.finish();
                }
            };
            // Chains the permission action with the device-value reader, and the chain is started
            // by runAction.
            mIAction = new ChainAction(this, this.mPermissionSnackBarAction) {
                @Override
                public boolean doMiddleManAction() {
                    // Returns true only when a non-empty IMEI came back; only then are IMEI,
                    // subscriber id and country stored, and otherwise AppEnvironment is left
                    // unchanged.
                    boolean ret = false;
                    String imei = EcardUtils.getDeviceImei(AppEnvironment.getAppContext());
                    String subscriberId = EcardUtils.getSubscriberIdViaMiddleman(AppEnvironment.getAppContext());
                    if(!TextUtils.isEmpty(imei)){
                        NLog.i("EcardBindEmailActivity Permission", "doMiddleManAction");
                        ret = true;
                        AppEnvironment.setImei(imei);
                        AppEnvironment.setSubscriberId(subscriberId);
                        String country = EcardBindEmailActivity.this.getResources().getConfiguration().locale.getCountry().toString();
                        AppEnvironment.setCountry(country);
                    }
                    return ret;
                }
                @Override
                public void doAction() {
                    String country = EcardBindEmailActivity.this.getResources().getConfiguration().locale.getCountry().toString();
                    AppEnvironment.setCountry(country);
                    String imei = EcardUtils.readImei(AppEnvironment.getAppContext());
                    String subscriberId = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());
                    AppEnvironment.setSubscriberId(subscriberId);
                    AppEnvironment.setImei(imei);
                }};
            mPermissionSnackBarAction.setRequest(true);
            runAction();
        }
    }

    /**
     * mIAction is set only when the IMEI was missing in setupViews, so the null check makes this a
     * no-op otherwise.
     */
    public void runAction() {
        if (mIAction != null) {
            mIAction.run();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * The click listener is removed along with disabling, so a disabled button can never reach
     * onClick.
     */
    private void setConfirmEnabled(Boolean isEnabled) {
    	
        if (isEnabled) {
            bindButton.setEnabled(true);
            bindButton.setOnClickListener(this);
        } else {
            bindButton.setEnabled(false);
            bindButton.setOnClickListener(null);
        }
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_bind_email_bt:
			if (mEasyTracker != null) {
	            mEasyTracker.send(MapBuilder.createEvent("界面点击",
	            		"电子保卡绑定邮箱点击",
	            		"电子保卡绑定邮箱点击", null)
	                .build());
	        }
			// An empty field becomes "", and ValidationUtils decides whether the address is
			// acceptable; a rejected address only shows the bad_email message and stays on this
			// screen.
			String addressString = TextUtils.isEmpty(confirmEmailEdit.getText()) ? "" : confirmEmailEdit.getText().toString();
			if(!ValidationUtils.isValidString(addressString)){
				ViewUtils.showMessage(R.string.bad_email);
			}else{
				goToPurchaseTime(addressString);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Request code 1 here is the case that onActivityResult handles.
	 */
	private void goToPurchaseTime(String address){
		 Intent purchaseIntent = new Intent(this, EcardPurchaseTimeActivity.class);
		 purchaseIntent.putExtra("warranty_email", address);
         startActivityForResult(purchaseIntent, 1);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored. This screen finishes only if EcardUtils reports a card
		// registration config, so the user can retry when registration did not complete.
		switch (requestCode) {
        case 1:
        	if(EcardUtils.hasCardRegConfig(this)){
        		finish();
        	}
            break;
        default:
            break;
		}
	}
}
