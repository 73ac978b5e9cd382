// Stand-in for okhttp3's hostname verifier under its short name: hands on to the real one.
package f.c0.k;

import javax.net.ssl.HostnameVerifier;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class d_2 {
    /** The one verifier. */
    public static final HostnameVerifier a = OkHostnameVerifier.INSTANCE;

    private d_2() {
    }
}
