package c.app.main.service.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The settings of the app's shared HTTP client: 15-second connect, read and write timeouts.
 */
public class ClientDefaults {
    public static final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(15000L, TimeUnit.MILLISECONDS)
            .readTimeout(15000L, TimeUnit.MILLISECONDS)
            .writeTimeout(15000L, TimeUnit.MILLISECONDS);
}
