/*
 * Supplies a new n10 on each call to zzb.
 */
package c.e.b.b.i.a;

public final class ad0 implements y83 {
  @Override
  public final Object zzb() {
    return new n10();
  }
}
