// Stand-in for Play services' TaskCompletionSource: the task that its maker completes.
package c.e.b.b.m;

public class h_2<T> {
    public final g_2<T> a = new g_2<>();
}
