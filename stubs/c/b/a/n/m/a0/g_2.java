// Stand-in for the image loader's InternalCacheDiskCacheFactory under its short name: the disk cache in the app's cache folder.
package c.b.a.n.m.a0;

import android.content.Context;

import java.io.File;

public class g_2 extends d_2 {
    private final Context context;
    private final String name;

    public g_2(Context context, String name, long maxBytes) {
        super(maxBytes);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    @Override
    protected File a() {
        return new File(context.getCacheDir(), name);
    }
}
