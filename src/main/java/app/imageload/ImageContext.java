/*
 * Wraps the application context and carries the shared pieces an image load needs: a byte-array
 * pool, a component registry, a view target factory, a request manager factory, default listeners
 * and transition options, the engine and a log level. The constructor only stores what it is
 * given.
 */
package app.imageload;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Registry;

import app.imageload.load.engine.Engine;
import app.imageload.load.engine.pool.ArrayPool;
import app.imageload.request.RequestListener;
import glide.config.RequestOptions;
import app.imageload.request.target.ImageViewTargetFactory;

import java.util.List;
import java.util.Map;

public class ImageContext extends ContextWrapper {

    @VisibleForTesting
    public static final TransitionOptions<?, ?> DEFAULT_TRANSITION = new DefaultTransition<>();

    public final ArrayPool arrayPool;
    public final Registry registry;
    public final ImageViewTargetFactory imageViewTargetFactory;
    public final ImageRequestManager.Factory requestManagerFactory;
    public final List<RequestListener<Object>> defaultRequestListeners;
    public final ActivityHolder options;
    public final Map<Class<?>, TransitionOptions<?, ?>> defaultTransitionOptions;
    public final Engine engine;
    public final int logLevel;

    /**
     * The annotation asks that reads and writes hold this object's monitor; the constructor never
     * sets the field, so it stays null until assigned.
     */
    @GuardedBy("this")
    @Nullable
    public RequestOptions defaultRequestOptions;

    public ImageContext(
            @NonNull Context context,
            @NonNull ArrayPool arrayPool,
            @NonNull Registry registry,
            @NonNull ImageViewTargetFactory imageViewTargetFactory,
            @NonNull ImageRequestManager.Factory requestManagerFactory,
            @NonNull Map<Class<?>, TransitionOptions<?, ?>> defaultTransitionOptions,
            @NonNull List<RequestListener<Object>> defaultRequestListeners,
            @NonNull Engine engine,
            @NonNull ActivityHolder options,
            int logLevel) {
        // Wraps the application context rather than the one passed in, so a caller handing in an
        // Activity does not tie this long-lived object to that Activity's lifetime.
        super(context.getApplicationContext());
        this.arrayPool = arrayPool;
        this.registry = registry;
        this.imageViewTargetFactory = imageViewTargetFactory;
        this.requestManagerFactory = requestManagerFactory;
        // The list and map are stored by reference, not copied, so later changes the caller makes
        // to them show through these fields.
        this.defaultRequestListeners = defaultRequestListeners;
        this.defaultTransitionOptions = defaultTransitionOptions;
        this.engine = engine;
        this.options = options;
        this.logLevel = logLevel;
    }
}
