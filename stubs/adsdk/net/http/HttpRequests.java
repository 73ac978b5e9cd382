// Stand-in for the ad SDK's HTTP helper (plain: there is no ad server, so every request fails at once).
package adsdk.net.http;

public final class HttpRequests {
    private HttpRequests() {
    }

    /** Told how a request ended: the HTTP status (0 when there was no answer) and the body. */
    public interface Callback {
        void onResult(int code, String body);
    }

    public static String buildUrl(String path) {
        return path;
    }

    public static void get(String url, Callback callback) {
        callback.onResult(0, null);
    }
}
