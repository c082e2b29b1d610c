/*
 * Binds GlobalStatBean service stations into rows showing name, address, phone and distance.
 * Tapping the address row opens navigation through MapHelper, and tapping the call row cleans the
 * number and dials it through PhoneUtils. Values that are missing show the localized msg_na text,
 * and rows are laid out for right-to-left languages.
 */
package com.ralsadex.usercare.ui.fragment.services.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.services.bean.GlobalStatBean;
import com.ralsadex.usercare.ui.adapter.AdapterViewHolder;
import com.ralsadex.usercare.ui.adapter.BaseListAdapter;
import com.ralsadex.usercare.ui.fragment.services.map.MapHelper;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.PermissionStorageUtils;
import com.ralsadex.usercare.util.PhoneUtils;

import java.util.List;

public class StationListAdapter<T> extends BaseListAdapter<T> {
    private CharSequence country;
    /**
     * The default is replaced in the constructor by the msg_na string resource.
     */
    private String naText = "NA";
    private Context context;

    public StationListAdapter(List<T> itemInfos, Context mContext, String country) {
        super(itemInfos, mContext);
        this.context = mContext;
        this.country = country;
        naText = this.context.getString(R.string.msg_na);
    }

    @Override
    protected AdapterViewHolder createViewHolder() {

        return new StationItemView();
    }

    public class StationItemView extends AdapterViewHolder<GlobalStatBean> {
        /**
         * One holder per item view: initViews fills it and bindData reads it.
         */
        private StationViewHolder holder = new StationViewHolder();

        @Override
        public int getLayoutId() {

            return R.layout.item_service_list_station;
        }

        @Override
        public void initViews(View convertView) {
            holder.stationNameView = (TextView) convertView.findViewById(R.id.station_name_tv);
            holder.contactView = (TextView) convertView.findViewById(R.id.station_contact_tv);
            holder.addressView = (TextView) convertView.findViewById(R.id.station_address_tv);
            holder.distanceView = (TextView) convertView.findViewById(R.id.distance_tv);
            holder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.service_address_ll);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.service_call_ll);
        }

        @Override
        public void bindData(int position, View convertView, GlobalStatBean havingDataT) {
            // A null bean skips binding entirely, so the row keeps its previous content.
            if (havingDataT != null) {
                final GlobalStatBean currentBean = havingDataT;

                // When name, address and phone are all empty, the row shows only the no-site tip
                // and hides the address and call rows. The distance view is left unchanged.
                if (TextUtils.isEmpty(currentBean.getName()) && TextUtils.isEmpty(currentBean.getAddr()) && TextUtils
                        .isEmpty(currentBean.getTel())) {
                    holder.stationNameView.setText(R.string.repair_no_site_tip);
                    holder.addressLayout.setVisibility(View.GONE);
                    holder.callLayout.setVisibility(View.GONE);
                } else {
                    // name
                    holder.stationNameView
                            .setText(TextUtils.isEmpty(currentBean.getName()) ? naText : currentBean.getName());

                    // address
                    if (!TextUtils.isEmpty(currentBean.getAddr())) {
                        if (TextUtils.equals("France", currentBean.contactTitle)) {
                            // For France, runs of 13 spaces become newlines and then runs of 12
                            // do. This order matters: "A" plus 13 spaces plus "B" gives "A\nB",
                            // while replacing 12 first would leave "A\n B". setAddr writes the
                            // result back to the bean, so later binds find no runs.
                            currentBean.setAddr(currentBean.getAddr().replace("             ", "\n").replace("            ", "\n"));
                        }
                    }
                    holder.addressView
                            .setText(TextUtils.isEmpty(currentBean.getAddr()) ? naText : currentBean.getAddr());
                    // The address row is shown only when there is an address; a missing one still
                    // gets the NA text.
                    holder.addressLayout.setVisibility(TextUtils.isEmpty(currentBean.getAddr()) ?
                            View.GONE : View.VISIBLE);

                    // contact
                    holder.contactView.setText(PhoneUtils.formatServicePhone(context, havingDataT.getTel()));
                    // The call row is visible only when the raw number is non-empty, which the
                    // click handler relies on.
                    holder.callLayout.setVisibility(!TextUtils.isEmpty(havingDataT.getTel()) ? View.VISIBLE :
                            View.GONE);

                    // Right-to-left layouts align the address to the right; others align it to the
                    // start.
                    boolean right = DeviceUtils.isRightToLeft();
                    if (right) {
                        holder.addressView.setGravity(Gravity.RIGHT | Gravity.TOP);
                    } else {
                        holder.addressView.setGravity(Gravity.START | Gravity.TOP);
                    }
                    // distance
                    if (currentBean.getLocation() != null && currentBean.getLocation().length >= 2 &&
                            currentBean.gDistance > 0) {
                        String unitKM;
                        // Russia or Russian as the device language uses a hard-coded unit string,
                        // and everyone else gets the km resource. If that branch throws, the same
                        // language check picks the hard-coded string or plain "km".
                        try {
                            if(TextUtils.equals("Russia",currentBean.contactTitle) || TextUtils.equals("ru", DeviceUtils
                                    .getLanguage())){
                                unitKM = " \u043a\u043c";
                            }else{
                                unitKM = context.getResources().getString(R.string.km);
                            }
                        } catch (Exception e) {
                            if(TextUtils.equals("ru",DeviceUtils.getLanguage())){
                                unitKM = " \u043a\u043c";
                            }else{
                                unitKM = "km";
                            }
                        }

                        String distance = currentBean.gDistance + unitKM;

                        if(TextUtils.equals("Russia",currentBean.contactTitle) || TextUtils.equals("ru", DeviceUtils
                                .getLanguage())){
                            // For Russian, the decimal point becomes a comma, e.g. "3.5" followed
                            // by the unit becomes "3,5" followed by the unit.
                            distance = distance.replace(".",",");
                        }

                        holder.distanceView.setVisibility(View.VISIBLE);
                        holder.distanceView.setText(distance);
                    } else {
                        holder.distanceView.setText("");
                    }

                    // navigate to the station's address
                    holder.addressLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String addr = currentBean.getAddr();
                            // The address is checked again at click time before navigation starts.
                            if (!TextUtils.isEmpty(addr)) {
                                MapHelper.navigateToStat(currentBean, context);
                            }
                        }
                    });

                    holder.callLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String telHNum = currentBean.getTel().trim();
                            String tel;
                            if (!TextUtils.isEmpty(telHNum)) {
                                // Numbers with both parentheses go through stripPattern with the
                                // parenthesis pattern. Numbers with an extension marker are cut at
                                // the marker, and all others use the opening-parenthesis pattern.
                                if (telHNum.contains("(") && telHNum.contains(")")) {
                                    tel = PermissionStorageUtils.stripPattern(telHNum, "\\(\\)");
                                } else if (telHNum.contains("Ext") || telHNum.contains("EXT") || telHNum.contains
                                        ("ext")) {
                                    // "Ext" and "ext" are first normalized to "EXT" so one split
                                    // separator works. For example, "0123 ext 45" yields "0123 ".
                                    // A number made only of "EXT" markers splits into an empty
                                    // array and falls to the else branch.
                                    telHNum = telHNum.replace("Ext", "EXT").replace("ext", "EXT");
                                    String[] tels = telHNum.split("EXT");
                                    if (tels != null && tels.length > 0) {
                                        tel = tels[0];
                                    } else {
                                        tel = PermissionStorageUtils.stripPattern(telHNum, "\\(");
                                    }
                                } else {
                                    tel = PermissionStorageUtils.stripPattern(telHNum, "\\(");
                                }

                                PhoneUtils.callServicePhone(context, tel, null);
                            }
                        }
                    });
                }

            }
        }

        public final class StationViewHolder {
            private TextView stationNameView;
            private TextView contactView;
            private TextView addressView;
            private TextView distanceView;
            private RelativeLayout addressLayout;
            private RelativeLayout callLayout;
        }
    }
}
