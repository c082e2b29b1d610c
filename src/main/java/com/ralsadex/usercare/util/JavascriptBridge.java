/*
 * Adds interfaces to a WebView and records each name per WebView, so that one later call can
 * remove every interface added through this class. The record is one static map shared by all
 * callers, so both methods hold the class lock.
 */
package com.ralsadex.usercare.util;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adds the app's JavaScript interfaces to WebViews and removes them before a WebView is destroyed.
 */
public class JavascriptBridge {

    /**
     * Weak keys let a WebView that nothing else references drop out of the record.
     */
    private static final Map<WebView, List<String>> names = new WeakHashMap<WebView, List<String>>();

    public static synchronized void addJavascriptInterface(WebView webView, Object object, String name) {
        webView.addJavascriptInterface(object, name);
        List<String> added = names.get(webView);
        if (added == null) {
            added = new ArrayList<String>();
            names.put(webView, added);
        }
        added.add(name);
    }

    public static synchronized void removeJavascriptInterfaces(WebView webView) {
        // Removing the entry first makes a second call for the same WebView do nothing.
        List<String> added = names.remove(webView);
        if (added != null) {
            for (String name : added) {
                webView.removeJavascriptInterface(name);
            }
        }
    }
}
