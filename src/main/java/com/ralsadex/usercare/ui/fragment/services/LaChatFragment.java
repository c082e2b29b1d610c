/*
 * Shows a live-chat web page inside the app: layoutInit sets the action bar to up navigation with
 * the chat title, binds the progress bar and error layout, then loads a fixed chat address into
 * the WebView.
 */
package com.ralsadex.usercare.ui.fragment.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralsadex.library.support.Inject.ViewInject;
import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;

public class LaChatFragment extends ABaseFragment implements View.OnClickListener {
	private boolean firstLoad=true;
	
    @ViewInject(id = R.id.faq_web)
    WebView chatWebView;
    
    @ViewInject(id = R.id.progressbar)
    private ProgressBar progressBar;
    
    @ViewInject(id = R.id.ll_error_tips)
    private LinearLayout errorTipsLayout;
    
	@Override
    protected int inflateContentView() {
        return R.layout.activity_lachat;
    }
	
	protected void layoutInit(final LayoutInflater inflater, final Bundle savedInstanceSate) {
        super.layoutInit(inflater, savedInstanceSate);
        BaseActivity activity = (BaseActivity) getActivity();
        activity.getMDActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getMDActionBar().setTitle(R.string.service_title_chat);
        initViews();
        // Loading starts only after initViews, so the views it wires are bound before the page
        // begins to load.
        chatWebView.loadUrl("http://support.example/phplivechat_Americas/phplive.php?d=0&locale=mx");
    }
	
	private void initViews() {
		// Looks the views up again by id, replacing the injected values. The error layout sends
		// its clicks to this fragment's onClick.
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
        errorTipsLayout = (LinearLayout) findViewById(R.id.ll_error_tips);
        errorTipsLayout.setOnClickListener(this);
	}

	@Override
    public void onClick(View arg0) {
    }
}
