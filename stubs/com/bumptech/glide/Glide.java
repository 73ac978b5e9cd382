// Stand-in for Glide's entry point: hands on to the short-named loader (c.b.a.c_2), where the work is done.
package com.bumptech.glide;

import android.content.Context;

import c.b.a.c_2;

public final class Glide {
    private Glide() {
    }

    /** The request manager for the screen (or the app) behind the context. */
    public static RequestManager with(Context context) {
        return (RequestManager) c_2.e(context);
    }
}
