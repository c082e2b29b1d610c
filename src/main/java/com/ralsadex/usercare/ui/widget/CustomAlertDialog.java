/*
 * Builds and shows a customized alert dialog with a title and icon row, a message or a custom
 * view, and up to two buttons. The static factories turn resource ids into text, create the
 * dialog, store every value in its AlertController and call show(). show() triggers onCreate,
 * where installContent inflates the layout and fills the views from those stored fields. A button
 * click becomes a Message on ButtonHandler, which calls the caller's listener and then, unless
 * auto-dismiss is off, dismisses the dialog. showDatePicker is a separate helper for the platform
 * date picker.
 */
package com.ralsadex.usercare.ui.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;

import java.lang.ref.WeakReference;

/**
 * 自定义dialog界面
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Read and cleared by the next dialog whose setupContent places a custom view, so each
     * setUseMaxHeight(true) affects at most one such dialog; dialogs without a custom view leave
     * the flag set.
     */
    private static boolean useMaxHeight = false;

    AlertController controller;

    public CustomAlertDialog(Context context) {
        super(context, R.style.AlertDialogTheme);
        Window window = getWindow();

        // The controller only stores values until onCreate; its view fields stay null until
        // installContent runs.
        controller = new AlertController(getContext(), this, window);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on the first show, so every setter the factories call before show() is already in
        // the controller's fields when the layout is filled.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets the message ScrollView consume scrolling keys first; any other key falls through to
        // the default Dialog handling, such as back.
        if (controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 是否需要限制dialog最大高度
     * 
     * @param useMaxHeight
     */
    public static void setUseMaxHeight(boolean useMaxHeight) {
        CustomAlertDialog.useMaxHeight = useMaxHeight;
    }

    /**
     * Runs on the Looper of the thread that built the dialog. It holds the dialog only weakly, so
     * a listener may receive a null dialog if the dialog has been collected.
     */
    private static final class ButtonHandler extends Handler {
        private WeakReference<DialogInterface> dialogRef;
        /**
         * Does not clash with the button cases, whose DialogInterface constants are negative.
         */
        private static final int MSG_DISMISS_DIALOG = 1;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_POSITIVE:
                // A button message carries the caller's listener in obj; the listener receives the
                // dialog and the button constant, for example BUTTON_POSITIVE.
                if (msg.obj != null) {
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                }
                break;

            case MSG_DISMISS_DIALOG:
                ((DialogInterface) msg.obj).dismiss();
                break;
            }
        }
    }

    /**
     * 创建一个定制的dialog 使用layout+实现OnClickListener
     * 
     * @param button1TitleResId 右边为正向的选项
     * @param button2TitleResId 左边为负向的选项
     * @return
     */
    public static Dialog createMessageDialog(Context context, int titleResId, int iconResId, CharSequence dialogContent,
            int button1TitleResId, int button2TitleResId, OnClickListener listener, boolean backKeyCancelable) {
        // Delegates with a single-line title. Button ids at or below 0 mean no button, and the
        // returned dialog is already showing.
        return createMessageDialogSingleLine(context, titleResId, iconResId, dialogContent, button1TitleResId,
                button2TitleResId, listener, backKeyCancelable, true);
    }

    /**
     * 创建一个定制的dialog 使用layout+实现OnClickListener
     * 
     * @param titleResId
     * @param dialogContent
     * @param positiveButtonResId 右边为正向的选项
     * @param negativeButtonResId 左边为负向的选项
     * @param listener
     * @param backKeyCancelable
     * @param isTitleSingleLine title(可能有icon) 单行还是多行显示
     * @return
     */
    public static Dialog createMessageDialogSingleLine(Context context, int titleResId, int iconResId,
            CharSequence dialogContent, int positiveButtonResId, int negativeButtonResId, OnClickListener listener,
            boolean backKeyCancelable, boolean isTitleSingleLine) {

        CharSequence title = null;
        CharSequence positiveButtonTitle = null;
        CharSequence negativeButtonTitle = null;

        // An id at or below 0 leaves its text null, which later hides that title or button.
        if (titleResId > 0) {
            title = context.getText(titleResId);
        }
        if (positiveButtonResId > 0) {
            positiveButtonTitle = context.getText(positiveButtonResId);
        }
        if (negativeButtonResId > 0) {
            negativeButtonTitle = context.getText(negativeButtonResId);
        }

        return showMessageDialog(context, title, iconResId, dialogContent, positiveButtonTitle, negativeButtonTitle,
                listener, backKeyCancelable, isTitleSingleLine);
    }

    /**
     * 创建一个定制的dialog 使用layout+实现OnClickListener
     * 
     * @param title
     * @param dialogContent
     * @param positiveButtonTitle 右边为正向的选项
     * @param negativeButtonTitle 左边为负向的选项
     * @param listener
     * @param backKeyCancelable
     * @param isTitleSingleLine
     * @return
     */
    public static Dialog showMessageDialog(Context context, CharSequence title, int iconResId,
            CharSequence dialogContent, CharSequence positiveButtonTitle, CharSequence negativeButtonTitle,
            OnClickListener listener, boolean backKeyCancelable, boolean isTitleSingleLine) {

        // Every setter below runs before show(), so each one only fills controller fields that
        // installContent reads later.
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.controller.setTitle(title);
        dialog.controller.setIconResId(iconResId);

        dialog.controller.setMessage(dialogContent);

        dialog.controller.setTitleSingleLine(isTitleSingleLine);

        // A null or empty title skips setButton and leaves that button hidden; with neither button
        // set, the whole button panel is hidden. Auto-dismiss keeps its default of true here.
        if (!TextUtils.isEmpty(positiveButtonTitle)) {
            dialog.controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonTitle, listener, null);
        }
        if (!TextUtils.isEmpty(negativeButtonTitle)) {
            dialog.controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTitle, listener, null);
        }

        // Controls whether the back key cancels the dialog.
        dialog.setCancelable(backKeyCancelable);

        dialog.show();

        return dialog;
    }
    
    /**
     * 创建一个定制Dailog 用于显示view
     * 
     * @param titleResId
     * @param iconResId
     * @param view
     * @param positiveButtonResId
     * @param negativeButtonResId
     * @param listener
     * @param backKeyCancelable
     * @return
     */
    public static Dialog createViewDialog(Context context, int titleResId, int iconResId, View view,
            int positiveButtonResId, int negativeButtonResId, OnClickListener listener, boolean backKeyCancelable) {

        // Passes autoDismiss as true through createViewDialogSingleLine; call showViewDialog
        // directly to keep the dialog open after a button tap.
        return createViewDialogSingleLine(context, titleResId, iconResId, view, positiveButtonResId, negativeButtonResId,
                listener, backKeyCancelable, true);
    }

    /**
     * 创建一个定制Dailog 用于显示view
     * 
     * @param titleResId
     * @param iconResId
     * @param view
     * @param positiveButtonResId
     * @param negativeButtonResId
     * @param listener
     * @param backKeyCancelable
     * @param isTitleSingleLine
     * @return
     */
    public static Dialog createViewDialogSingleLine(Context context, int titleResId, int iconResId, View view,
            int positiveButtonResId, int negativeButtonResId, OnClickListener listener, boolean backKeyCancelable,
            boolean isTitleSingleLine) {

        CharSequence title = null;
        CharSequence positiveButtonTitle = null;
        CharSequence negativeButtonTitle = null;

        if (titleResId > 0) {
            title = context.getText(titleResId);
        }
        if (positiveButtonResId > 0) {
            positiveButtonTitle = context.getText(positiveButtonResId);
        }
        if (negativeButtonResId > 0) {
            negativeButtonTitle = context.getText(negativeButtonResId);
        }

        return showViewDialog(context, title, iconResId, view, positiveButtonTitle, negativeButtonTitle, listener,
                backKeyCancelable, isTitleSingleLine, true);
    }

    /**
     * 创建一个定制Dailog 用于显示view
     * 
     * @param title
     * @param iconResId
     * @param view
     * @param positiveButtonTitle
     * @param negativeButtonTitle
     * @param listener
     * @param backKeyCancelable
     * @param isTitleSingleLine
     * @param autoDismiss 点击button后dialog是否自动消失
     * @return
     */
    public static Dialog showViewDialog(Context context, CharSequence title, int iconResId, View view,
            CharSequence positiveButtonTitle, CharSequence negativeButtonTitle, OnClickListener listener,
            boolean backKeyCancelable, boolean isTitleSingleLine, boolean autoDismiss) {

        CustomAlertDialog dialog = new CustomAlertDialog(context);

        dialog.controller.setTitle(title);
        dialog.controller.setIconResId(iconResId);
        // The view is added to the panel later, in installContent; addView would throw if the view
        // already had a parent at that point.
        dialog.controller.setCustomView(view);

        dialog.controller.setTitleSingleLine(isTitleSingleLine);
        // With false, a button tap only delivers the listener call, and the caller must dismiss
        // the dialog.
        dialog.controller.setAutoDismiss(autoDismiss);
        if (!TextUtils.isEmpty(positiveButtonTitle)) {
            dialog.controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonTitle, listener, null);
        }
        if (!TextUtils.isEmpty(negativeButtonTitle)) {
            dialog.controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTitle, listener, null);
        }

        dialog.setCancelable(backKeyCancelable);

        dialog.show();

        return dialog;
    }

    /**
     * 判断view是否有输入框
     * 
     * @param v
     * @return
     */
    static boolean containsTextEditor(View v) {
        // Depth-first search that stops at the first view reporting itself as a text editor;
        // children are checked from last to first.
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        for (int i = vg.getChildCount(); i > 0;) {
            i--;
            if (containsTextEditor(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static void showDatePicker(Activity activity, final DatePickerDialog.OnDateSetListener dateSetListener,
            int defYear, int defMonth, int defDate, Long maxDate, Long minDate) {
        final DatePickerDialog.OnDateSetListener dateSetListener1;
        // A null listener is replaced by an empty one, so the picker always has something to call
        // when a date is set.
        if (dateSetListener != null) {
            dateSetListener1 = dateSetListener;
        } else {
            dateSetListener1 = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    
                }
            };
        }
        // defMonth is passed straight to the picker, so it follows the picker's zero-based months
        // (0 is January).
        DatePickerDialog mDatePickerDialog = new DatePickerDialog(activity, R.style.DialogMaterial, dateSetListener1, defYear, defMonth, defDate);
        // Sets the upper bound to the current time by default, so future dates cannot be picked
        // unless maxDate is given; minDate has no default.
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (maxDate != null) {
            mDatePickerDialog.getDatePicker().setMaxDate(maxDate);
        }
        if (minDate != null) {
            mDatePickerDialog.getDatePicker().setMinDate(minDate);
        }
        mDatePickerDialog.show();
    }

    /**
     * 负责对话框内容的填充和按钮的点击处理
     */
    static class AlertController implements View.OnClickListener {
        public CharSequence title;
        public CharSequence message;
        public int iconResId = 0;
        public Drawable icon;
        boolean isTitleSingleLine;
        
        public View customTitleView;
        public View view;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public boolean viewSpacingSpecified;
        public ListView listView;
        
        /**
         * Defaults to true, so message dialogs, and any caller that never calls setAutoDismiss,
         * dismiss on every button tap.
         */
        boolean autoDismiss = true;

        Context context;
        Window window;
        DialogInterface dialog;
        /**
         * A ButtonHandler built in the constructor. Listener messages and the dismiss message both
         * go through it, so they run in the order onClick posts them.
         */
        Handler handler;

        TextView titleView;
        ImageView iconView;
        TextView messageView;
        View gapView;
        TextView positiveButton;
        public CharSequence positiveButtonText;
        /**
         * A template message kept for repeated clicks; onClick sends a copy of it each time.
         */
        Message positiveButtonMessage;
        TextView negativeButton;
        public CharSequence negativeButtonText;
        Message negativeButtonMessage;
        ScrollView scrollView;

        public AlertController(Context context, DialogInterface dialog, Window window) {
            this.context = context;
            this.dialog = dialog;
            this.handler = new ButtonHandler(dialog);
            this.window = window;
        }

        public void setAutoDismiss(boolean isDissmiss) {
            this.autoDismiss = isDissmiss;
        }
        
        /**
         * Before installContent, titleView is null, so only the field is stored. Afterwards the
         * text is updated in place, but only if the title was non-empty at setup, since titleView
         * is bound only then.
         */
        public void setTitle(CharSequence title) {
            this.title = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        public void setMessage(CharSequence message) {
            this.message = message;
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        public void setTitleSingleLine(boolean isTitleSingleLine) {
            this.isTitleSingleLine = isTitleSingleLine;

            if (titleView != null) {
                titleView.setSingleLine(this.isTitleSingleLine);
            }

        }

        public void setCustomView(View view) {
            this.view = view;
            this.viewSpacingSpecified = false;
        }

        /**
         * Set resId to 0 to clear the icon.
         * 
         * @param resId the resource identifier of the drawable to use as the icon, or 0 for no icon.
         */
        public void setIconResId(int resId) {
            // Once the views exist, a positive id shows the icon and its gap, and an id at or
            // below 0 hides both. Before that, only the field is stored for setupTitle.
            this.iconResId = resId;
            if (iconView != null) {
                if (resId > 0) {
                    iconView.setImageResource(iconResId);
                    iconView.setVisibility(View.VISIBLE);
                    gapView.setVisibility(View.VISIBLE);
                } else {
                    if (resId <= 0) {
                        iconView.setVisibility(View.GONE);
                        gapView.setVisibility(View.GONE);
                    }
                }
            }
        }

        public boolean handleKeyDown(int keyCode, KeyEvent event) {
            // scrollView is null until installContent, so key events before then are not consumed
            // here.
            if (scrollView != null && scrollView.executeKeyEvent(event)) {
                return true;
            }
            return false;
        }

        public boolean handleKeyUp(int keyCode, KeyEvent event) {
            return scrollView != null && scrollView.executeKeyEvent(event);
        }

        /**
         * 初始化对话框布局文件
         */
        public void installContent() {
            // Must come before setContentView, because window features can only be requested
            // before content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The alternate input-method flag is set only when there is no custom view or the view
            // holds no text editor. A dialog with an input field therefore keeps normal
            // soft-keyboard interaction.
            if (view == null || !containsTextEditor(view)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }

            window.setContentView(R.layout.lay_dialog_alert_custom);
            setupContent();

            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 7/9 of the display width in pixels, so 1080 gives 840; the height stays
            // at the window's default.
            lp.width = display.getWidth() * 7 / 9; // 设置宽度
            window.setAttributes(lp);
        }

        private View findView(int id) {
            return window.findViewById(id);
        }

        /**
         * view的重新布局和填充
         */
        private void setupContent() {
            // The order matters: setupMessage binds scrollView and messageView, setupButtons wires
            // the clicks, and setupTitle binds titleView, iconView and gapView, which later setter
            // calls update.
            LinearLayout bottomPanel = (LinearLayout) findView(R.id.dialog_bottom_panel);

            // 是否展示message
            setupMessage(bottomPanel);

            // 是否展示按钮
            boolean hasButtons = setupButtons();

            // 是否展示 title
            LinearLayout topPanel = (LinearLayout) findView(R.id.dialog_top_panel);
            boolean hasTitle = setupTitle(topPanel);

            View buttonPanel = findView(R.id.dialog_button_panel);

            // The whole bar is hidden only when neither button has text.
            if (!hasButtons) {
                buttonPanel.setVisibility(View.GONE);
            }

            FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.dialog_custom_content);

            if (view != null) {
                customPanel.setVisibility(View.VISIBLE);
                // 表示最大的高是3/5可见（使用的useMaxHeight为true）
                int maxHeight = window.getWindowManager().getDefaultDisplay().getHeight() * 3 / 5;
                if (useMaxHeight) {
                    customPanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
                    // Resets the static flag so later custom-view dialogs get the full
                    // match_parent height again.
                    CustomAlertDialog.setUseMaxHeight(false);

                } else {
                    customPanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // setCustomView always clears viewSpacingSpecified, so this padding applies only
                // if the spacing fields are set after that call.
                if (viewSpacingSpecified) {
                    customPanel.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
                }

                if (listView != null) {
                    ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
                }
            } else {
                customPanel.setVisibility(View.GONE);
            }
        }

        /**
         * 设置消息内容
         * 
         * @param contentPanel
         */
        private void setupMessage(LinearLayout contentPanel) {
            // The scroll view is not focusable, so initial focus can go to the buttons; it is kept
            // so that key events can scroll it.
            ScrollView scrollView = (ScrollView) findView(R.id.dialog_content_scroll_view);
            scrollView.setFocusable(false);
            this.scrollView = scrollView;

            TextView messageView = (TextView) window.findViewById(R.id.dialog_content_message);
            if (messageView != null) {
                this.messageView = messageView;
                // A null message removes the text view and hides its scroll view. An empty,
                // non-null string still shows an empty text area.
                if (message != null) {
                    messageView.setText(message);
                } else {
                    messageView.setVisibility(View.GONE);
                    scrollView.removeView(messageView);
                    scrollView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 设置按钮的点击事件
         * 
         * @param whichButton
         * @param text
         * @param listener
         * @param msg
         */
        public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {

            // Without a listener, no message is built, so a tap on that button only triggers the
            // auto-dismiss.
            if (msg == null && listener != null) {
                // what is the button constant and obj is the listener, which matches the cases
                // ButtonHandler dispatches.
                msg = handler.obtainMessage(whichButton, listener);
            }

            switch (whichButton) {

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;
            default:
                // Only positive and negative buttons are supported; any other value, including
                // BUTTON_NEUTRAL, throws.
                throw new IllegalArgumentException("Button does not exist");
            }
        }

        private static final int BIT_BUTTON_POSITIVE = 1;
        private static final int BIT_BUTTON_NEGATIVE = 2;

        private boolean setupButtons() {

            int whichButtons = 0;
            // dialog_button1 is the negative button and dialog_button2 the positive one. Both
            // always get this controller as their click listener, even when hidden.
            negativeButton = (TextView) window.findViewById(R.id.dialog_button1);
            negativeButton.setOnClickListener(this);

            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText.toString());
                negativeButton.setVisibility(View.VISIBLE);

                whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            }

            positiveButton = (TextView) window.findViewById(R.id.dialog_button2);
            positiveButton.setOnClickListener(this);

            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveButtonText.toString());
                positiveButton.setVisibility(View.VISIBLE);

                whichButtons = whichButtons | BIT_BUTTON_POSITIVE;

            }

            // whichButtons is 1 for positive only, 2 for negative only and 3 for both. Focus goes
            // to the only visible button or, when both are shown, to the positive one.
            if (whichButtons == BIT_BUTTON_POSITIVE) {
                updateButtonLayout(positiveButton);
                positiveButton.requestFocus();
            } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
                updateButtonLayout(negativeButton);
                negativeButton.requestFocus();
            } else if (whichButtons == BIT_BUTTON_POSITIVE + BIT_BUTTON_NEGATIVE) {
                positiveButton.requestFocus();
            }

            // A false result tells setupContent to hide the button panel.
            return whichButtons != 0;
        }

        /**
         * 只有一个按钮时重新设置该按钮的布局参数
         * 
         * @param button
         */
        private void updateButtonLayout(TextView button) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            button.setLayoutParams(layoutParams);
        }

        private boolean setupTitle(LinearLayout topPanel) {
            boolean hasTitle = true;

            // A custom title view replaces the whole title template and is inserted at index 0, so
            // it sits above the other top-panel children.
            if (customTitleView != null) {
                // Add the custom title view directly to the topPanel layout
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                topPanel.addView(customTitleView, 0, lp);

                // Hide the title template
                View titleTemplate = window.findViewById(R.id.dialog_title_template);
                titleTemplate.setVisibility(View.GONE);
            } else {
                // A null or empty title hides the entire top panel, including the icon, even when
                // an icon id was given.
                final boolean hasTextTitle = !TextUtils.isEmpty(title) ? true : false;

                ImageView iconView = (ImageView) window.findViewById(R.id.dialog_title_icon);
                View gapView = findView(R.id.dialog_title_gap);

                this.iconView = iconView;
                this.gapView = gapView;
                if (hasTextTitle) {
                    TextView titleView = (TextView) window.findViewById(R.id.dialog_title_text);
                    this.titleView = titleView;
                    this.titleView.setText(title);
                    this.titleView.setSingleLine(isTitleSingleLine);
                    // Icon priority is a positive resource id first, then a drawable, and
                    // otherwise hidden when the id is exactly 0. A negative id with no drawable
                    // leaves the icon and gap as the layout defines them.
                    if (iconResId > 0) {
                        iconView.setImageResource(iconResId);
                        gapView.setVisibility(View.VISIBLE);
                    } else {
                        if (icon != null) {
                            iconView.setImageDrawable(icon);
                            gapView.setVisibility(View.VISIBLE);
                        } else if (iconResId == 0) {
                            gapView.setVisibility(View.GONE);
                            iconView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Hide the title template
                    View titleTemplate = window.findViewById(R.id.dialog_title_template);
                    titleTemplate.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                    topPanel.setVisibility(View.GONE);
                    hasTitle = false;
                }
            }
            return hasTitle;
        }

        @Override
        public void onClick(View v) {

            Message m = null;
            // Copies the stored template because a Message can only be sent once. Each tap sends a
            // fresh copy, and the template stays available for the next tap.
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            if (autoDismiss) {
                // Posted after the listener message on the same handler, so the listener runs
                // before the dialog is dismissed.
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
            }
        }

    }
}
