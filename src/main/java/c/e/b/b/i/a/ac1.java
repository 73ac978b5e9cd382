/*
 * Holds a scheduled executor, two el2 instances, an rc1 and a t83 as public final fields, which
 * the constructor sets once and nothing here changes.
 */
package c.e.b.b.i.a;

import java.util.concurrent.ScheduledExecutorService;

public final class ac1 {

  public final ScheduledExecutorService a;
  public final el2 b;
  public final el2 c;
  public final rc1 d;
  public final t83 e;

  public ac1(
      ScheduledExecutorService executor,
      el2 primaryRunner,
      el2 secondaryRunner,
      rc1 configStore,
      t83 clock) {
    this.a = executor;
    this.b = primaryRunner;
    this.c = secondaryRunner;
    this.d = configStore;
    this.e = clock;
  }
}
