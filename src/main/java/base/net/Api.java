package base.net;

import app.event.job.AppHelper;
import app.net.ResponseCallback;

import java.io.File;
import java.util.Locale;

/**
 * Calls of the cloud store's upload service: the key hash and the upload token request.
 */
public class Api {

    public static String hash(String text) {
        return AppHelper.md5Hex(text);
    }

    /**
     * Asks the backend whether the file is stored already; the answer carries either its "url"
     * or a "token" to put it with. w is the upload's kind (the "t" parameter).
     */
    public static void requestUploadToken(String path, String key, int w, ResponseCallback callback) {
        String url = String.format(Locale.US, AppHelper.buildUrl("/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s"),
                Long.valueOf(new File(path).length()), key, Integer.valueOf(1), Integer.valueOf(w));
        AppHelper.getRequest(url, callback);
    }
}
