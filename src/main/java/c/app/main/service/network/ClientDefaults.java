package c.app.main.service.network;

import java.util.concurrent.TimeUnit;

import f.u;

/**
 * The settings of the app's shared HTTP client: 15-second connect, read and write timeouts.
 */
public class ClientDefaults {
    public static final u.b_2 builder = new u.b_2()
            .a(15000L, TimeUnit.MILLISECONDS)
            .b(15000L, TimeUnit.MILLISECONDS)
            .c(15000L, TimeUnit.MILLISECONDS);
}
