package base.net;

import app.http.HttpClient;
import app.http.HttpRequest;
import app.net.ResponseCallback;
import app.net.ServerConfig;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Calls of the cloud store's upload service: the key hash and the upload token request to the
 * backend (ServerConfig.backend).
 */
public class Api {

    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks the backend whether the file is stored already; the answer carries either its "url"
     * or a "token" to put it with. w is the upload's kind (the "t" parameter).
     */
    public static void requestUploadToken(String path, String key, int w, ResponseCallback callback) {
        String url = String.format(Locale.US, "%s/v3/upload/check?fsize=%s&key=%s&p=%s&t=%s", ServerConfig.backend,
                Long.valueOf(new File(path).length()), key, Integer.valueOf(1), Integer.valueOf(w));
        new HttpClient(new HttpRequest(url, null, null, null, 0)).enqueue(callback);
    }
}
