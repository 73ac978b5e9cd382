// Stand-in for Firebase's FirebaseMessaging (plain: no push service here, so no token is ever had).
package com.google.firebase.messaging;

import java.io.IOException;

import c.e.b.b.m.Task;
import c.e.b.b.m.h_2;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The instance. */
    public static FirebaseMessaging c() {
        return INSTANCE;
    }

    /** The registration token: fails, as there is no push service. */
    public Task<String> f() {
        h_2<String> source = new h_2<>();
        source.a.r(new IOException("SERVICE_NOT_AVAILABLE"));
        return source.a;
    }
}
