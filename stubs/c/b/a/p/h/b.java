// Stand-in for the image loader's Transition as an older build of the code names it.
package c.b.a.p.h;

public interface b {
}
