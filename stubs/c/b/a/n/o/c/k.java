// Stand-in for the image loader's DownsampleStrategy under its short name (images are sampled to the target size).
package c.b.a.n.o.c;

public abstract class k {
}
