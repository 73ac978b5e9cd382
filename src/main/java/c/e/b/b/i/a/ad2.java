/*
 * Builds o9 log records and chains them onto a pending task on an executor. The static factory
 * hands an h_2 source to wc2 when enabled or to xc2 when not, and keeps that source's task as d.
 * The four short methods forward to f, which fills a k9 builder with the package name, the
 * iteration count, the global version and any stack trace, message or payload. It then passes the
 * builder and the category to zc2, chained on d. When disabled, f builds nothing.
 */
package c.e.b.b.i.a;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ad2 {
  /**
   * f reads this value each time it builds a record, so a change affects only later records.
   */
  public static volatile int a = 1;

  public final Context b;
  public final Executor c_4;
  public final c.e.b.b.m.g_2 d;
  public final boolean e;

  public static ad2 a(
      @NonNull Context context, @NonNull Executor executor, boolean enabled) {
    final c.e.b.b.m.h_2 source = new c.e.b.b.m.h_2<>();
    if (enabled) {
      executor.execute(new wc2(context, source));
    } else {
      executor.execute(new xc2(source));
    }
    return new ad2(context, executor, source.a, enabled);
  }

  public ad2(
      @NonNull Context context,
      @NonNull Executor executor,
      @NonNull c.e.b.b.m.g_2 logTask,
      boolean enabled) {
    this.b = context;
    this.c_4 = executor;
    this.d = logTask;
    this.e = enabled;
  }

  /**
   * d, b, e and c each forward to f with the unused arguments null; b passes 0 for the iteration
   * count.
   */
  public final c.e.b.b.m.g_2 d(int code, long iterations) {
    return f(code, iterations, null, null, null, null);
  }

  public final c.e.b.b.m.g_2 b(int code, String message) {
    return f(code, 0L, null, null, null, message);
  }

  public final c.e.b.b.m.g_2 e(int code, long iterations, String payload) {
    return f(code, iterations, null, payload, null, null);
  }

  public final c.e.b.b.m.g_2 c(int code, long iterations, Exception exception) {
    return f(code, iterations, exception, null, null, null);
  }

  // Builds the log record and chains it onto the pending task.
  public final c.e.b.b.m.g_2 f(
      int category,
      long iterations,
      Exception exception,
      String payload,
      Map extras,
      String message) {
    if (!e) {
      // When disabled, the result is d chained with p on executor c_4, and no record is built.
      return d.h(c_4, c.e.b.b.m.g_2::p);
    }

    final k9 builder = o9.x();
    final String packageName = b.getPackageName();
    // Every write to builder.p in f comes after a call to i(); keep that order when adding fields.
    builder.i();
    o9.E((o9) builder.p, packageName);
    builder.i();
    o9.z((o9) builder.p, iterations);
    final int version = ad2.a;
    builder.i();
    o9.F((o9) builder.p, version);

    if (exception != null) {
      // The full stack trace text, collected through a PrintWriter over a StringWriter, is stored
      // along with the exception's class name.
      StringWriter stringBuffer = new StringWriter();
      exception.printStackTrace(new PrintWriter(stringBuffer));
      final String stackTrace = stringBuffer.toString();
      builder.i();
      o9.A((o9) builder.p, stackTrace);
      final String exceptionName = exception.getClass().getName();
      builder.i();
      o9.B((o9) builder.p, exceptionName);
    }
    if (message != null) {
      builder.i();
      o9.C((o9) builder.p, message);
    }
    if (payload != null) {
      builder.i();
      o9.D((o9) builder.p, payload);
    }
    // The finished builder and the category are given to zc2, which is chained onto d on executor
    // c_4.
    return d.h(c_4, new zc2(builder, category));
  }
}
