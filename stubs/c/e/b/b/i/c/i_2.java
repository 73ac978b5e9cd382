// Stand-in for Play services' app set id callback: completes its task from the service's answer.
package c.e.b.b.i.c;

import c.e.b.b.m.h_2;

public class i_2 extends com.google.android.gms.internal.appset.zze {
    public final h_2 o;

    public i_2(h_2 source) {
        this.o = source;
    }
}
