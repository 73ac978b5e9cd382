// Stand-in for the image loader's RequestBuilder under its short name: what to load, how, and into which target.
package c.b.a;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Executor;

import com.bumptech.glide.Priority;

import c.b.a.r.a;
import c.b.a.r.e_2;
import c.b.a.r.f_2;
import c.b.a.r.j.g_2;

public class i_2<TranscodeType> extends a<i_2<TranscodeType>> implements Cloneable {
    /** Options of a download-only request: the data is kept on disk, not decoded into memory. */
    public static final f_2 O = new f_2().f(c.b.a.n.m.i_2.a).q(Priority.LOW).v(true);

    public final c_2 S;
    public final j Q;
    public final Context P;
    public final Class<TranscodeType> transcodeClass;
    /** The model (URL, path, Uri, File...). */
    public Object V;
    /** Whether a model was set. */
    public boolean b0;
    e_2 listener;
    float thumbnailMultiplier;

    public i_2(c_2 glide, j requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.S = glide;
        this.Q = requestManager;
        this.transcodeClass = transcodeClass;
        this.P = context;
        super.a(requestManager.defaultOptions());
    }

    /** A builder for another resource class with the same model and options as another. */
    protected i_2(Class<TranscodeType> transcodeClass, i_2<?> other) {
        this(other.S, other.Q, transcodeClass, other.P);
        V = other.V;
        b0 = other.b0;
        super.a(other);
    }

    /** Tells the listener how the load ended. */
    public i_2<TranscodeType> B(e_2 requestListener) {
        listener = requestListener;
        return this;
    }

    /** Applies the options. */
    public i_2<TranscodeType> C_2(a<?> options) {
        super.a(options);
        return this;
    }

    /** A builder that only downloads the data and hands on its File. */
    public i_2<File> F() {
        return new i_2<>(File.class, this).C_2(O);
    }

    /** Loads into the target with these options; its callbacks run on the executor. */
    public <Y extends g_2> Y I(Y target, e_2 requestListener, a<?> options, Executor callbackExecutor) {
        a<?> snapshot = options == this ? d_5() : new f_2().a(this).a(options);
        LoadJob job = new LoadJob(S, Q, V, snapshot, transcodeClass, target,
                requestListener != null ? requestListener : listener, callbackExecutor,
                snapshot.overrideWidth, snapshot.overrideHeight);
        S.start(job);
        return target;
    }

    /** Loads into the view, fitted as its scale type asks unless the options say otherwise. */
    public void J(ImageView view) {
        a<?> snapshot = d_5();
        if ((snapshot.fields() & SCALE_FIELD) == 0) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    snapshot.k();
                    break;
                case CENTER_INSIDE:
                    snapshot.l();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    snapshot.m();
                    break;
                default:
                    break;
            }
        }
        int width = snapshot.overrideWidth;
        int height = snapshot.overrideHeight;
        if (width <= 0 || height <= 0) {
            width = view.getWidth();
            height = view.getHeight();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (width <= 0 && lp != null && lp.width > 0) {
                width = lp.width;
            }
            if (height <= 0 && lp != null && lp.height > 0) {
                height = lp.height;
            }
            if (snapshot.sizeMultiplier != 1f) {
                width = Math.round(width * snapshot.sizeMultiplier);
                height = Math.round(height * snapshot.sizeMultiplier);
            }
        }
        S.start(new LoadJob(S, Q, V, snapshot, transcodeClass, view, listener, c.b.a.t.d_2.a, width, height));
    }

    public i_2<TranscodeType> K(Uri uri) {
        return O(uri);
    }

    public i_2<TranscodeType> L(File file) {
        return O(file);
    }

    public i_2<TranscodeType> M(Object model) {
        return O(model);
    }

    public i_2<TranscodeType> N(String model) {
        return O(model);
    }

    /** Sets the model. */
    public i_2<TranscodeType> O(Object model) {
        V = model;
        b0 = true;
        return this;
    }

    /** Shows the image at this fraction of its size first (the full image follows at once here). */
    public i_2<TranscodeType> Q(float multiplier) {
        thumbnailMultiplier = multiplier;
        return this;
    }

    @Override
    public i_2<TranscodeType> clone() {
        // the options' own copy: d_5 may be overridden to call clone
        return super.d_5();
    }
}
