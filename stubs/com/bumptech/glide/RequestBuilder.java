// Stand-in for Glide's RequestBuilder: the long names over the short-named builder (c.b.a.i_2).
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import c.b.a.c_2;
import c.b.a.i_2;
import c.b.a.j;
import c.b.a.r.a;

public class RequestBuilder<TranscodeType> extends i_2<TranscodeType> {
    public RequestBuilder(c_2 glide, j requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public RequestBuilder<TranscodeType> load(String model) {
        O(model);
        return this;
    }

    public RequestBuilder<TranscodeType> load(Uri model) {
        O(model);
        return this;
    }

    public RequestBuilder<TranscodeType> load(File model) {
        O(model);
        return this;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        O(model);
        return this;
    }

    public RequestBuilder<TranscodeType> apply(a<?> options) {
        C_2(options);
        return this;
    }

    public void into(ImageView view) {
        J(view);
    }
}
