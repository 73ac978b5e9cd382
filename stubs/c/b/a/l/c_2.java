// Stand-in for the image loader's Key as an older build of the code names it.
package c.b.a.l;

public interface c_2 extends c.b.a.n.f_2 {
}
