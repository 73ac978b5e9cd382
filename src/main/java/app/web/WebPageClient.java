/*
 * Shows the host activity's progress bar while a page loads, and hides it when loading finishes or
 * fails. The other callbacks keep their default behaviour.
 */
package app.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenbezo.minishare.ui.activity.web.WebActivity;

public class WebPageClient extends WebViewClient {
	public final WebActivity activity;

	public WebPageClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		activity.progressBar.setVisibility(View.VISIBLE);
		// Resetting to 0 stops the previous page's final value from showing on a new load.
		activity.progressBar.setProgress(0);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		// An error hides the bar too, the same as a finished load.
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning the default result lets the WebView load the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
