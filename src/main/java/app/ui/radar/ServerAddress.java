/*
 * Immutable holder pairing a URL with a name.
 */
package app.ui.radar;

import java.net.URL;

public final class ServerAddress {
    public final String name;
    public final URL url;

    public ServerAddress(URL url2, String str) {
        url = url2;
        name = str;
    }
}
