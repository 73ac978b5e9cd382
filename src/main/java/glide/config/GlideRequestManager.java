/*
 * Subclass of j that hands out GlideRequestBuilder instances and normalizes options before the
 * superclass receives them. j creates the builders, and k and l cast the superclass result to
 * GlideRequestBuilder. The model methods n, o, p and q start from l() and set the model on the
 * builder it returns. t makes sure the superclass always receives a RequestOptions.
 */
package glide.config;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.b.a.i_2;
import c.b.a.j;
import c.b.a.o.l;
import c.b.a.o.p;
import c.b.a.r.f_2;

import java.io.File;

public class GlideRequestManager extends j {

    public GlideRequestManager(@NonNull c.b.a.c_2 glide, @NonNull l lifecycle, @NonNull p requestTracker, @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Returns a {@link GlideRequestBuilder} for the given transcode class.
     */
    @CheckResult
    @NonNull
    @Override
    public i_2 j(
            @NonNull Class resourceClass) {
        return new GlideRequestBuilder<>(p, this, resourceClass, q);
    }

    @NonNull
    @CheckResult
    @Override
    public i_2 k() {
        return (GlideRequestBuilder) super.k();
    }

    @NonNull
    @CheckResult
    @Override
    public i_2 l() {
        return (GlideRequestBuilder) super.l();
    }

    @CheckResult
    @NonNull
    @Override
    public i_2 n(@Nullable Uri uri) {
        // n and q go through the builder's K and N overrides, while o and p call O directly;
        // either way the model ends up passed to O.
        return ((GlideRequestBuilder) l().K(uri));
    }

    @CheckResult
    @NonNull
    @Override
    public i_2 o(@Nullable File file) {
        return ((GlideRequestBuilder) ((GlideRequestBuilder) l()).O(file));
    }

    @CheckResult
    @NonNull
    @Override
    public i_2 p(@Nullable Object model) {
        return ((GlideRequestBuilder) ((GlideRequestBuilder) l()).O(model));
    }

    @CheckResult
    @NonNull
    @Override
    public i_2 q(@Nullable String model) {
        return ((GlideRequestBuilder) l().N(model));
    }

    /**
     * Wraps options that are not already {@link RequestOptions} before applying them.
     * @param requestOptions The options to apply.
     */
    @Override
    public void t(@NonNull f_2 requestOptions) {
        // Options that are already RequestOptions are passed through as they are. Anything else is
        // applied onto a new RequestOptions through applyOptions, so in both branches the argument
        // to super.t is a RequestOptions.
        if (requestOptions instanceof RequestOptions) {
            super.t(requestOptions);
        } else {
            super.t(new RequestOptions().applyOptions(requestOptions));
        }
    }
}
