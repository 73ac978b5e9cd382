// Stand-in for the image loader's Option under its short name: a named decoder option.
package c.b.a.n;

public final class g_2<T> {
}
