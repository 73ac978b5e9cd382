// Stand-in for Glide's DiskCacheStrategy: the short-named strategies (c.b.a.n.m.i_2) under the long name.
package com.bumptech.glide.load.engine;

import c.b.a.n.m.i_2;

public abstract class DiskCacheStrategy extends i_2 {
    private DiskCacheStrategy() {
        super(false);
    }
}
