/*
 * Sets the builder's f to an h_2 and its i to an f_2 or a g_2, each given 20 * 1024 * 1024 =
 * 20,971,520, with the latter two named "CircleImages"; f_2 is chosen only when external storage
 * reports MEDIA_MOUNTED.
 */
package com.zenbezo.minishare.manager.circle.cache;

import android.content.Context;
import android.os.Environment;

import c.b.a.d_2;
import c.b.a.n.m.a0.f_2;
import c.b.a.n.m.a0.g_2;
import c.b.a.n.m.a0.h_2;
import c.b.a.p.a;

public class CustomGlideModule extends a {

    @Override
    public void a(Context context, d_2 builder) {
        long size = 20 * 1024 * 1024;
        builder.f = new h_2(size);//缓存大小设置

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            builder.i = new f_2(context, "CircleImages", size);//读取SDCard的方式设置缓存
        } else {
            builder.i = new g_2(context, "CircleImages", size);//读取系统缓存的方式设置缓存
        }
    }
}
