/*
 * Holds process-wide static screen info, a class name and title replaced through setScreenInfo,
 * plus a product name that is read once from a system property and cached.
 */
package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

import android.util.Log;

import com.ralsadex.usercare.util.SystemPropertyReader;

public class TestItemManager {

    private static String TAG = "MMITest.TestItemManager";

    private static String className = "MainScreen";
    private static String title = "MOBILE PHONES";

    /**
     * Stays null until the first getProductName call; after that the cached value is returned
     * without reading again.
     */
    private static String productName = null ;

    public static void setScreenInfo(String pClassName,String pTitle){
        className = pClassName;
        title = pTitle;
    }

    public static String getClassName(){
        return className;
    }
    public static String getTitle(){
        return title;
    }

    public static String getProductName()
    {
        final String sDefaultValue = "unknown";
        if(null==productName)
        {
            // Read with 'unknown' as the default and trimmed; if that yields the default, it is
            // read once more without trimming.
            productName = SystemPropertyReader.getSystemPropertyOrDefault("ro.tct.product",sDefaultValue).trim();
            if(productName.equals(sDefaultValue))
            {
                productName = SystemPropertyReader.getSystemPropertyOrDefault("ro.tct.product",sDefaultValue);
            }
            Log.d(TAG,"Product Name: "+productName);
            // Three known prefixes are replaced by short names; any other value, the default
            // included, is kept as read.
            if (productName.startsWith("bbb100")) {
                productName = "mercury";
            } else if(productName.startsWith("bbd100")){
                productName = "krypton";
            } else if(productName.startsWith("bbf100")){
                productName = "athena";
            }
            Log.d(TAG,"Product Name: "+productName);
        }
        return productName;
    }

    public static boolean ensureProductName()
    {
        // Only triggers the lazy read; the result is always true.
        getProductName();
        return true;
    }
}
