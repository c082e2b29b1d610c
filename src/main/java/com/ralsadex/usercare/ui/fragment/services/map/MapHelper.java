/*
 * Parses a stream of service location statistics from JSON and opens Google Maps on a stat's
 * address or coordinates, or on a free-text address. Both navigation methods follow the same
 * steps. They require a network, build a geo URI and restrict the intent to the Maps package. They
 * show an install hint when no activity handles the intent, or a no-network message when offline.
 */
package com.ralsadex.usercare.ui.fragment.services.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.business.services.bean.GlobalStatBean;
import com.ralsadex.usercare.business.services.bean.GlobalStatListBeans;
import com.ralsadex.usercare.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MapHelper {

    /**
     * Reads the whole stream as UTF-8, maps it to GlobalStatListBeans and returns its data list.
     * On any exception it logs and returns the empty list created first, so callers get a result
     * rather than an exception.
     */
    public List<GlobalStatBean> parseStats(InputStream ins) {
        List<GlobalStatBean> list = new ArrayList<GlobalStatBean>();
        try {
            byte[] data = readStream(ins);
            String json = new String(data, "UTF-8");
            list = JSON.parseObject(json, GlobalStatListBeans.class).data;
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return list;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams, so
     * the caller's stream is closed on a normal return.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();
        return bout.toByteArray();
    }

    /**
     * Does nothing for a null stat; getAddr must return a non-null address, since only
     * ActivityNotFoundException is caught.
     */
    public static void navigateToStat(GlobalStatBean gStat, Context context) {
        boolean googleMapInstallflag = true;
        if (null != gStat) {
            if (DeviceUtils.isNetworkAvailable(context)) {
                String curAddress = gStat.getAddr();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    String tarAddr = curAddress;
                    // Cuts the query at the first full-width opening parenthesis, e.g. "Main
                    // St（Gate 2）" becomes "Main St".
                    if (curAddress.contains("（")) {
                        int index = curAddress.indexOf("（");
                        tarAddr = curAddress.substring(0, index);
                    }
                    Uri uri = null;
                    // Falls back to an address-only search (geo:0,0?q=...) when there is no
                    // location or when either coordinate is exactly 0.
                    if(null == gStat.getLocation() || (0 == gStat.getLocation()[0]) 
                            || (0 == gStat.getLocation()[1])){
                        uri = Uri.parse("geo:0,0?q=" + Uri.encode(tarAddr));
                    }
                    else{
                        // Index 1 is written first and index 0 second, in the latitude,longitude
                        // order of a geo URI; e.g. location {113.9, 22.5} gives
                        // geo:22.5,113.9?q=...
                        uri = Uri.parse("geo:" + gStat.getLocation()[1] + "," + gStat.getLocation()[0] + "?q=" + Uri.encode(tarAddr));
                    }
                    intent.setData(uri);
                    // Limiting the intent to the Maps package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which leads to the
                    // install hint below.
                    intent.setPackage("com.google.android.apps.maps");
                    if (null != intent) {
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    googleMapInstallflag = false;
                }
                if (!googleMapInstallflag) {
                    ViewUtils.showMessage(R.string.install_googlemap_tip);
                }
            } else {
                ViewUtils.showMessage(R.string.nonenetwork);
            }
        }
    }
    
    /**
     * 若默认地图找不到，提示用户下载Google Map.
     */
    public static void navigateToAddress(String searchAddr, Context context) {
        boolean googleMapInstallflag = true;
        // A null or empty address is ignored silently; unlike navigateToStat, no coordinates are
        // used, so the search is always address-only.
        if (!TextUtils.isEmpty(searchAddr)) {
            if (DeviceUtils.isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    String tarAddr = searchAddr;
                    if (searchAddr.contains("（")) {
                        int index = searchAddr.indexOf("（");
                        tarAddr = searchAddr.substring(0, index);
                    }
                    Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(tarAddr));
                    intent.setData(uri);
                    intent.setPackage("com.google.android.apps.maps");
                    if (null != intent) {
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    googleMapInstallflag = false;
                }
                if (!googleMapInstallflag) {
                    ViewUtils.showMessage(R.string.install_googlemap_tip);
                }
            } else {
                ViewUtils.showMessage(R.string.nonenetwork);
            }
        }
    }
}
