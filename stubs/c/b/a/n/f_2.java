// Stand-in for the image loader's Key under its short name: a signature mixed into cache keys.
package c.b.a.n;

public interface f_2 {
}
