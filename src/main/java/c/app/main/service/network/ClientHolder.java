package c.app.main.service.network;

import f.u;

/**
 * Holds the app's shared HTTP client; requests derive their clients from it.
 */
public class ClientHolder {
    private static ClientHolder instance;

    public u client;

    private ClientHolder(u client) {
        this.client = client;
    }

    public static synchronized ClientHolder getInstance() {
        if (instance == null) {
            instance = new ClientHolder(new u(ClientDefaults.builder));
        }
        return instance;
    }

    public static synchronized void setClient(u client) {
        getInstance().client = client;
    }
}
