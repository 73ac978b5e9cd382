// Stand-in for the image loader's RequestOptions under its short name.
package c.b.a.r;

public class f_2 extends a<f_2> {
}
