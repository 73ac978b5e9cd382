/*
 * Shows a promotion page in a WebView and exposes a JavaScript bridge to it. initView configures
 * the WebView, registers JsInterface as _myJSface and loads the URL from the web_url_key argument.
 * The same argument drives isPromotionHost, which keeps loads on that host inside this WebView and
 * sends all other URLs to AppUtil.openUrl. The bridge reads the session and device id afresh on
 * each call.
 */
package com.zenbezo.minishare.ui.activity.zapyagopromotion;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.common.AppUtil;
import user.account.UserAccount;
import user.account.UserSession;
import device.identity.DeviceIdentifier;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class ZapyaGoPromotionFragment extends BaseFragment{
    public WebView webView;
    public TitleView titleView;
    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        // getView is null before the fragment's view exists, and in that case none of the views or
        // the WebView are set up.
        View view = getView();
        if (view == null) {
            return;
        }
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.setOnTitleViewListener(this);
        webView = (WebView) view.findViewById(R.id.faq_webview);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load the URL itself. Returning true marks the
                // load as handled here, after passing it to AppUtil.openUrl with false.
                if (isPromotionHost(url)) {
                    return false;
                }
                // Other sites open in the plain web screen, away from the bridge.
                AppUtil.openUrl(url, false);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A registered interface is visible to pages loaded after the call, so it is added before
        // loadUrl.
        webView.addJavascriptInterface(new JsInterface(), "_myJSface");
        Bundle bundle = getArguments();
        if (bundle!=null) {
            String url = bundle.getString("web_url_key");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onLeft() {
        getActivity().onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_promotion_web;
    }

    @Override
    public void onRight() {

    }

    /**
     * Compares hosts only, ignoring case, so a start host Shop and a new host shop match whatever
     * their paths. A missing argument, a null url or a start URL with no host gives false, which
     * sends that load to AppUtil.openUrl.
     */
    private boolean isPromotionHost(String url) {
        Bundle bundle = getArguments();
        String start = bundle == null ? null : bundle.getString("web_url_key");
        if (start == null || url == null) {
            return false;
        }
        String host = Uri.parse(start).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Bridge exposed to the page's JavaScript as "_myJSface".
     */
    public final class JsInterface {
        @JavascriptInterface
        public String getToken() {
            UserAccount userAccount = UserSession.getInstance().getAccount();
            if (userAccount != null) {
                String token = userAccount.cookie;
                if (!TextUtils.isEmpty(token)) {
                    return token;
                }
            }

            return "";
        }

        @JavascriptInterface
        public String getUUID() {
            // Uses the same empty-string fallback when no device id is available.
            String uuid = DeviceIdentifier.getDeviceId(getActivity());
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }
            return "";
        }

        @JavascriptInterface
        public String getUserId() {
            // Unlike the other two methods, this passes on the session username as it is, with no
            // empty-string fallback.
            String userid = UserSession.getInstance().getUsername();
            return userid;
        }
    }
}
