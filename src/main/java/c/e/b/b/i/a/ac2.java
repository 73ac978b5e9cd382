package c.e.b.b.i.a;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public final class ac2 extends zb2 {
  /** Creates a bridge for the given {@link WebView}, turning JavaScript on if it is off. */
  @SuppressLint("SetJavaScriptEnabled")
  public ac2(WebView webView) {
    // JavaScript is only switched on when it is off, so a WebView already set up is left
    // unchanged.
    if (!webView.getSettings().getJavaScriptEnabled()) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    this.a = new uc2(webView);
  }
}
