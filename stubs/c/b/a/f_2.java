// Stand-in for the image loader's RequestBuilder as an older build of the code names it: hands on to the builder (i_2).
package c.b.a;

import android.content.Context;
import android.widget.ImageView;

import c.b.a.r.j.g_2;
import c.b.a.r.k.b_2;

public class f_2 {
    private final j manager;
    private final Class<?> resourceClass;
    private final c.b.a.r.f_2 options = new c.b.a.r.f_2();
    /** Context. */
    public final Context a_3;
    /** Model. */
    public Object i;
    /** Whether a model was set. */
    public boolean l;

    f_2(j manager, Class<?> resourceClass) {
        this.manager = manager;
        this.resourceClass = resourceClass;
        this.a_3 = manager.q;
    }

    /** Applies the options. */
    public f_2 a(c.b.a.p.d_2 requestOptions) {
        options.a(requestOptions.options);
        return this;
    }

    private i_2<?> builder() {
        return manager.j(resourceClass).O(i).C_2(options);
    }

    /** Loads into the view. */
    public void a(ImageView view) {
        builder().J(view);
    }

    /** Loads into the target. */
    public void a(final c.b.a.p.g.f_2 target) {
        i_2<?> b = builder();
        b.I(new g_2() {
            @Override
            public void b(Object resource, b_2 transition) {
                target.a(resource, null);
            }
        }, null, b, c.b.a.t.d_2.a);
    }
}
