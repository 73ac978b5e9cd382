/*
 * Turns scanned text into an address a browser can open and passes it to AppUtil.openUrl.
 */
package app.scan2;

import android.view.View;

import app.util.common.AppUtil;
import app.text.StringUtils2;

import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;

public class OpenUrlClickListener implements View.OnClickListener {
    public final String url;

    public OpenUrlClickListener(ScanActivity scanActivity, String str) {
        this.url=str;
    }

    @Override
    public void onClick(View view) {
        String str = this.url;
        if (str.startsWith("http://") || str.startsWith("https://")) {
            str = this.url;
        } else if (this.url.startsWith("www.")) {
            str = StringUtils2.concat("http://", this.url);
        } else if (this.url.endsWith(".com") || this.url.endsWith(".gov") || this.url.endsWith(".net") || this.url.endsWith(".org") || this.url.endsWith(".edu") || this.url.endsWith(".cn")) {
            str = StringUtils2.concat("http://www.", this.url);
        } else if (!AppUtil.isChineseLocale()) {
            str = StringUtils2.concat("http://www.google.com/m?q=", this.url);
        } else {
            str = StringUtils2.concat("http://www.baidu.com/s?word=", this.url);
        }
        AppUtil.openUrl(str, true);
    }
}
