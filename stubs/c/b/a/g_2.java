// Stand-in for the image loader's RequestManager as an older build of the code names it: builders for a Bitmap or a Drawable.
package c.b.a;

public abstract class g_2 {
    /** A builder that loads a Bitmap. */
    public abstract f_2 d();

    /** A builder that loads a Drawable. */
    public abstract f_2 e();
}
