/*
 * Feeds WebView load progress and page title into the hosting WebActivity's progress bar and title
 * view. The custom-view callbacks only defer to the default behaviour.
 */
package app.web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenbezo.minishare.ui.activity.web.WebActivity;

public class WebChromeClientImpl extends WebChromeClient {
	public final WebActivity activity;

	public WebChromeClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		
		// newProgress runs from 0 to 100, so the bar is expected to use that range.
		activity.progressBar.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		
		activity.titleView.setLeftTitle(title);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}
}
