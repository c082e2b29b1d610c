/*
 * Hosts a single WebView screen for subclasses. onCreate inflates the layout, reads the app's
 * locale language, then wires the progress bar, the error-tips panel and the WebView. The
 * WebViewClient answers any request outside DeviceUtils.getBaseUrl() with an empty response, and
 * shows a modal progress dialog on each page start that is hidden on finish or error. The
 * WebChromeClient drives the inline progress bar and the loading flag. Subclasses supply
 * configureWebView, which runs last in initWebView, and call loadUrl; tapping the error panel
 * reloads the protected url field.
 */
package com.ralsadex.usercare.ui.activity.webview;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.common.utils.SystemUtility;
import com.ralsadex.library.common.utils.ViewUtils;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.DeviceUtils;
import com.ralsadex.usercare.util.JavascriptBridge;

public abstract class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while a page is loading; set by loadUrl and by onProgressChanged below 100, cleared
     * when progress reaches 100.
     */
    private boolean loading = true;
    /**
     * Address reloaded when the error panel is tapped; loadUrl does not store its argument here,
     * so subclasses must assign it themselves.
     */
    protected String url;
    private ProgressBar progressBar;
    /**
     * Language code of the application-wide configuration locale, captured once in onCreate.
     */
    private String language;
    protected WebView webView;
    protected LinearLayout errorTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
        getMDActionBar().setHomeButtonEnabled(true);

        // Reads the locale from the global application context rather than this activity, so it
        // reflects the app-level configuration at creation time.
        Configuration config = GlobalContext.getInstance().getResources().getConfiguration();
        language = config.locale.getLanguage().toString();
        // initViews must run before initWebView, because the WebView callbacks use progressBar and
        // errorTips.
        initViews();
        initWebView();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        errorTips = (LinearLayout) findViewById(R.id.ll_error_tips);
        errorTips.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean flag = true;

        // Back always closes the activity instead of stepping back through WebView history, and
        // the event is reported as consumed.
        if ((keycode == KeyEvent.KEYCODE_BACK )) {
            finishActivity();
        } else {
            flag = super.onKeyDown(keycode, e);
        }
        return flag;
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        // Returns true for every item, so no menu selection reaches the superclass handler.
        return true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView = (WebView) findViewById(R.id.faq_web);

        // Forces software rendering for this view.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        // App cache limited to 8 * 1024 * 1024 = 8388608 bytes, stored under the app's cache
        // directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse webResourceResponse = null;
                // Only URLs starting with the device base URL go through; an empty or foreign URL
                // gets a response with null MIME type, encoding and data, so that resource loads
                // nothing.
                if (TextUtils.isEmpty(url) || !url.startsWith(DeviceUtils.getBaseUrl())) {
                    NLog.i( "WebViewActivity", "过滤掉其他网页 url = %s ", url);
                    WebResourceResponse response = new WebResourceResponse(null, null, null);
                    return response;

                } else {
                    NLog.i( "WebViewActivity", "正常返回该网页 url = %s ", url);
                }
                // Returning null lets the WebView fetch the allowed URL itself.
                return webResourceResponse;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // A dialog is shown on each page start; onPageFinished and onReceivedError close
                // it through the shared dismiss helper.
                ViewUtils.createNormalProgressDialog(WebViewActivity.this, SystemUtility.getString(R.string.request_loading), true).show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                /**
                 * 网页加载完成
                 */
                super.onPageFinished(view, url);
                NLog.i("TAG", "onFinished");
                ViewUtils.dismissNormalProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                NLog.i("TAG", "onReceivedError:::::" + failingUrl);
                // Swaps the WebView for the error panel; loadUrl swaps them back.
                errorTips.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                ViewUtils.dismissNormalProgressDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                NLog.i("TAG", "onReceivedSslError:::::" + error.getUrl());
                // Cancelling aborts the load on a certificate error instead of proceeding.
                handler.cancel();
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar; any lower value shows it at that level, e.g. 40
                // draws the bar at 40.
                if (newProgress == 100) {
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                } else {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Called after both clients are installed, so the subclass may replace or extend them.
        configureWebView(webView);

    }

    protected abstract void configureWebView(WebView webView);

    protected abstract String getPageUrl();

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Teardown order: drop JavaScript interfaces and the chrome client, detach from the
            // parent, stop loading, then destroy, all before the superclass runs its own
            // onDestroy.
            JavascriptBridge.removeJavascriptInterfaces(webView);
            webView.setWebChromeClient(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_error_tips) {
            // Retries with the stored url field, not the last URL the WebView visited.
            loadUrl(url);
        }
    }

    protected void loadUrl(String url) {
        // Hides the error panel and shows the WebView before the new load starts reporting
        // progress.
        loading = true;
        errorTips.setVisibility(View.GONE);
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
        webView.invalidate();
    }

    /**
     * Sends an app-view hit carrying the screen name in the &cd parameter; nothing is sent when
     * the tracker is null.
     */
    protected void trackScreen(String sreenName) {
        if (mEasyTracker != null) {
            mEasyTracker.send(MapBuilder
                    .createAppView()
                    .set("&cd", sreenName)
                    .build()
            );
        }
    }

    protected void setActionBarTitle(String title) {
        getMDActionBar().setTitle(title);
    }
}
