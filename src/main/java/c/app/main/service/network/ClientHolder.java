package c.app.main.service.network;

import okhttp3.OkHttpClient;

/**
 * Holds the app's shared HTTP client; requests derive their clients from it.
 */
public class ClientHolder {
    private static ClientHolder instance;

    public OkHttpClient client;

    private ClientHolder(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized ClientHolder getInstance() {
        if (instance == null) {
            instance = new ClientHolder(ClientDefaults.builder.build());
        }
        return instance;
    }

    public static synchronized void setClient(OkHttpClient client) {
        getInstance().client = client;
    }
}
