/*
 * Opens a web chat page in a WebView, choosing the page's language code from the device locale,
 * with JavaScript, DOM storage and app cache turned on. onCreate sets up the action bar, then
 * picks the URL, finds the views, configures the WebView and loads the page, in that order. Load
 * progress drives a progress bar and the loading flag, and a failed load swaps the WebView for an
 * error layout that reloads when tapped. Back walks the WebView history before closing. A bridge
 * object with no methods is registered under "faqjs" and removed again in onDestroy.
 */
package com.ralsadex.usercare.ui.activity.contact;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.library.common.context.GlobalContext;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.util.JavascriptBridge;

public class LachatActivity extends BaseActivity implements View.OnClickListener {
	 
    WebView webView;
    private boolean loading = true;
    private ProgressBar progressBar;
    private String url;
    private LinearLayout errorTipsLayout;
    private String language;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lachat);
        if (mEasyTracker != null)
        	mEasyTracker.send(MapBuilder.createAppView().set("&cd","拉美聊天界面").build());
        
        getMDActionBar().setDisplayHomeAsUpEnabled(true);
		getMDActionBar().setHomeButtonEnabled(true);
		getMDActionBar().setTitle(R.string.service_title_chat);
		
		// This field is only written into the error log. initUrl reads the locale again into its
		// own local variable.
		language = GlobalContext.getInstance().getResources()
				.getConfiguration().locale.getLanguage().toString();
		
        initUrl();
        initViews();
        initWebView();
        loadPage();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
 
    private void initUrl(){
    	String language = getResources().getConfiguration().locale.getLanguage().toString();
    	// The match uses contains, not equals, and "es" is tested before "pt". So "es" gives es,
    	// "pt" gives pt, and any other code such as "fr" falls back to en.
    	if (language.contains("es")) {
    		url="http://chat.vendor.example/visitor/index?languageCode=es";
		}else if(language.contains("pt")){
			url="http://chat.vendor.example/visitor/index?languageCode=pt";
		}else{
			url="http://chat.vendor.example/visitor/index?languageCode=en";
		}
    }
    private void initViews(){
    	progressBar = (ProgressBar)findViewById(R.id.progressbar);
    	errorTipsLayout =(LinearLayout)findViewById(R.id.ll_error_tips);
    	// A tap on the error layout reaches onClick, which reloads the page.
    	errorTipsLayout.setOnClickListener(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back goes one page back in the chat's history. The screen closes only when there is
        // none, and the key is always treated as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exit();
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
 
    private void exit() {
        if (loading) {
            finish();
        } else {
            finish();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The Up arrow closes the screen, and every item returns true.
    	if(item.getItemId() == android.R.id.home)
    		exit();
    	return true;
    }
 
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void initWebView() {
    	webView  = (WebView) findViewById(R.id.faq_web);
    	
    	webView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
    	WebSettings settings = webView.getSettings();
		//设置支持js
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDomStorageEnabled(true);	
		// 8 * 1024 * 1024 = 8,388,608 bytes, an 8 MB app cache stored in the app's private cache
		// directory.
		settings.setAppCacheMaxSize(8  * 1024 * 1024);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			// Unlike a progress dialog, page start and finish are only passed on and logged.
			// Loading feedback comes from the progress bar alone.
			public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
				 super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				 super.onPageFinished(view, url);
				 NLog.i("TAG", "onFinished");
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				NLog.i("TAG", "onReceiveError::::"+language);
				 // A load error hides the WebView and shows the error tips; reloadPage restores
				 // both.
				 errorTipsLayout.setVisibility(View.VISIBLE);
				 webView.setVisibility(View.GONE);
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				NLog.i("TAG", "onReceivedSslError:::::"+error.getUrl());
				// cancel() rejects the certificate error, so the page is not shown; its URL is
				// only logged.
				handler.cancel();
			}
			
		});
		
		//给WebView加载进度条
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				 // 100 marks the end of loading and hides the bar. Any lower value, for example
				 // 65, shows the bar filled to 65.
				 if (newProgress == 100) {
	                    loading = false;
	                    //设置进度条隐藏
	                    progressBar.setVisibility(View.GONE);
	                } else {
	                    loading = true;
	                  //设置进度条显示
	                    progressBar.setVisibility(View.VISIBLE);
	                  //设置进度条的进度
	                  progressBar.setProgress(newProgress);
	                }
	                super.onProgressChanged(view, newProgress);
			}
		});
		
		// Registered through JavascriptBridge under the name faqjs, and removed through the same
		// helper in onDestroy.
		JavascriptBridge.addJavascriptInterface(webView, new LachatFaqJavaScriptInterface(), "faqjs");
        
    }
    
    /**
     * The class declares no methods, so it offers page script nothing to call.
     */
    final class LachatFaqJavaScriptInterface {
	}

    private void loadPage() {
    	webView.loadUrl(url);
    }
    

	@Override
    public void onDestroy() {
        // Interfaces and the chrome client are removed first, so no callback reaches a closing
        // activity. The view is then detached and stopped, with destroy last because the WebView
        // is unusable afterwards.
        if (webView != null) {
        	JavascriptBridge.removeJavascriptInterfaces(webView);
        	webView.setWebChromeClient(null);
        	ViewGroup parent = (ViewGroup)webView.getParent();
        	if(parent != null) parent.removeView(webView);
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
        }
        super.onDestroy();
    }

	@Override
	public void onClick(View view) {
		// Only the error layout has this listener; any other id is ignored.
		switch (view.getId()) {
			case R.id.ll_error_tips:
				reloadPage();
				break;
		}
		
	}

	/**
	 * loading is reset before new progress arrives. The views are swapped back before reload
	 * re-requests the current page.
	 */
	private void reloadPage() {
		loading = true;
		webView.invalidate();
		errorTipsLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.reload();
	}
	
}
