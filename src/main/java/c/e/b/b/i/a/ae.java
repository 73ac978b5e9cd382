/*
 * Calls the static method e, set up through ue, with the two longs stored under keys 1 and 2 in h,
 * a context and the view. It stores entries 1 and 3 of the returned array back into h, so the next
 * call passes them in again. Entries 0 and 2 are written into the sa builder d.
 */
package c.e.b.b.i.a;

import android.content.Context;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public final class ae extends ue {
  public final Map<Integer, Object> h;
  public final View i;
  public final Context j;

  public ae(gd source, x9 reflector,
      int dataOffset, Map<Integer, Object> values, View view, Context context) {
    super(source, "C2cxj1PqlGI/7sXzj/vQoDZCGl/mHCTxIbvQCRFAKNnzfg9WbUpjhk8QJWw60E8Q",
        "faUXYiGUMq7bQIeIkZZxqavg/5i6OivEyj0LKDXCfso=", reflector,
        dataOffset, 85);
    this.h = values;
    this.i = view;
    this.j = context;
  }

  @Override
  public final void a() throws IllegalAccessException, InvocationTargetException {
    // c returns Long.MIN_VALUE for a missing key, so the first run passes two MIN_VALUE entries.
    final long[] v = {
      c(1),
      c(2),
    };
    // When no context was given, a_3.b is used.
    final Context base = (j == null) ? a_3.b : j;
    // The returned array must hold at least four longs, because indices 0 to 3 are read below.
    final long[] x = (long[]) e.invoke(null, v, base, i);
    final long did = x[0];
    h.put(1, x[1]);
    final long sn = x[2];
    h.put(2, x[3]);
    // Both writes to the shared builder d are made while holding its lock, with i() called before
    // each setter.
    synchronized (d) {
      final j33 builder = d;
      builder.i();
      sa.a0((sa) builder.p, did);
      final j33 sameBuilder = d;
      sameBuilder.i();
      sa.b0((sa) sameBuilder.p, sn);
    }
  }

  public final long c(int offset) {
    // The stored value is unboxed as a Long; any other type stored under that key would fail the
    // cast.
    return h.containsKey(offset) ? (long) h.get(offset) : Long.MIN_VALUE;
  }
}
