/*
 * Shows an e-warranty activation guide or a no-network page, chosen by how the activity was
 * launched and whether EcardUtils reports the device as already uploaded. onCreate derives
 * fromType from the intent, and setupGuideView uses it to pick the page or to finish at once. The
 * guide page builds a sentence with two clickable links by locating marker words in the formatted
 * string. When no IMEI is stored, it first runs a permission chain that fills device identifiers
 * into AppEnvironment. Register hands fromType to the info step and closes this screen.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.service.ecard.EcardNotifyIntentService;
import com.ralsadex.usercare.ui.activity.Regulatory.TermsAndConditionActivity;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.LocaleUtils;
import com.ralsadex.usercare.util.ServiceStarter;

public class EcardActivationGuideActivity extends BaseActivity {

    @ViewInject(id = R.id.iv_ecard_activation_guide)
    private ImageView activationGuideImage;

    @ViewInject(id = R.id.iv_ecard_activation_close)
    private ImageView activationCloseImage;

    @ViewInject(id = R.id.tv_ecard_activation_guide)
    private TextView activationGuideText;

    @ViewInject(id = R.id.tv_ecard_activation_guide_des)
    private TextView activationGuideDesText;

    @ViewInject(id = R.id.tv_register)
    private TextView registerText;

    @ViewInject(id = R.id.tv_ecard_tos_pp)
    private TextView tosPpText;

    @ViewInject(id = R.id.tv_close)
    private TextView closeText;

    /**
     * Launch source: -1 picks the no-network page, 1 makes back reshow the notification, and 3
     * marks the action launch; the value is also forwarded to the info step.
     */
    private int fromType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_activation_guide);

        Intent intent = getIntent();
        // The action test comes first, so that action always gives 3 even when an ecardFromType
        // extra is present; otherwise a missing extra gives 2.
        if (!TextUtils.isEmpty(intent.getAction()) && ("com.ralsadex.usercare.ecard.4enjoynow".equals(intent.getAction()))) {
            fromType = 3;
        } else {
            fromType = intent.getIntExtra("ecardFromType", 2);
        }
        setupGuideView();

    }

    @Override
    public boolean onBackClick() {
        // sendEcardNotify finishes the activity, and super.onBackClick still runs afterwards.
        if (fromType == 1) {
            sendEcardNotify();
        }
        return super.onBackClick();
    }

    private void sendEcardNotify() {
        Intent intent = new Intent(EcardNotifyIntentService.RESHOW_ACTION);
        // Limiting the intent to this package keeps the action from resolving to another app's
        // service.
        intent.setPackage(getPackageName());
        ServiceStarter.startService(this, intent);
        finish();
    }

    private void setupGuideView() {
        // The no-network check comes first, so -1 shows that page even on an uploaded device; any
        // other type on an uploaded device closes at once.
        if (fromType == -1) {
            showNoInternet();
        } else if (!EcardUtils.isUploadedToServer(this)) {
            showActivationGuide();
        } else {
            finish();
        }
    }

    private void showActivationGuide() {
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setTitle(R.string.ecard_step_warranty);

        // Does work only when no IMEI is stored yet.
        initPermissionAction();

        activationGuideImage.setVisibility(View.VISIBLE);
        activationCloseImage.setVisibility(View.GONE);
        closeText.setVisibility(View.GONE);


        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivationInfo();
                NLog.i("===EcardActivationGuide", "Go to next activation step.");
            }
        });

        // The four format slots are filled with marker words so each link's bounds can be found in
        // any translation; every translation must keep all four slots, with each end marker after
        // its start.
        SpannableStringBuilder spb = new SpannableStringBuilder(String.format(getString(R.string.ecard_notify_info_activate), "spanTag1", "spanTag2", "spanTag3", "spanTag4"));
        String tagStart = "spanTag1";
        String tagEnd = "spanTag2";
        int posStart = spb.toString().indexOf(tagStart);
        int posEnd = spb.toString().indexOf(tagEnd);
        // e.g. for 'Read spanTag1TermsspanTag2 now' posStart is 5 and posEnd 18, so the span first
        // covers 5 to 26.
        spb.setSpan(new ClickListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loadIntent = new Intent(EcardActivationGuideActivity.this, TermsAndConditionActivity.class);
                startActivity(loadIntent);
            }
        }), posStart, posEnd + tagEnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The end marker goes first so posStart still points at the start marker; in the example
        // the span shrinks to 5 to 18, then to 5 to 10, exactly 'Terms'.
        spb.replace(posEnd, posEnd + tagEnd.length(), "");
        spb.replace(posStart, posStart + tagStart.length(), "");

        tagStart = "spanTag3";
        tagEnd = "spanTag4";
        // Looked up again on the edited text, because removing the first pair shifted later text
        // 16 characters left.
        posStart = spb.toString().indexOf(tagStart);
        posEnd = spb.toString().indexOf(tagEnd);
        spb.setSpan(new ClickListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy opens through an implicit action, resolved by whichever
                // activity handles it.
                startActivity(new Intent("com.blackberry.settings.TCT_PRIVACY_POLICY"));
            }
        }), posStart, posEnd + tagEnd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.replace(posEnd, posEnd + tagEnd.length(), "");
        spb.replace(posStart, posStart + tagStart.length(), "");

        tosPpText.setText(spb);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        tosPpText.setMovementMethod(LinkMovementMethod.getInstance());

        NLog.i("===EcardActivationGuide", "Start activating e-warranty.");
    }

    private void openActivationInfo() {
        Intent intent = new Intent(this, EcardActivationInfoActivity.class);
        intent.putExtra("ecardFromType", fromType);
        startActivity(intent);
        // Finishing here keeps this guide out of the back stack once the next step opens.
        finish();
    }

    private void showNoInternet() {
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setTitle(R.string.ecard_step_activate_warranty);

        activationGuideImage.setVisibility(View.GONE);
        activationCloseImage.setVisibility(View.VISIBLE);
        activationGuideText.setText(R.string.ecard_no_internet);

        String msgDes = getString(R.string.ecard_no_internet_des);
        String language = LocaleUtils.getLocale().getLanguage();
        // Adds a full stop only when the text ends without one: '。' for zh in any case or a code
        // starting with zh, and '.' otherwise, including when no language is set.
        if (!TextUtils.isEmpty(msgDes) && !msgDes.endsWith(".") && !msgDes.endsWith("。")) {
            if (TextUtils.isEmpty(language)) {
                msgDes += ".";
            } else {
                if ("zh".equalsIgnoreCase(language) || language.startsWith("zh")) {
                    msgDes += "。";
                } else {
                    msgDes += ".";
                }
            }
        }
        activationGuideDesText.setText(msgDes);
        closeText.setVisibility(View.VISIBLE);

        registerText.setVisibility(View.GONE);
        tosPpText.setVisibility(View.GONE);

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        NLog.i("===EcardActivationGuide", "Server can not be reached.");
    }

    private void closePage() {
        finish();
    }

    private void initPermissionAction() {
        // The permission chain is built and run only while no IMEI is stored; otherwise nothing is
        // started here.
        if (TextUtils.isEmpty(AppEnvironment.getImei())) {
            mPermissionSnackBarAction = new PhonePermissionAction(this, tosPpText, Manifest.permission.READ_PHONE_STATE) {
                @Override
                protected void onDenied() {
                    EcardActivationGuideActivity.this.finish();
                }
            };

            // doMiddleManAction succeeds only with a non-empty IMEI and stores the IMEI,
            // subscriber id and locale country only then; doAction stores the country and the
            // values from the other readers even when they are empty.
            mIAction = new ChainAction(this, mPermissionSnackBarAction) {
                @Override
                public boolean doMiddleManAction() {
                    String imei = EcardUtils.getDeviceImei(AppEnvironment.getAppContext()); // IMEI
                    String imsi = EcardUtils.getSubscriberIdViaMiddleman(AppEnvironment.getAppContext()); // IMSI
                    if (!TextUtils.isEmpty(imei)) {
                        NLog.i("EcardPurchaseTimeActivity Permission",
                                "doMiddleManAction");
                        AppEnvironment.setImei(imei);
                        AppEnvironment.setSubscriberId(imsi);

                        String country = EcardActivationGuideActivity.this.getResources().getConfiguration().locale.getCountry().toString();
                        AppEnvironment.setCountry(country);

                        return true;
                    }
                    return false;
                }

                @Override
                public void doAction() {
                    String country = EcardActivationGuideActivity.this.getResources().getConfiguration().locale.getCountry().toString();
                    AppEnvironment.setCountry(country);

                    String emei = EcardUtils.readImei(AppEnvironment.getAppContext());
                    String subscriberId = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());
                    AppEnvironment.setSubscriberId(subscriberId);
                    AppEnvironment.setImei(emei);
                }
            };

            mPermissionSnackBarAction.setRequest(true);
            runPendingAction();
        }

    }

    public void runPendingAction() {
        // Null-checked because the chain may never have been built.
        if (mIAction != null) {
            mIAction.run();
        }
    }

    /**
     * Clickable span without underline that forwards clicks to a listener.
     */
    class ClickListenerSpan extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener clickListener;

        public ClickListenerSpan(View.OnClickListener onClickListener) {
            clickListener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            // Serves both ClickableSpan and View.OnClickListener, since the two onClick signatures
            // match.
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the link color and underline, and both are then overridden with the
            // clickable text color and no underline.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.text_clickable));
            ds.setUnderlineText(false);
        }
    }


}
