/*
 * Requests a fresh blacklist at most once an hour: 3600000 ms is 60 × 60 × 1000. The stored time
 * defaults to 0, so the first run always requests, and only a successful response moves that time
 * forward.
 */
package app.scan;

import android.content.Context;
import android.content.SharedPreferences;

import app.boot.AppContext;
import app.event.job.AppHelper;

public class BlacklistUpdater implements Runnable {
    @Override
    public void run() {
        SharedPreferences preferences = AppContext.app.getSharedPreferences("DmAppPref", Context.MODE_PRIVATE);
        long lastRequestTime = preferences.getLong("pref_key_last_rquest_time", 0);
        if (System.currentTimeMillis() - lastRequestTime > 3600000) {
            //url 地址
            String url = AppHelper.buildUrl("/osac1/mns/bl");
            try {
                //网络请求
                AppHelper.getRequest(url, new BlacklistCallback(preferences));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
