package com.zenbezo.minishare.ui.activity.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The page of the intent loads in the WebView; the clients drive the progress bar and title. */
    @Test
    public void loadsThePageAndFollowsItsProgress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("extra_url", "http://127.0.0.1/help.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("http://127.0.0.1/help.html", web.getLastLoadedUrl());

        web.getWebViewClient().onPageStarted(activity.webView, "http://127.0.0.1/help.html", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(activity.webView, 60);
        assertEquals(60, activity.progressBar.getProgress());
        web.getWebChromeClient().onReceivedTitle(activity.webView, "Help");
        assertEquals("Help", activity.titleView.leftTitleTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.titleView.leftTitleTextView.getVisibility());
        web.getWebViewClient().onPageFinished(activity.webView, "http://127.0.0.1/help.html");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
