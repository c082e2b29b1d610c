/*
 * Collects dialog settings through chained setters into one Params holder and turns them into a
 * dialog only when create() or show() runs. On Lollipop and later, create() copies the settings
 * into a platform AlertDialog. On older releases it returns a SupportDialog that keeps a reference
 * to this builder and inflates its own layout in onCreate through getContentView and
 * getAlertDialogView. That method wires adapters and click listeners that receive the dialog
 * itself, so they can report to it and dismiss it. Several dialogs created from one builder share
 * the same Params, including any checked-items array.
 */
package com.ralsadex.library.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.usercare.bb.R;

public class DialogBuilder {
    /**
     * Read only at build time, so setter order does not matter, except that a later call for the
     * same part overwrites the earlier one. isSingleChoice and mIsMultiChoice are only ever set to
     * true here, so a later setItems replaces the array but keeps an earlier choice mode.
     */
    private Params p;
    private Context mContext;

    public DialogBuilder(Context context){
        this.mContext = context;
        p = new Params();
    }

    /**
     * themeId is used only when greater than zero. Zero or a negative value falls back to the
     * default AlertDialog theme, or to R.style.DialogMaterial for SupportDialog.
     */
    public DialogBuilder(Context context, int themeId) {
        this(context);
        p.themeId = themeId;
    }

    public DialogBuilder setIcon(int id){
        p.mIcon = mContext.getResources().getDrawable(id);
        return this;
    }

    public DialogBuilder setIcon(Drawable drawable){
        p.mIcon = drawable;
        return this;
    }

    public DialogBuilder setTitle(int id){
        p.mTitle = mContext.getResources().getString(id);
        return this;
    }

    public DialogBuilder setTitle(String title){
        p.mTitle = title;
        return this;
    }

    public DialogBuilder setMessage(int id){
        p.mMessage = mContext.getString(id);
        return this;
    }

    public DialogBuilder setMessage(String message){
        p.mMessage = message;
        return this;
    }

    /**
     * A button appears only when its text is non-empty. The listener may be null; in the support
     * dialog a click then just dismisses.
     */
    public DialogBuilder setNegativeButton(int id, OnClickListener listener){
        return setNegativeButton(mContext.getResources().getString(id),listener);
    }

    public DialogBuilder setNegativeButton(String string, OnClickListener listener){
        p.negativeButton = string;
        p.negativeButtonOnClick = listener;
        return this;
    }

    public DialogBuilder setNeutralButton(int id, OnClickListener listener){
        return setNeutralButton(mContext.getResources().getString(id),listener);
    }

    public DialogBuilder setNeutralButton(String string, OnClickListener listener){
        p.neutralButton = string;
        p.neutralButtonOnClick = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(int id, OnClickListener listener){
        return setPositiveButton(mContext.getResources().getString(id),listener);
    }

    public DialogBuilder setPositiveButton(String string, OnClickListener listener){
        p.positiveButton = string;
        p.positiveButtonOnClick = listener;
        return this;
    }

    public DialogBuilder setItems(int id, OnClickListener onClick){
        return setItems(mContext.getResources().getStringArray(id),onClick);
    }

    /**
     * Plain list mode. In the support dialog a tap reports the row position as the "which"
     * argument and then dismisses.
     */
    public DialogBuilder setItems(String[] items, OnClickListener onItemClick){
        p.items = items;
        p.onItemClick = onItemClick;
        return this;
    }

    /**
     * checkedItem is compared with each row position. A value outside 0..items.length-1, for
     * example -1, leaves every row unchecked.
     */
    public DialogBuilder setSingleChoiceItems(String[] items,int checkedItem,
                                              OnClickListener listener){
        p.items = items;
        p.mSingleChoiceListener = listener;
        p.mCheckedItem = checkedItem;
        p.isSingleChoice = true;
        return this;
    }

    public DialogBuilder setSingleChoiceItems(int id,int checkedItem,OnClickListener listener){
        return setSingleChoiceItems(mContext.getResources().getStringArray(id),checkedItem,listener);
    }

    /**
     * checkedItems is indexed by row position, so it needs at least items.length entries. The
     * support dialog toggles entries in this same array, so the caller sees the changes.
     */
    public DialogBuilder setMultiChoiceItems(String[] items, boolean[] checkedItems,
                                             OnMultiChoiceClickListener listener){
        p.items = items;
        p.mOnCheckboxClickListener = listener;
        p.mCheckedItems = checkedItems;
        p.mIsMultiChoice = true;
        return this;
    }

    public DialogBuilder setMultiChoiceItems(int id,boolean[] checkedItems,OnMultiChoiceClickListener listener){
        return setMultiChoiceItems(mContext.getResources().getStringArray(id),checkedItems,listener);
    }

    /**
     * Builds the pre-Lollipop view. The list layout is chosen whenever items is set, and every
     * part without data is hidden. The dialog is passed in so that button and row listeners can
     * hand it to callbacks and dismiss it.
     */
    View getAlertDialogView(Dialog dialog){
        int layoutResourceId = R.layout.alert_dialog_material;
        if (p.items != null) {
            layoutResourceId = R.layout.alert_dialog_list_material;
        }
        View contentView = View.inflate(mContext, layoutResourceId, null);

        View topPanel = contentView.findViewById(R.id.topPanel);
        // The title bar is hidden only when both the icon and the title are absent. Either one
        // alone keeps it visible.
        topPanel.setVisibility((p.mIcon == null && TextUtils.isEmpty(p.mTitle)) ? View.GONE : View.VISIBLE);
        ImageView icon = (ImageView)contentView.findViewById(android.support.v4.R.id.icon);
        if (p.mIcon != null)
            icon.setImageDrawable(p.mIcon);
        else
            icon.setVisibility(View.GONE);

        TextView txtTitle = (TextView)contentView.findViewById(R.id.alertTitle);
        if (!TextUtils.isEmpty(p.mTitle))
            txtTitle.setText(p.mTitle);
        else
            txtTitle.setVisibility(View.GONE);

        TextView txtMessage = (TextView)contentView.findViewById(R.id.message);
        // This is the only lookup here that is null-checked for the part itself. The rest of the
        // method dereferences its views directly, so both layouts must contain them.
        if (txtMessage != null){
            if (!TextUtils.isEmpty(p.mMessage))
                txtMessage.setText(p.mMessage);
            else
                txtMessage.setVisibility(View.GONE);
        }

        if (p.items != null) {
            ListView listView = (ListView)contentView.findViewById(R.id.listview);
            // Single choice is tested first. If both choice setters were called, the multi-choice
            // data is ignored.
            if (p.isSingleChoice) {
                DialogSingleAdapter adapter = new DialogSingleAdapter(mContext,p.items,p.mCheckedItem);
                listView.setAdapter(adapter);
                // With no button at all, a tap both reports and closes the dialog. With any
                // button, a tap only moves the check mark, and a button closes the dialog.
                boolean autoDismiss = false;
                if (TextUtils.isEmpty(p.negativeButton) && TextUtils.isEmpty(p.neutralButton) &&
                        TextUtils.isEmpty(p.positiveButton))
                    autoDismiss = true;
                listView.setOnItemClickListener(new DialogSingleOnItemClickListener(dialog,
                        p.mSingleChoiceListener,adapter,autoDismiss));
            }
            else if (p.mIsMultiChoice) {
                DialogMulAdapter adapter = new DialogMulAdapter(mContext,p.items,p.mCheckedItems);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new DialogMulOnItemClickListener(dialog,
                        p.mOnCheckboxClickListener,adapter));
            }
            else {
                listView.setAdapter(new DialogAdapter(mContext,p.items));
                listView.setOnItemClickListener(new DialogOnItemClickListener(dialog,p.onItemClick));
            }
        }

        View buttonPanel = contentView.findViewById(R.id.buttonPanel);
        View textSpacerNoButtons = contentView.findViewById(R.id.textSpacerNoButtons);
        // The button panel is hidden when all three texts are empty. Otherwise the no-buttons
        // spacer is hidden; that spacer may be missing from a layout, hence the null check.
        if (TextUtils.isEmpty(p.negativeButton) && TextUtils.isEmpty(p.neutralButton) &&
                TextUtils.isEmpty(p.positiveButton))
            buttonPanel.setVisibility(View.GONE);
        else if (textSpacerNoButtons != null)
            textSpacerNoButtons.setVisibility(View.GONE);

        // The ids map as button3 to neutral, button2 to negative and button1 to positive. Each
        // button reports the matching DialogInterface constant.
        Button btnNeutral = (Button)contentView.findViewById(R.id.button3);
        if (!TextUtils.isEmpty(p.neutralButton)) {
            btnNeutral.setText(p.neutralButton);
            btnNeutral.setOnClickListener(new ButtonOnClickListener(dialog,
                    DialogInterface.BUTTON_NEUTRAL, p.neutralButtonOnClick));
        }
        else
            btnNeutral.setVisibility(View.GONE);

        Button btnNegative = (Button)contentView.findViewById(R.id.button2);
        if (!TextUtils.isEmpty(p.negativeButton)){
            btnNegative.setText(p.negativeButton);
            btnNegative.setOnClickListener(new ButtonOnClickListener(dialog,
                    DialogInterface.BUTTON_NEGATIVE,p.negativeButtonOnClick));
        }
        else
            btnNegative.setVisibility(View.GONE);

        Button btnPositive = (Button)contentView.findViewById(R.id.button1);
        if (!TextUtils.isEmpty(p.positiveButton)){
            btnPositive.setText(p.positiveButton);
            btnPositive.setOnClickListener(new ButtonOnClickListener(dialog,
                    DialogInterface.BUTTON_POSITIVE, p.positiveButtonOnClick));
        }
        else
            btnPositive.setVisibility(View.GONE);

        return contentView;
    }

    /**
     * This is the hook that SupportDialog.setDialog calls to obtain its content.
     */
    View getContentView(Dialog dialog) {
        return getAlertDialogView(dialog);
    }

    /**
     * The SDK check alone decides the kind of dialog. Only the support path uses the custom
     * layouts and listeners below.
     */
    public Dialog create() {
        Dialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = createMaterialDialog();
        else
            dialog = createSupportDialog();

        return dialog;
    }

    /**
     * The same settings and the same empty-string skips apply here, so both paths show the same
     * parts. Click behaviour, such as dismissing, is left to AlertDialog.
     */
    private AlertDialog createMaterialDialog(){
        AlertDialog.Builder builder;
        if (p.themeId > 0)
            builder = new AlertDialog.Builder(mContext,p.themeId);
        else
            builder = new AlertDialog.Builder(mContext);

        if (p.mIcon != null)
            builder.setIcon(p.mIcon);
        if (!TextUtils.isEmpty(p.mTitle))
            builder.setTitle(p.mTitle);
        if (!TextUtils.isEmpty(p.mMessage))
            builder.setMessage(p.mMessage);
        if (!TextUtils.isEmpty(p.negativeButton))
            builder.setNegativeButton(p.negativeButton,p.negativeButtonOnClick);
        if (!TextUtils.isEmpty(p.neutralButton))
            builder.setNeutralButton(p.neutralButton,p.neutralButtonOnClick);
        if (!TextUtils.isEmpty(p.positiveButton))
            builder.setPositiveButton(p.positiveButton,p.positiveButtonOnClick);
        // Single choice is tested before multi choice, as in the support dialog.
        if (p.items != null) {
            if (p.isSingleChoice)
                builder.setSingleChoiceItems(p.items, p.mCheckedItem, p.mSingleChoiceListener);
            else if (p.mIsMultiChoice)
                builder.setMultiChoiceItems(p.items, p.mCheckedItems, p.mOnCheckboxClickListener);
            else
                builder.setItems(p.items, p.onItemClick);
        }

        return builder.create();
    }

    /**
     * Only the builder is handed over, not a view. The view is built in onCreate, so setter calls
     * made after create() but before the first show still reach this dialog.
     */
    private Dialog createSupportDialog(){
        SupportDialog dialog;
        if (p.themeId > 0)
            dialog = new SupportDialog(mContext,p.themeId);
        else
            dialog = new SupportDialog(mContext);

        dialog.setBuilder(this);
        return dialog;
    }

    /**
     * The dialog is returned so the caller can dismiss it or keep a reference to it later.
     */
    public Dialog show(){
        Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    static public class SupportDialog extends Dialog{
        private View mContentView;
        private DialogBuilder mBuilder;

        public SupportDialog(Context context) {
            // This is the default theme when no themeId above zero is given.
            this(context,R.style.DialogMaterial);
        }

        public SupportDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * This constructor does not set mBuilder. setBuilder must be called before the dialog is
         * shown, or setDialog would dereference null in onCreate.
         */
        public SupportDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        /**
         * Builds the view from the builder's current Params and keeps it for getContentView().
         */
        private void setDialog(){
            mContentView = mBuilder.getContentView(this);
            setContentView(mContentView);
        }

        public SupportDialog setBuilder(DialogBuilder builder) {
            this.mBuilder = builder;
            return this;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setDialog();
        }

        /**
         * The size is applied after super.show() on every show. Width is 7/8 of the screen width
         * using integer math with multiplication first, for example 1080 * 7 / 8 = 945 px. Height
         * wraps the content.
         */
        @Override
        public void show() {
            super.show();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = SystemUtility.getScreenWidth()*7/8;
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setLayout(p.width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setAttributes(p);
        }

        public View getContentView(){
            return mContentView;
        }
    }

    /**
     * Rows are indexed straight into items, and recycled rows are reused, so only the text is
     * reset per position.
     */
    class DialogAdapter extends BaseAdapter{
        String[] items;
        Context context;

        DialogAdapter(Context context,String[] items){
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(context,R.layout.item_alertdialog_select_material,null);
            TextView txt = (TextView)convertView.findViewById(R.id.text1);
            txt.setText(items[position]);

            return convertView;
        }
    }

    /**
     * selectedItem starts at the checkedItem passed to setSingleChoiceItems.
     */
    class DialogSingleAdapter extends DialogAdapter{
        int selectedItem;

        DialogSingleAdapter(Context context,String[] items,int selected){
            super(context, items);
            this.selectedItem = selected;
        }

        /**
         * notifyDataSetChanged redraws the rows, so the old row is unchecked and the new one is
         * checked.
         */
        public void setSelectedItem(int selectedItem){
            this.selectedItem = selectedItem;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(context,R.layout.select_dialog_singlechoice_material,null);
            CheckedTextView txt = (CheckedTextView)convertView.findViewById(R.id.text1);
            txt.setText(items[position]);
            // A recycled row must always have its check state reset here, or it would keep the
            // state of the row it last showed.
            txt.setChecked(position == selectedItem);

            return convertView;
        }
    }

    class DialogMulAdapter extends DialogAdapter{
        /**
         * This is the same array object given to setMultiChoiceItems, not a copy.
         */
        boolean[] selectedItems;

        DialogMulAdapter(Context context,String[] items,boolean[] selected){
            super(context, items);
            this.selectedItems = selected;
        }

        public void itemChanged(int position){
            // Flips the stored state in place, then redraws the rows.
            selectedItems[position] = !selectedItems[position];
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(context,R.layout.
                        select_dialog_multichoice_material,null);
            CheckedTextView txt = (CheckedTextView)convertView.findViewById(R.id.text1);
            txt.setText(items[position]);
            txt.setChecked(selectedItems[position]);

            return convertView;
        }
    }

    /**
     * The listener runs first, and the dialog is then always dismissed. A button in the support
     * dialog cannot keep the dialog open.
     */
    class ButtonOnClickListener implements View.OnClickListener{
        int button;
        Dialog dialog;
        OnClickListener listener;

        ButtonOnClickListener(Dialog dialog,int button,OnClickListener listener){
            this.dialog = dialog;
            this.button = button;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onClick(dialog,button);
            dialog.dismiss();
        }
    }

    /**
     * Reports the tapped position as "which", then always dismisses, whether or not a listener was
     * given.
     */
    class DialogOnItemClickListener implements AdapterView.OnItemClickListener {
        Dialog dialog;
        OnClickListener listener;

        DialogOnItemClickListener(Dialog dialog,OnClickListener listener){
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null)
                listener.onClick(dialog,position);
            dialog.dismiss();
        }
    }

    class DialogSingleOnItemClickListener extends DialogOnItemClickListener{
        DialogSingleAdapter adapter;
        boolean autoDismiss;

        DialogSingleOnItemClickListener(Dialog dialog,OnClickListener listener,
                                        DialogSingleAdapter adapter,boolean autoDismiss){
            super(dialog,listener);
            this.adapter = adapter;
            this.autoDismiss = autoDismiss;
        }

        /**
         * The listener is told the position before the check moves. While the dialog stays open,
         * the adapter then marks that row.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null)
                listener.onClick(dialog,position);
            if (autoDismiss)
                dialog.dismiss();
            else
                adapter.setSelectedItem(position);
        }
    }

    class DialogMulOnItemClickListener implements AdapterView.OnItemClickListener {
        Dialog dialog;
        OnMultiChoiceClickListener listener;
        DialogMulAdapter adapter;

        DialogMulOnItemClickListener(Dialog dialog,OnMultiChoiceClickListener listener,
                                 DialogMulAdapter adapter){
            this.listener = listener;
            this.adapter = adapter;
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The listener gets the state the row will have after the tap, computed before the
            // toggle. For example, an entry of false is reported as true, and itemChanged then
            // stores true. Calling itemChanged first would invert what is reported.
            if (listener != null)
                listener.onClick(dialog,position,!adapter.selectedItems[position]);
            adapter.itemChanged(position);
        }
    }

    /**
     * A plain value holder. All fields start at null, false or 0, which every build step treats as
     * "not set".
     */
    private static class Params{
        Drawable mIcon;
        String   mTitle;
        String   mMessage;
        int      themeId;

        String   negativeButton;
        OnClickListener negativeButtonOnClick;

        String   neutralButton;
        OnClickListener neutralButtonOnClick;

        String   positiveButton;
        OnClickListener positiveButtonOnClick;

        String[] items;
        OnClickListener onItemClick;

        boolean isSingleChoice;
        OnClickListener mSingleChoiceListener;
        int mCheckedItem;

        boolean mIsMultiChoice;
        boolean[] mCheckedItems;
        OnMultiChoiceClickListener mOnCheckboxClickListener;
    }
}
