/*
 * Asks the server for the language pack matching a locale and hands the parsed description to a
 * listener. run sends a GET request for "/kynj/langpack" with the locale tag as the lang query.
 * The response callback turns the returned JSON object into a LangPackInfo. The listener is called
 * from that callback, not from run itself.
 */
package app.langpack.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.event.job.AppHelper;
import app.langpack.storage.LangPackInfo;
import app.net.ResponseCallback;
import app.util.common.AppUtil;

import okhttp3.Call;

import java.util.Locale;

import org.json.JSONObject;

/**
 * <h3>多语言配置加载线程。</h3>
 */
public class LangPackFetcher implements Runnable {

    public final String tag = LangPackFetcher.class.getSimpleName();

    public Locale locale;

    public FetchListener listener;

    public LangPackFetcher(@NonNull Locale localize,
                           @Nullable FetchListener theListener) {

        this.locale = localize;
        this.listener = theListener;
    }

    public interface FetchListener {

        void onFetched(@Nullable LangPackInfo pack);
    }

    @Override
    public void run() {

        try {

            final String locale = AppUtil.toLocaleTag(this.locale);
            String url = AppHelper.buildUrl("/kynj/langpack?lang=" + locale);
            AppHelper.getRequest(url, new ResponseCallback() {

                @Override
                public void onResponse(Object response, int pNo) {

                    JSONObject obj = (JSONObject) response;

                    LangPackInfo pack = null;
                    if (obj != null) {

                        pack = new LangPackInfo();
                        // optInt and optString give 0 or an empty string for missing keys, so a
                        // sparse response still yields a pack, for example one with an empty url.
                        pack.langLevel = obj.optInt("llv");
                        pack.versionCode = obj.optInt("vc");
                        pack.processId = obj.optInt("pid");
                        pack.url = obj.optString("url");
                        pack.lang = obj.optString("lang");
                    }

                    // An error response or a null body reaches no listener, so a caller gets no
                    // callback for a failed fetch.
                    if (pack != null) {

                        pack.toString();
                        if (listener != null) {
                            listener.onFetched(pack);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception exception, int pNo) {
                }
            });

        } catch (Exception e) {

            // Catches failures while building or sending the request. They are printed, and the
            // listener is not called.
            e.printStackTrace();
        }
    }
}
