// Stand-in for the image loader's ExternalPreferredCacheDiskCacheFactory under its short name: the disk cache on external storage when there is one.
package c.b.a.n.m.a0;

import android.content.Context;

import java.io.File;

public class f_2 extends d_2 {
    private final Context context;
    private final String name;

    public f_2(Context context, String name, long maxBytes) {
        super(maxBytes);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    @Override
    protected File a() {
        File external = context.getExternalCacheDir();
        return new File(external != null ? external : context.getCacheDir(), name);
    }
}
