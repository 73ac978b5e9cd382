// Stand-in for the image loader's ApplicationVersionSignature: a cache key that changes with the app's version.
package c.b.a.q;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import c.b.a.l.c_2;

public final class a {
    private a() {
    }

    public static c_2 a(Context context) {
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = context.getPackageName() + ":" + info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            version = context.getPackageName();
        }
        final String key = version;
        return new c_2() {
            @Override
            public String toString() {
                return key;
            }

            @Override
            public boolean equals(Object o) {
                return o instanceof c_2 && key.equals(o.toString());
            }

            @Override
            public int hashCode() {
                return key.hashCode();
            }
        };
    }
}
