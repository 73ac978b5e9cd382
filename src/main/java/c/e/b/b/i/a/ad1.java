/*
 * Passes each successful result, cast to u42, to k on bd1's c_4 field, and drops failures.
 */
package c.e.b.b.i.a;

public final class ad1 implements xk2 {
  public final bd1 a;

  public ad1(bd1 target) {
    this.a = target;
  }

  @Override
  public final void a(Object result) {
    a.c_4.k((u42) result);
  }

  @Override
  public final void b(Throwable error) {
    // Failures are ignored.
  }
}
