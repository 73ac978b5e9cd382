/*
 * Runnable that destroys the activity's WebView and clears the field. Any failure, including a
 * webView that is already null, is only printed.
 */
package app.web;

import com.zenbezo.minishare.ui.activity.web.WebActivity;

public class WebDestroyTask implements Runnable {
	public final WebActivity activity;

	public WebDestroyTask(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.webView.destroy();
			activity.webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
