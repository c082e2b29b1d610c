/*
 * Collects the e-card warranty activation form, validates it, saves it locally and passes it to
 * the activation service. The form fields are the email, phone, birth date, purchase date, gender
 * and newsletter opt-in. Tapping activate runs ActivationTask, which checks the purchase date and,
 * when email is required, the email, then on the main thread either highlights the failing fields
 * or calls startActivation. saveAndActivate builds two beans from values kept in the activity's
 * fields, replaces their stored copies on a pool thread, and then either starts the service behind
 * a progress dialog or, with no network, returns to the guide page. The service's answer arrives
 * as a broadcast, caught by a receiver registered in onStart and unregistered in onStop, which
 * opens the detail page or returns to the guide.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.library.component.db.property.Extra;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.cache.UserCareDB;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.service.ecard.EcardNotifyIntentService;
import com.ralsadex.usercare.ui.widget.CustomAlertDialog;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.ErrorState;
import com.ralsadex.usercare.util.LoginPrefs;
import com.ralsadex.usercare.util.PhoneUtils;
import com.ralsadex.usercare.util.ServiceStarter;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.thread.ThreadPool;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: Ecard Activation Page
 */
public class EcardActivationInfoActivity extends BaseActivity {

    /**
     * Dialog built by showActivatingDialog; dismissActivatingDialog checks it for null and for
     * showing, so it can be called before any dialog exists or after it has closed.
     */
    private Dialog progressDialog;
    private String fillEamil;
    /**
     * Birth date as midnight of the picked day, parsed back from the displayed text; this is the
     * value sent in NewEcardBean, and it stays null until a birthday is picked.
     */
    private Long birthDate;
    /**
     * Picked purchase day with the current time of day kept; saveAndActivate sends it raw and also
     * formats it as yyyy-MM-dd.
     */
    private Long purchaseDate;
    /**
     * Raw picked birthday including time of day; it also reopens the birth picker at the last
     * choice.
     */
    private Long birthDateMillis;
    private Long purchaseDateMillis;
    private ActivationResultReceiver activationReceiver;
    /**
     * purchaseDate rendered as yyyy-MM-dd in the US locale, set in saveAndActivate for
     * EcardInfoBean.
     */
    private String fillPurchaseDate;
    /**
     * Read from the intent extra ecardFromType, defaulting to 2; the value 1 makes back navigation
     * ask the notify service to reshow before finishing.
     */
    private int fromType;
    /**
     * 1 for the male button, 0 for the female button, null until one is checked; any other checked
     * id leaves the last value in place.
     */
    private Integer gender = null;
    /**
     * 1 when the newsletter box is ticked, otherwise 0; startActivation sets it just before
     * saving.
     */
    private Integer fillNewsletter;
    /**
     * Copy of fromType sent to the server as NewEcardBean.activeType.
     */
    private Integer activeType;
    /**
     * Views marked with ViewInject are bound by that annotation to the layout view with the given
     * id.
     */
    @ViewInject(id = R.id.tv_ecard_email_title)
    private TextView emailTitle;
    @ViewInject(id = R.id.et_ecard_activation_info_email)
    private EditText emailEdit;
    @ViewInject(id = R.id.tv_ecard_phone_title)
    private TextView phoneTitle;
    @ViewInject(id = R.id.tv_activate)
    private TextView activateButton;
    @ViewInject(id = R.id.et_ecard_activation_info_phone)
    private EditText phoneEdit;
    @ViewInject(id = R.id.rl_ecard_info_birth_date)
    private RelativeLayout birthDateLayout;
    @ViewInject(id = R.id.rl_ecard_info_purchase_date)
    private RelativeLayout purchaseLayout;
    @ViewInject(id = R.id.rg_ecard_activation_gender_select)
    private RadioGroup genderGroup;
    @ViewInject(id = R.id.ll_ecard_activation_commercial)
    private LinearLayout commercialLayout;
    @ViewInject(id = R.id.tv_ecard_activation_commercial)
    private TextView commercialText;
    @ViewInject(id = R.id.checkbox_ecard_activation_commercial)
    private CheckBox commercialCheckBox;

    /**
     * These two are not injected; initViews looks them up inside purchaseLayout, so they stay null
     * until initViews has run.
     */
    private TextView purchaseTitle;
    private TextView purchaseEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefillEmail and initViews run after this call because both read the layout's views.
        setContentView(R.layout.activity_ecard_activation_info);

        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setTitle(R.string.ecard_step_activate_warranty);

        // get from activity type
        fromType = getIntent().getIntExtra("ecardFromType", 2);
        // activeType keeps the entry type separately from fromType; saveAndActivate sends it.
        activeType = fromType;

        // Runs before initViews adds the email TextWatcher, so setting the prefilled text does not
        // fire that watcher.
        prefillEmail();// Prefill email.
        initViews();// Listener
    }

    @Override
    protected void onStart() {
        super.onStart();
        NLog.e("zc", "register ecard activate broadcast");
        // A fresh receiver is created on each start, and onStop unregisters that same instance, so
        // the page listens only while it is visible.
        activationReceiver = new ActivationResultReceiver();
        IntentFilter filter = new IntentFilter(
                "com.ralsadex.usercare.ECARD_ACTIVATE_SUCCESS");
        filter.addAction("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED");

        // For an ordered broadcast this receiver runs before lower-priority ones, and on success
        // it calls abortBroadcast so they never see it.
        filter.setPriority(300);
        registerReceiver(activationReceiver, filter);
    }

    @Override
    public boolean onBackClick() {
        // For entry type 1 the page finishes here, yet super.onBackClick still runs and its result
        // is returned.
        if (fromType == 1) {
            reshowNotifyAndFinish();
        }
        return super.onBackClick();
    }

    private void reshowNotifyAndFinish() {
        // The intent is limited to this app by setPackage and started through ServiceStarter; the
        // page then finishes.
        Intent intent = new Intent(EcardNotifyIntentService.RESHOW_ACTION);
        intent.setPackage(getPackageName());
        ServiceStarter.startService(this, intent);
        finish();
    }

    private void initViews() {
        // The phone title gets only a colon, with no required mark, because no validation step
        // here checks the phone.
        SpannableStringBuilder spbPhoneNumber = appendColon(getString(R.string.ecard_phone_num));
        phoneTitle.setText(spbPhoneNumber);

        // isEmailOptional returns true, so the email title gets no required mark and the
        // newsletter row below is shown.
        if (isEmailOptional()) {
            emailTitle.setText(getResources().getString(R.string.ecard_activation_email_hint));
        } else {
            SpannableStringBuilder spb = appendRequiredMark(getString(R.string.ecard_activation_email_hint));
            emailTitle.setText(spb);
        }

        // Birthday
        final TextView birthday = (TextView) birthDateLayout
                .findViewById(R.id.tv_ecard_info_date_select);
        // The first birth picker opens at epoch millis 0, which is 1 January 1970 in UTC but 31
        // December 1969 in time zones behind UTC.
        final Calendar calendarBirthDefault = Calendar.getInstance();
        calendarBirthDefault.setTimeInMillis(0L);
        birthDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.showDatePicker(EcardActivationInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                                // Only year, month and day are overwritten, so picking 5 March
                                // 1990 at 14:30 stores 1990-03-05 14:30 local time in
                                // birthDateMillis.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                birthDateMillis = cal.getTimeInMillis();

                                // The skeleton is adapted to the device locale, so the field order
                                // and separators shown follow that locale.
                                String formatString = DateFormat.getBestDateTimePattern(
                                        getResources().getConfiguration().locale, "MM/dd/yyyy");
                                String formatBirthday = DateFormat.format(formatString,
                                        cal.getTimeInMillis()).toString();
                                birthday.setText(formatBirthday);

                                try {
                                    // The birthday is formatted with the best pattern for the
                                    // locale, then parsed back with that same pattern. The
                                    // parsed value is midnight of that day, unlike
                                    // birthDateMillis, which keeps the current time of day. If the
                                    // parse fails, birthDate keeps its previous value, which is
                                    // null before any successful pick.
                                    birthDate = new SimpleDateFormat(formatString,
                                            getResources().getConfiguration().locale)
                                            .parse(formatBirthday).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Updates the default so that reopening the picker starts on the
                                // last picked day.
                                calendarBirthDefault.setTimeInMillis(birthDateMillis);
                                NLog.i("===EcardActivationInfoActivity", "The selected birthday is %s", formatBirthday);
                            }
                        }, calendarBirthDefault.get(Calendar.YEAR), calendarBirthDefault
                                .get(Calendar.MONTH), calendarBirthDefault
                                .get(Calendar.DAY_OF_MONTH), null, null);
                NLog.i("===EcardActivationInfoActivity", "Select birth date.");
            }
        });

        // After any edit the email title and text return to their normal colors, which clears the
        // highlight set by showInvalidEmail or showMissingFields.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                emailTitle.setTextColor(getResources().
                        getColor(R.color.tv_diagnose_item_header));
                emailEdit.setTextColor(getResources()
                        .getColor(R.color.text_color_back87));
            }
        });

        // The purchase title carries the required mark because ActivationTask checks the purchase
        // date on every run.
        purchaseTitle = (TextView) purchaseLayout
                .findViewById(R.id.tv_ecard_info_date_item);
        SpannableStringBuilder spbDate = appendRequiredMark(getString(R.string.ecard_data_purchase));
        purchaseTitle.setText(spbDate);
        purchaseEdit = (TextView) purchaseLayout
                .findViewById(R.id.tv_ecard_info_date_select);
        // Fires when onDateSet writes the chosen date into purchaseEdit, which clears any
        // missing-field highlight.
        purchaseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                purchaseTitle.setTextColor(getResources().
                        getColor(R.color.text_color_back87));
                purchaseEdit.setTextColor(getResources().
                        getColor(R.color.text_color_back87));
            }
        });
        // Purchase Day
        final Calendar calendarPurchaseDefault = Calendar.getInstance();
        // calendarPurchaseDefault starts at the current time, so the first purchase picker opens
        // on today.
        purchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.showDatePicker(EcardActivationInfoActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                    int dayOfMonth) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                purchaseDateMillis = cal.getTimeInMillis();

                                String formatString = DateFormat.getBestDateTimePattern(
                                        getResources().getConfiguration().locale, "MM/dd/yyyy");
                                String formatPurchaseDay = DateFormat.format(formatString,
                                        cal.getTimeInMillis()).toString();
                                purchaseEdit.setText(formatPurchaseDay);
                                // Unlike birthDate, purchaseDate keeps the current time of day
                                // rather than midnight.
                                purchaseDate = cal.getTimeInMillis();

                                calendarPurchaseDefault.setTimeInMillis(purchaseDateMillis);
                                NLog.i("===EcardActivationInfoActivity",
                                        "The selected purchase day is %s", formatPurchaseDay);
                            }
                        }, calendarPurchaseDefault.get(Calendar.YEAR),
                        calendarPurchaseDefault.get(Calendar.MONTH),
                        calendarPurchaseDefault.get(Calendar.DAY_OF_MONTH), null, null);
                NLog.i("===EcardActivationInfoActivity", "Select purchase date.");
            }
        });

        // Maps the checked radio id to gender, which saveAndActivate sends unchanged.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_ecard_activation_gender_male:
                        gender = 1;
                        NLog.i("===EcardActivationInfoActivity", "Gender male selected.");
                        break;
                    case R.id.rb_ecard_activation_gender_female:
                        gender = 0;
                        NLog.i("===EcardActivationInfoActivity", "Gender female selected.");
                        break;
                    default:
                        NLog.i("===EcardActivationInfoActivity", "Gender unspecified.");
                }
            }
        });

        // The newsletter opt-in row is shown only when email is optional; its checkbox feeds
        // fillNewsletter.
        if (isEmailOptional()) {
            commercialLayout.setVisibility(View.VISIBLE);
            commercialText.setText(getResources().getString(R.string.ecard_activation_signup_info_bb));
        }

        // Validation runs in ActivationTask, which holds this activity only through a
        // WeakReference.
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActivationTask(EcardActivationInfoActivity.this).execute();
            }
        });
    }

    private String getPurchaseDateText() {
        return purchaseEdit.getText().toString();
    }

    private String getEmail() {
        return emailEdit.getText().toString();
    }

    /**
     * This returns a constant true, so isEmailRequired is false and every email check and email
     * highlight gated on it is skipped.
     */
    private boolean isEmailOptional() {
        return true;
    }

    /**
     * The purchase text is compared, ignoring case, with the ecard_select string; any other text
     * counts as a chosen date.
     */
    private boolean isPurchaseDateSelected() {
        String defValue = getString(R.string.ecard_select);
        return !defValue.equalsIgnoreCase(getPurchaseDateText());
    }

    /**
     * Called only from ActivationTask.onPostExecute after validation has passed.
     */
    private void startActivation() {
        fillNewsletter = commercialCheckBox.isChecked() ? 1 : 0;
        saveAndActivate();
         // The pending flag is set in both outcomes, whether the service was started or the page
         // went back to the guide because there was no network: the filled-in form waits for its
         // upload, and the home row shows it as pending until the service marks it activated.
         EcardUtils.setActivationStatus(this, "pending_activation");
    }

    /**
     * Colors the email title and field, then shows the invalid-email toast; the email TextWatcher
     * restores normal colors on the next edit.
     */
    private void showInvalidEmail() {
        emailTitle.
                setTextColor(-65536);
        emailEdit.
                setTextColor(-65536);
        showMessage(R.string.feedback_send_email_invalid_toast);
    }

    /**
     * Only the purchase date and, when required, the email are highlighted, and the
     * finish-activation message is shown in every case.
     */
    private void showMissingFields() {
        if (!isPurchaseDateSelected()) {
            purchaseTitle.setTextColor(-65536);
            purchaseEdit.setTextColor(-65536);
        }

        if (isEmailRequired() && isEmailEmpty()) {
            emailTitle.
                    setTextColor(-65536);
            emailEdit.setTextColor(-65536);
        }
        showMessage(R.string.ecard_notify_finish_activate);
    }

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(getEmail());
    }

    private boolean isEmailRequired() {
        return !isEmailOptional();
    }

    /**
     * Appends an asterisk and colors only that character red; for example, "Date" becomes "Date*"
     * with length 5, and the span 4..5 covers the asterisk.
     */
    private SpannableStringBuilder appendRequiredMark(String string) {
        SpannableStringBuilder spbDate = new SpannableStringBuilder(string + "*");
        int length = spbDate.length();
        spbDate.setSpan(new ForegroundColorSpan(Color.RED), length - 1, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spbDate;
    }

    private SpannableStringBuilder appendColon(String string) {
        SpannableStringBuilder spbDate = new SpannableStringBuilder(string + ":");
        return spbDate;
    }

    /**
     * Packs the form into EcardInfoBean, with strings, and NewEcardBean, with millis and codes,
     * stores both, and then starts the service or goes back.
     */
    private void saveAndActivate() {

        String fillDateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis()));
        // purchaseDate is set whenever onDateSet writes the purchase text, and that text is what
        // validation checked.
        Date date = new Date(purchaseDate);
        fillPurchaseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(date);

        final EcardInfoBean hzBean = new EcardInfoBean();
        hzBean.mIMEI = AppEnvironment.getImei();
        hzBean.mCreateDate = fillDateString;
        hzBean.mModel = Build.MODEL;
        hzBean.mBindEmail = getEmail();
        hzBean.mPhoneNum = phoneEdit.getText().toString();
        hzBean.mPurchaseTime = fillPurchaseDate;
        // The account name is an empty string when no user is logged in, and the same holds for
        // userId below.
        hzBean.mAccountName = LoginPrefs.isLoggedIn()
                ? LoginPrefs.getUserName() : "";

        TelephonyManager tm = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        // Long.MIN_VALUE marks a missing preference; in that case autoActiveTime is left unset on
        // the bean.
        long autoActiveTime = PrefsUtils.loadPrefLong(this, "AutoActivationTime",
                Long.MIN_VALUE);

        final NewEcardBean newEcardBean = new NewEcardBean();
        newEcardBean.imei = AppEnvironment.getImei();
        newEcardBean.cu = new DeviceInfoHelper(this).getTctCureFlag();
        newEcardBean.country = tm.getSimCountryIso();
        newEcardBean.distributor = tm.getSimOperatorName();
        newEcardBean.userId = LoginPrefs.isLoggedIn() ? LoginPrefs.getUserName() : "";
        newEcardBean.birthDate = birthDate;
        newEcardBean.gender = gender;
        newEcardBean.purchaseTime = purchaseDate;
        newEcardBean.manualCreateTime = System.currentTimeMillis();
        newEcardBean.acceptNewsletter = fillNewsletter;
        newEcardBean.phoneNum = phoneEdit.getText().toString();
        if (autoActiveTime != Long.MIN_VALUE) {
            newEcardBean.autoActiveTime = autoActiveTime;
        }
        newEcardBean.activeType = activeType;

        // The bundle carries both beans to the service, EcardInfoBean as Serializable and
        // NewEcardBean as Parcelable.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("EcardInfoBean", hzBean);
        bundle.putParcelable("NewEcardBean", newEcardBean);

        // Deleting by the same Extra key before inserting keeps one stored copy of each bean. This
        // runs on a pool thread, so it is not ordered with the service start below.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UserCareDB.getDB().deleteAll(new Extra(null, "EcardInfoBean"), EcardInfoBean.class);
                UserCareDB.getDB().deleteAll(new Extra(null, "NewEcardBean"), NewEcardBean.class);

                UserCareDB.getDB().insert(new Extra(null, "EcardInfoBean"), hzBean);
                UserCareDB.getDB().insert(new Extra(null, "NewEcardBean"), newEcardBean);
            }
        });

        // With a network the service is started and the blocking dialog shown; without one the
        // user is sent back to the guide page.
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            startActivationService(bundle);
            showActivatingDialog();
        } else {
            backToGuidePage();
        }
    }

    private void startActivationService(Bundle bundle) {
        // setPackage keeps this implicit action inside the app.
        Intent intent = new Intent("com.ralsadex.usercare.START_FROM_ACTIVITY");
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        ServiceStarter.startService(this, intent);

        NLog.i("===EcardActivationInfoActivity", "Start activating process.");
    }

    /**
     * The dialog cannot be cancelled, so the close text is the only way out; it clears
     * IsInfoActivityShowing, shows a toast and finishes the page.
     */
    private void showActivatingDialog() {
        progressDialog = new AlertDialog.Builder(this).create();
        View content = getLayoutInflater()
                .inflate(R.layout.ecard_dialog_with_loading_and_close, null);
        TextView textView = (TextView) content.findViewById(R.id.progress_dialog_close);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.savePrefBoolean(EcardActivationInfoActivity.this,
                        "IsInfoActivityShowing", false);
                showMessage(R.string.ecard_activated_toast_when_dialog_closed);
                dismissActivatingDialog();

                finish();
            }
        });
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The content is set after show() so that the AlertDialog's own layout, installed when the
        // dialog is first shown, does not replace it.
        progressDialog.setContentView(content);
        NLog.i("===EcardActivationInfoActivity", "Activating to server.");
    }

    private void dismissActivatingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        NLog.i("===EcardActivationInfoActivity", "Activate success. Dismiss dialog.");
    }

    private void backToGuidePage() {
        // back to ecard activation guidance page
        Intent intent = new Intent(this, EcardActivationGuideActivity.class);
        // The extra value -1 tells the guide page how it was reached, and finish removes this page
        // from the back stack.
        intent.putExtra("ecardFromType", -1);
        startActivity(intent);
        finish();
        NLog.i("zc",
                "Server unreachable. Back to activation guidance page.");
    }

    private void prefillEmail() {
        // The email is prefilled only for a logged-in account and left empty otherwise.
        if (LoginPrefs.isLoggedIn()) {
            fillEamil = LoginPrefs.getEmail();
            emailEdit.setText(fillEamil);
        }
        NLog.i("===EcardActivationInfoActivity", "Preload mEmail from account.");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the instance created in the matching onStart.
        unregisterReceiver(activationReceiver);
    }

    /**
     * An inner, non-static class so it can dismiss the dialog, start pages and finish this
     * activity.
     */
    class ActivationResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NLog.i("zc", "Info activity received broadcast action " + action);
            // On success the dialog closes, the detail page opens with an extra naming this page
            // as its origin, the broadcast is aborted and this page finishes.
            if ("com.ralsadex.usercare.ECARD_ACTIVATE_SUCCESS".equals(action)) {
                dismissActivatingDialog();
                Intent newIntent = new Intent(EcardActivationInfoActivity.this,
                        EcardDetailActivity.class);
                newIntent.putExtra("start_detail_activity_type",
                        "start_detail_activity_from_activation_page");
                startActivity(newIntent);
                abortBroadcast();
                finish();
                NLog.i("zc", "Info activity received broadcast.");
            } else if ("com.ralsadex.usercare.ECARD_ACTIVATE_FAILED".equals(action)) {
                dismissActivatingDialog();
                backToGuidePage();
            }
        }
    }

    /**
     * Static with a WeakReference so the task does not keep the activity alive; each phase
     * re-reads the reference and does nothing once it is cleared.
     */
    private  static class ActivationTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<EcardActivationInfoActivity> activityRef;
        private ErrorState validator;

        public ActivationTask(EcardActivationInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
            // ErrorState is built with the email-required flag as it stands when the task is
            // created.
            validator = new ErrorState(activity.isEmailRequired());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EcardActivationInfoActivity activity = activityRef.get();
            if (activity != null) {
                // This BaseActivity progress dialog is separate from progressDialog and is closed
                // by dismissProgressDialog in onPostExecute.
                activity.showProgressDialog(null, null, true, false, null);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            EcardActivationInfoActivity activity = activityRef.get();
            if (activity != null) {
                checkPurchaseDate();// firstly check purchase date
                if (activity.isEmailRequired()) {
                    checkEmail();
                }
            }

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            EcardActivationInfoActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressDialog();
                // When validation fails, the missing-field highlight and the invalid-email
                // highlight are checked independently, so both can appear.
                if (validator.isValid()) {
                    activity.startActivation();
                } else {
                    if (validator.hasMissingField()) {
                        activity.showMissingFields();
                    }
                    if (activity.isEmailRequired()
                            && validator.hasInvalidEmail()) {
                        activity.showInvalidEmail();
                    }
                }
            }
        }

        /**
         * An empty email is flagged as empty before the format check runs, so "" sets only the
         * empty state and "abc" reaches PhoneUtils.isValidEmail.
         */
        private void checkEmail() {
            EcardActivationInfoActivity activity = activityRef.get();
            if (activity != null) {
                String email = activity.getEmail();
                if (activity.isEmailEmpty()) {
                    validator.setEmailEmpty();
                } else if (!PhoneUtils.isValidEmail(email)) {
                    validator.setEmailInvalid();
                }
            }
        }

        /**
         * Sets the missing state only when the purchase text still equals the placeholder string.
         */
        private void checkPurchaseDate() {
            EcardActivationInfoActivity activity = activityRef.get();
            if (activity != null && !activity.isPurchaseDateSelected()) {
                validator.setPurchaseDateMissing();
            }
        }
    }
}
