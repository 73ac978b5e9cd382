// Stand-in for Glide's RequestOptions: the long names over the short-named options (c.b.a.r.a).
package com.bumptech.glide.request;

import c.b.a.n.m.i_2;
import c.b.a.r.a;

public class RequestOptions extends a<RequestOptions> {
    public RequestOptions placeholder(int resourceId) {
        return p(resourceId);
    }

    public RequestOptions error(int resourceId) {
        return h(resourceId);
    }

    public RequestOptions centerCrop() {
        return c();
    }

    public RequestOptions diskCacheStrategy(i_2 strategy) {
        return f(strategy);
    }

    /** The placeholder drawable. */
    public RequestOptions k(int resourceId) {
        return p(resourceId);
    }

    /** The error drawable. */
    public RequestOptions g(int resourceId) {
        return h(resourceId);
    }
}
