/*
 * Shows the page named by the extra_url intent extra in a WebView with JavaScript, DOM storage,
 * file access and zoom on, and the cache off. initView finds the title bar, WebView and progress
 * bar and sets WebPageClient and WebChromeClientImpl, both given this activity. initData then
 * creates the Handler and loads the URL, so it relies on initView having run first. Back presses
 * walk the WebView history before leaving the screen, and onDestroy hides the WebView and hands it
 * to WebDestroyTask later.
 */
package com.zenbezo.minishare.ui.activity.web;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.web.WebChromeClientImpl;
import app.web.WebDestroyTask;
import app.web.WebPageClient;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

/**
 * Description 浏览器Activity
 */
public class WebActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public TitleView titleView;
    public Handler handler;

    @Override
    public void initData() {
        handler = new Handler();
        // If the extra is missing this is null, and it is passed to loadUrl as it is.
        String url = getIntent().getStringExtra("extra_url");
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        webView = (WebView)findViewById(R.id.webview);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings() ;
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus() ;
        webSettings.setPluginState(WebSettings.PluginState.ON) ;
        webSettings.setAllowFileAccess(true) ;
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * 返回键按下默认动作
     */
    @Override
    public void onBackPressed() {
        // Goes back one page while the WebView has history. Only when there is none does the
        // activity handle back in the normal way.
        if(null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves orientation to the system, applied after the base onCreate has run.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // The WebView is hidden, and WebDestroyTask is posted after ViewConfiguration's
            // zoom-controls timeout rather than run at once. This uses the Handler made in
            // initData, so that Handler must exist whenever webView does.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout() ;
            handler.postDelayed(new WebDestroyTask(this), timeout);
        }
    }
}
