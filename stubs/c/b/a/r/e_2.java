// Stand-in for the image loader's RequestListener under its short name: told how a load ended.
package c.b.a.r;

public interface e_2 {
    /** The load failed; true when the listener has dealt with it (the target is then not told). */
    boolean a(Exception e, Object model);

    /** The resource is ready; true when the listener has dealt with it (the target is then not told). */
    boolean b(Object resource, Object model);
}
