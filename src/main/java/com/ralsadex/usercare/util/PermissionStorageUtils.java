/*
 * Collects permission and storage helpers: a regex stripper, a free-space query for the external
 * cache directory, a list of FAQ drawables, and runtime permission checks. checkRefusedPermissions
 * reads a per-permission flag that savePermissionsAsked stores once a permission has been
 * requested, so the two must be used together.
 */
package com.ralsadex.usercare.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ralsadex.base.utils.PreferenceUtils;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PermissionStorageUtils {

    /**
     * A null input comes back as null. The input is also returned unchanged when nothing matches
     * or when the text built from the matches is empty. pattern is a regular expression that is
     * compiled on every call, so characters such as + must be escaped.
     */
    public static String stripPattern(String original, String pattern) {
        if (original != null) {
            original.replace("\\+", "");
            original.replace("+", "");
            // Compile regular expression
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(original);
            StringBuffer sb = new StringBuffer();
            boolean result = m.find();
            int count = 0;
            while (result) {
                count++;
                m.appendReplacement(sb, "");
                result = m.find();
            }
            if (count != 0 && !sb.toString().equals("")) {
                original = sb.toString();
            }

        }
        return original;
    }

    public static long getAvailableStorageBytes() {
        long availableStorage = 0;
        // Returns 0 unless external storage is mounted. The size is measured on the filesystem
        // that holds the app's external cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs stat = new StatFs(MyApplication.getInstance().getExternalCacheDir().getPath());
            // getAvailableBytes exists from KitKat on. Older releases multiply block size by the
            // number of free blocks, casting both to long first so the product cannot overflow
            // int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                availableStorage = stat.getAvailableBytes();
            } else {
                availableStorage = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
        }
        return availableStorage;
    }

    /**
     * Eleven drawable ids, faq_1 through faq_11, in that order.
     */
    public static final Integer[] faqImages = new Integer[] {R.drawable.faq_1, R.drawable.faq_2,
            R.drawable.faq_3, R.drawable.faq_4, R.drawable.faq_5, R.drawable.faq_6,
            R.drawable.faq_7, R.drawable.faq_8, R.drawable.faq_9, R.drawable.faq_10,
            R.drawable.faq_11};

    /**
     * True only when every named permission is granted; the loop stops at the first denied one.
     * With no permissions passed it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean allowed = true;
        for (String permission : permissions) {
            allowed &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!allowed) {
                break;
            }
        }
        return allowed;
    }

    /**
     * Refills the caller's list with every denied permission; a null list is replaced by a new one
     * the caller never sees. Returns true if some denied permission has its asked-before flag
     * saved and Android no longer offers a rationale for it, which is how a "don't ask again"
     * refusal shows up.
     */
    public static boolean checkRefusedPermissions(Activity activity, ArrayList<String> unAllowPermmios, String... permissions) {
        if (unAllowPermmios == null) {
            unAllowPermmios = new ArrayList<String>();
        }
        unAllowPermmios.clear();
        Boolean hsRefuseResult = false;
        for (String permission : permissions) {
            Boolean isUnAsk = PreferenceUtils.getBooleanWithDefault(activity,permission, false);
            Boolean isNeedShowPermissionMessage = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            NLog.e("sr","permission:"+permission+" is open "+ ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                unAllowPermmios.add(permission);
                NLog.e("sr","permission: aa "+permission+" is open "+ ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
                if(isUnAsk && ( !isNeedShowPermissionMessage)) {
                    hsRefuseResult = true;
                }
            }
        }

        return hsRefuseResult;
    }

    public static boolean hasPhoneStatePermission() {
        // Checks READ_PHONE_STATE for the calling process or this app through the global context.
        return GlobalContext.getInstance().checkCallingOrSelfPermission( Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAfterMarshmallow() {
        // The comparison is strictly greater than M, so Marshmallow itself (API 23) gives false
        // and API 24 and later give true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Stores true under each permission's own name, which checkRefusedPermissions reads back as
     * its asked-before flag.
     */
    public static void savePermissionsAsked(Activity activity, String... permissions) {
        for (String permission : permissions) {
            PreferenceUtils.saveBoolean(activity, permission,true);
        }
    }
}
