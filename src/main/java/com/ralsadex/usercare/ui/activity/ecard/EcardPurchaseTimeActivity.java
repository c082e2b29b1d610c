/*
 * Lets the user choose a warranty purchase date and registers the device's e-card with that date.
 * The date starts at device time and is replaced by server time once a background lookup returns a
 * positive value. Confirming sends the device data through EcardRequestTask; a result code of 0 or
 * 1 then starts EcardInsertTask to upload the warranty record with the purchase date. Skipping
 * uploads the record with no purchase date instead. Both upload paths report back through the
 * handler as message codes that save preferences, build the card config and open
 * EcardTempNewActivity, whose cancel result also finishes this screen.
 */
package com.ralsadex.usercare.ui.activity.ecard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.base.utils.ApkInstallHelper;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.support.abiz.ABizLogic;
import com.ralsadex.library.support.task.TaskException;
import com.ralsadex.library.support.task.WorkTask;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.app.AppEnvironment;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.action.ChainAction;
import com.ralsadex.usercare.business.action.PhonePermissionAction;
import com.ralsadex.usercare.business.ecard.EcardSubmitLogic;
import com.ralsadex.usercare.business.ecard.bean.EcardInfoBean;
import com.ralsadex.usercare.business.ecard.bean.EcardReturnBean;
import com.ralsadex.usercare.business.ecard.bean.NewEcardBean;
import com.ralsadex.usercare.ui.widget.TButton;
import com.ralsadex.usercare.util.CardPrefs;
import com.ralsadex.usercare.util.DeviceInfoHelper;
import com.ralsadex.usercare.util.EcardUtils;
import com.ralsadex.usercare.util.LocaleUtils;
import com.ralsadex.usercare.util.thread.ThreadPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EcardPurchaseTimeActivity extends BaseActivity implements View.OnClickListener {
    protected static final String logTag = EcardPurchaseTimeActivity.class.getSimpleName();
	private @ViewInject(id = R.id.select_date_ll) RelativeLayout selectDateLayout;
	private @ViewInject(id = R.id.purchase_date_confirm) TButton confirmButton;
	private @ViewInject(id = R.id.time_display_tv) TextView timeDisplayView;
	private @ViewInject(id = R.id.purchase_date_tip_tv) TextView purchaseDateTipView;
    /**
     * Display-format text of the chosen date, kept in step by showTime and by both date-set paths;
     * showDatePicker parses it back to seed the picker.
     */
    private String selectedDateText;
    /**
     * Set only by showTime, to device time or server time. showDatePicker uses it as the picker's
     * max date, so choosing a date never moves that limit.
     */
    private Date selectedDate;
    private DeviceInfoHelper clientIdProvider;
    private String warrantyEmail;
	private DatePickerDialog datePickerDialog;
    /**
     * The last picked date, with the month zero-based as Calendar and DatePicker use it. The first
     * dialog is built with whatever these hold, but init in showDatePicker always resets the
     * picker before it is shown.
     */
    private int year, month, dayOfMonth;
    /**
     * Matched by case 2 in onActivityResult.
     */
    private final int requestCode = 2;
    /**
     * This is the value saved to CardPrefs and uploaded as the purchase time.
     */
    private String formattedDate;//formatted with "yyyy-MM-dd"
    /**
     * The display format follows the app locale, while the ISO format is pinned to Locale.US so
     * the stored and uploaded date does not change with the user's locale.
     */
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", LocaleUtils.getLocale());
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Created without a Looper argument on the thread that builds the activity, so its cases run
     * there. Background threads use it to post upload results (15 to 20), the server time (4097)
     * and the move to the next screen (4352).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15: // registration request failed
                    ViewUtils.dismissNormalProgressDialog();
                    ViewUtils.showMessage(R.string.card_data_update_fail);
                    break;
                case 16: // upload with purchase date succeeded
                    ViewUtils.dismissNormalProgressDialog();
                    CardPrefs.savePurchaseDate(EcardPurchaseTimeActivity.this, formattedDate);
                    CardPrefs.saveBindEmail(EcardPurchaseTimeActivity.this, warrantyEmail);
                    EcardUtils.createCardRegConfig(EcardPurchaseTimeActivity.this);
                    // Success does not start the next screen directly; it re-posts 4352 so every
                    // success path goes through that one case.
                    this.sendEmptyMessage(4352);
                    break;
                case 17: // upload with purchase date already done
                    ViewUtils.dismissNormalProgressDialog();
                    CardPrefs.savePurchaseDate(EcardPurchaseTimeActivity.this, formattedDate);
                    CardPrefs.saveBindEmail(EcardPurchaseTimeActivity.this, warrantyEmail);
                    ViewUtils.showMessage(R.string.card_data_update_repeat);
                    EcardUtils.createCardRegConfig(EcardPurchaseTimeActivity.this);
                    this.sendEmptyMessage(4352);
                    break;
                case 18: // upload with purchase date failed
                    ViewUtils.dismissNormalProgressDialog();
                    ViewUtils.showMessage(R.string.card_data_update_fail);
                    break;
                case 19: // upload without purchase date succeeded
                    ViewUtils.dismissNormalProgressDialog();
                    CardPrefs.saveBindEmail(EcardPurchaseTimeActivity.this, warrantyEmail);
                    EcardUtils.createCardRegConfig(EcardPurchaseTimeActivity.this);
                    this.sendEmptyMessage(4352);
                    break;
                case 20: // upload without purchase date already done
                    ViewUtils.dismissNormalProgressDialog();
                    CardPrefs.saveBindEmail(EcardPurchaseTimeActivity.this, warrantyEmail);
                    ViewUtils.showMessage(R.string.card_data_update_repeat);
                    EcardUtils.createCardRegConfig(EcardPurchaseTimeActivity.this);
                    this.sendEmptyMessage(4352);
                    break;
                case 4097: // server time loaded
                    // msg.obj holds the boxed long from loadServerTime; converting it to text and
                    // parsing it recovers the primitive.
                    long now = Long.parseLong(String.valueOf(msg.obj));
                    if (now > 0) {
                        showTime(now);
                    }
                    break;
                case 4352: // go on to the next step
                    Intent intent = new Intent(EcardPurchaseTimeActivity.this, EcardTempNewActivity.class);
                    startActivityForResult(intent, requestCode);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs before clientIdProvider is created. That is enough because the provider
		// is only read in submitEcard, which runs on a later click.
		setContentView(R.layout.activity_ecard_purchase_time);
		getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setTitle(R.string.card_purchase_date_edit_hint);
		initViews();
        readWarrantyEmail();
		clientIdProvider = new DeviceInfoHelper(this);
	}

    private void initViews() {
        selectDateLayout.setOnClickListener(this);
        // Builds and runs the permission chain only when no IMEI is cached yet.
        checkPhonePermission();
        // Shows device time at once. loadServerTime may later replace it, and with it whatever
        // date is shown at that moment, when a positive server time arrives.
        showTime(System.currentTimeMillis());
        setupConfirmButton();
        loadServerTime();
    }

    private void checkPhonePermission(){
        if(TextUtils.isEmpty(AppEnvironment.getImei())){
            // A denied READ_PHONE_STATE request closes the activity.
            mPermissionSnackBarAction = new PhonePermissionAction(this,purchaseDateTipView,Manifest.permission.READ_PHONE_STATE){
                @Override
                protected void onDenied() {
                    EcardPurchaseTimeActivity.this.finish();
                }
            };
            mIAction= new ChainAction(this,mPermissionSnackBarAction){
                @Override
                public void doAction() {
                    // Runs inside the chain: it records the locale country, then reads the IMEI
                    // and SIM subscriber id into AppEnvironment.
                    String country = EcardPurchaseTimeActivity.this.getResources().getConfiguration().locale.getCountry().toString();
                    AppEnvironment.setCountry(country);
                    String emei = EcardUtils.readImei(AppEnvironment.getAppContext());
                    String subscriberId = EcardUtils.getSimSubscriberId(AppEnvironment.getAppContext());
                    AppEnvironment.setSubscriberId(subscriberId);
                    AppEnvironment.setImei(emei);
                }
                @Override
                public boolean doMiddleManAction() {
                    // Returns true only when a non-empty IMEI was obtained this way; in that case
                    // it also stores the subscriber id and the locale country.
                    boolean isPermissonNotNeed=false;
                    String imei = EcardUtils.getDeviceImei(AppEnvironment.getAppContext());
                    String imsi = EcardUtils.getSubscriberIdViaMiddleman(AppEnvironment.getAppContext());
                    if (!TextUtils.isEmpty(imei)) {
                        NLog.i("EcardPurchaseTimeActivity Permission", "doMiddleManAction");
                        AppEnvironment.setImei(imei);
                        AppEnvironment.setSubscriberId(imsi);
                        String country = EcardPurchaseTimeActivity.this.getResources().getConfiguration().locale.getCountry().toString();
                        AppEnvironment.setCountry(country);
                        isPermissonNotNeed=true;
                    }
                    return isPermissonNotNeed;
                }
            };
            // The request flag is set on the snackbar action before the chain is run.
            mPermissionSnackBarAction.setRequest(true);
            runPermissionAction();
        }
    }

    private void readWarrantyEmail() {
        Intent intent = getIntent();
        if (intent != null) {
            // May leave warrantyEmail null; the confirm and skip paths fall back to the bound
            // email in CardPrefs when it is empty.
            warrantyEmail = intent.getStringExtra("warranty_email");
        }
    }

    private void setupConfirmButton() {
        confirmButton.setEnabled(true);
        confirmButton.setOnClickListener(this);
    }

    private void showTime(long currentMills) {
        // All three forms come from the same millis value. The ISO form is uploaded, the display
        // form is shown and parsed back later, and the Date becomes the picker's max date.
        formattedDate = isoDateFormat.format(currentMills);
        selectedDateText = displayDateFormat.format(currentMills);
        selectedDate = new Date(currentMills);
        timeDisplayView.setText(selectedDateText);
    }

    public void loadServerTime() {
        // The network call runs on ThreadPool. Only a positive result is posted, so a failed
        // lookup leaves the device time on screen.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long svrTimeNow = ApkInstallHelper.getServerTime();
                if (svrTimeNow > 0) {
                    Message msg = Message.obtain();
                    msg.what = 4097;
                    msg.obj = svrTimeNow;
                    handler.sendMessage(msg);
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.purchase_date_confirm) {
			if (mEasyTracker != null) {
				mEasyTracker.send(MapBuilder.createEvent("界面点击","电子保卡购买日期点击","电子保卡购买日期点击", null).build());
			}
			String model = Build.MODEL;//手机型号
			String imei = AppEnvironment.getImei();
			// Prefers the email passed in the intent and falls back to the email saved in
			// CardPrefs.
			warrantyEmail = TextUtils.isEmpty(warrantyEmail) ? CardPrefs.getBindEmail(this) : warrantyEmail;
			submitEcard(imei, warrantyEmail, model);
		} else if (id == R.id.select_date_ll) {
			showDatePicker(selectedDate);
		} else if (id == R.id.skip_purchase_time_tv) {
			skipPurchaseTime();
		}
	}

    private void submitEcard(String imei, String email, String model) {
        // The progress dialog stays up until the handler or a task's onFailure dismisses it.
        ViewUtils.createNormalProgressDialog(this, SystemUtility.getString(R.string.request_loading), true).show();
        TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        NewEcardBean ecardBean = new NewEcardBean();
        ecardBean.imei = imei;
        ecardBean.cu = clientIdProvider.getTctCureFlag();
        ecardBean.model = model;
        ecardBean.email = email;
        // Country and distributor come from the SIM's ISO country code and operator name rather
        // than the device locale.
        ecardBean.country = mTm.getSimCountryIso();
        ecardBean.distributor = mTm.getSimOperatorName();
        ecardBean.userId = "";
        new EcardRequestTask(ecardBean).execute();
    }

    /**
     * msgStatus is a base code that the upload result is added to. With base 19, a ret of 0 posts
     * 19 (uploaded) and a ret of 1 posts 20 (already done).
     */
    private void uploadEcard(final int msgStatus, final String imei, final String user, final String date, final String model, final String email, final String purchaseDate, final String name) {
        ThreadPool.execute(new Runnable() {
           @Override
           public void run() {
                //upload the bind email to the warranty server.
                int ret = EcardUtils.uploadWarrantyWithEmail(imei, user, date, model, email, purchaseDate, name);
                Message msg = Message.obtain();
                msg.what = msgStatus + ret;
                handler.sendMessage(msg);
            }
        });
    }

	private void skipPurchaseTime() {
		// Clears any stored purchase date before the upload, so an earlier date does not survive a
		// skip.
		CardPrefs.savePurchaseDate(this, "");//save the empty string
		String model = Build.MODEL;//手机型号
		String imei = AppEnvironment.getImei();
		String userId = "12345678900";
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
		warrantyEmail = TextUtils.isEmpty(warrantyEmail) ? CardPrefs.getBindEmail(this) : warrantyEmail;
		uploadEcard(19, imei, userId, date, model, warrantyEmail, "", "");
	}

	private void showDatePicker(Date maxDate) {
		// The dialog is built once and reused. The Cancel and Done buttons are attached only on
		// that first build.
		if (datePickerDialog == null) {
			datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, dayOfMonth);
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    datePickerDialog.dismiss();
                }
            });
			datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_done), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // Reads the date straight from the picker. The month is zero-based, which is
                    // why the text below adds one; month index 2 gives "3".
                    year = datePickerDialog.getDatePicker().getYear();
                    month = datePickerDialog.getDatePicker().getMonth();
                    dayOfMonth = datePickerDialog.getDatePicker().getDayOfMonth();
                    // Built without zero padding, for example day 5 and month index 2 give "5/3/"
                    // plus the year. displayDateFormat still parses this because the "/"
                    // separators bound each numeric field.
                    selectedDateText = dayOfMonth + "/" + (month + 1) + "/" + year;
                    updateDate(year, month, dayOfMonth);
                }
            });
            // With both flags off, the dialog closes only through its Cancel or Done button.
            datePickerDialog.setCancelable(false);
            datePickerDialog.setCanceledOnTouchOutside(false);
        }

        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            //the dialog is already showing, so don't show it again
		} else {
			Date lastestDate = null;
			try {
				// Parses the shown text back to a Date; a parse failure is only logged.
				lastestDate = displayDateFormat.parse(selectedDateText);
			} catch (ParseException e) {
				NLog.e(logTag, "parse the dateStr to date exception.");
			} catch(Exception e) {
				NLog.printStackTrace(e);
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lastestDate);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			// A max date is set only when the parsed date is positive and not in the future. The
			// limit is selectedDate (device time or server time), not the date just picked.
			if (lastestDate.getTime() <= 0 || lastestDate.getTime() > System.currentTimeMillis()) {
				//leave the max date unset
			} else {
				datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
			}
            // init moves the picker to the parsed date each time the dialog opens; the change
            // listener does nothing.
            datePickerDialog.getDatePicker().init(year, month, dayOfMonth, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                }
            });
            datePickerDialog.setTitle(getString(R.string.card_purchase_date_title));
            datePickerDialog.show();
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            EcardPurchaseTimeActivity.this.year = year;
            EcardPurchaseTimeActivity.this.month = monthOfYear;
            EcardPurchaseTimeActivity.this.dayOfMonth = dayOfMonth;
            // this.month has just been set to monthOfYear, so the text gets the one-based month.
            selectedDateText = dayOfMonth + "/" + (month + 1) + "/" + year;
            updateDate(EcardPurchaseTimeActivity.this.year, EcardPurchaseTimeActivity.this.month, EcardPurchaseTimeActivity.this.dayOfMonth);
        }
    };

    private void updateDate(int y, int m, int d) {
        // Starts from the current instant and replaces only year, month and day, so the time of
        // day stays. Both ISO and display text are produced from the result.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, y);
        mCalendar.set(Calendar.MONTH, m);
        mCalendar.set(Calendar.DAY_OF_MONTH, d);
        long timeInMillis = mCalendar.getTimeInMillis();
        formattedDate = isoDateFormat.format(timeInMillis);
        timeDisplayView.setText(displayDateFormat.format(timeInMillis));
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
            case 2:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                break;
		}
	}

	/**
	 * Runs the e-card submit off the UI thread. workInBackground returns an EcardReturnBean, which
	 * onSuccess hands to handleEcardResult.
	 */
	class EcardRequestTask extends WorkTask {
		NewEcardBean bean;
		public EcardRequestTask(NewEcardBean ecardBean) {
			bean = ecardBean;
		}

        @Override
        protected void onPrepare() {
            super.onPrepare();
        }

        @Override
		public Object workInBackground(Object... arg0)
				throws TaskException {
			return requestEcard();
		}

		//执行http请求
		public EcardReturnBean requestEcard() throws TaskException {
			// The cache is disabled, so each confirm makes a fresh request.
			EcardSubmitLogic logic = EcardSubmitLogic.create(ABizLogic.CacheMode.disable);
			return logic.submitEcard(bean);
		}

		@Override
		protected void onFailure(TaskException exception) {
			super.onFailure(exception);
			ViewUtils.dismissNormalProgressDialog();	
			EcardPurchaseTimeActivity.this.showMessage(exception.getMessage());
		}

		@Override
		protected void onSuccess(Object obj) {
			handleEcardResult((EcardReturnBean) obj);
		}

		protected void handleEcardResult(EcardReturnBean result) {
			super.onSuccess(result);
			// Result codes 0 and 1 both go on to the warranty upload; any other code posts 15.
			if (result.code == 0 || result.code == 1) {
				// register the card info with the warranty service
				String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
                String purchaseTime = TextUtils.isEmpty(formattedDate)?"":formattedDate;
                EcardInfoBean hzBean = new EcardInfoBean();
				hzBean.mIMEI = bean.imei;		
				hzBean.mCreateDate = date;		
				hzBean.mModel = bean.model;
				hzBean.mBindEmail = bean.email;
                hzBean.mPurchaseTime = purchaseTime;
                hzBean.mAccountName = "";
				new EcardInsertTask(hzBean).execute();
			} else {
				Message msg = Message.obtain();
				msg.what = 15;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onFinished() {
			super.onFinished();
		}
	}

	/**
	 * Uploads the warranty record off the UI thread. The integer result is turned into a handler
	 * code by handleInsertResult.
	 */
	class EcardInsertTask extends WorkTask {
		EcardInfoBean info;

		public EcardInsertTask(EcardInfoBean hzBean) {
			info = hzBean;
		}

		@Override
		protected void onSuccess(Object obj) {
			handleInsertResult((Integer)obj);
		}

		@Override
		public Object workInBackground(Object... arg0) throws TaskException {
			return insertEcard();
		}

		public Integer insertEcard() throws TaskException {
            // Uses the same fixed user id string as skipPurchaseTime.
            int ret = EcardUtils.uploadWarrantyWithEmail(info.mIMEI, "12345678900", info.mCreateDate, info.mModel, info.mBindEmail, info.mPurchaseTime, info.mAccountName);
			return ret;
		}

		protected void handleInsertResult(Integer ret) {
			super.onSuccess(ret);
			Message msg = Message.obtain();
			// The upload result is added to base 16, so 0 posts 16 (uploaded) and 1 posts 17
			// (already done), matching the handler's cases.
			msg.what = 16 + ret;
			handler.sendMessage(msg);
		}

		@Override
		protected void onFailure(TaskException exception) {
			super.onFailure(exception);
			ViewUtils.dismissNormalProgressDialog();	
			EcardPurchaseTimeActivity.this.showMessage(exception.getMessage());
		}
    }

    /**
     * Does nothing when checkPhonePermission built no chain, which happens whenever an IMEI was
     * already cached.
     */
    public void runPermissionAction(){
        if(mIAction != null){
            mIAction.run();
        }
    }
}
