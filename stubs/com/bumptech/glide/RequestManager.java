// Stand-in for Glide's RequestManager: the long names over the short-named manager (c.b.a.j).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

import c.b.a.c_2;
import c.b.a.j;
import c.b.a.o.l;
import c.b.a.o.p;

public class RequestManager extends j {
    public RequestManager(c_2 glide, l lifecycle, p requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public <R> RequestBuilder<R> j(Class<R> resourceClass) {
        return new RequestBuilder<>(p, this, resourceClass, q);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return j(Bitmap.class);
    }

    public RequestBuilder<Drawable> load(String model) {
        return j(Drawable.class).load(model);
    }

    public RequestBuilder<Drawable> load(Uri model) {
        return j(Drawable.class).load(model);
    }

    public RequestBuilder<Drawable> load(File model) {
        return j(Drawable.class).load(model);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return j(Drawable.class).load(model);
    }
}
