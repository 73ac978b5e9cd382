/*
 * Subclass of i_2 whose overrides keep chained calls typed as GlideRequestBuilder. Most of them
 * call the superclass method of the same name and cast the result back, so a caller never drops to
 * the parent type mid-chain. The model setters K, L, M and N all route through O. F and the
 * copying constructor build a new builder from an existing one, while j and that constructor set
 * fields directly instead of delegating. GlideRequestManager.j is where these builders are
 * created.
 */
package glide.config;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.b.a.i_2;
import c.b.a.j;
import c.b.a.n.f_2;
import c.b.a.n.g_2;
import c.b.a.n.o.c.k;
import c.b.a.r.e_2;

import com.bumptech.glide.Priority;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends i_2 implements
			Cloneable {

    /**
     * Passes its arguments straight to the superclass; this is the constructor
     * GlideRequestManager.j calls.
     */
    public GlideRequestBuilder(@NonNull c.b.a.c_2 imageRequestManager, @NonNull j requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(imageRequestManager, requestManager, transcodeClass, context);
    }


    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(@NonNull c.b.a.r.a<?> requestOptions) {
        // Makes the same call as the C_2 override but is declared to return GlideRequestBuilder,
        // so callers need no cast.
        return (GlideRequestBuilder<TranscodeType>) super.C_2(requestOptions);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a a(@NonNull c.b.a.r.a options) {
        // Goes through the superclass C_2 rather than super.a, so options given here follow the
        // same path as applyRequestOptions.
        return (GlideRequestBuilder<TranscodeType>) super.C_2(options);
    }

    @Override
    @CheckResult
    public c.b.a.r.a d_5() {
        // Delegates to clone, so both copy entry points return the same kind of object.
        return clone();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a e(@NonNull Class resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a f(@NonNull c.b.a.n.m.i_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a g(@NonNull k strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a h(@DrawableRes int
                                                       placeholderId) {
        return (GlideRequestBuilder<TranscodeType>) super.h(placeholderId);
    }

    @Override
    @NonNull
    public c.b.a.r.a j() {
        // Sets H on this builder and returns the same instance, with no copy and no superclass
        // call, so every holder of this builder sees the change.
        H = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a k() {
        return (GlideRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a l() {
        return (GlideRequestBuilder<TranscodeType>) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a m() {
        return (GlideRequestBuilder<TranscodeType>) super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a o(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.o(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a p(@DrawableRes int errorId) {
        return (GlideRequestBuilder<TranscodeType>) super.p(errorId);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a q(@NonNull Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.q(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a s(@NonNull g_2 option, @NonNull Object value) {
        return (GlideRequestBuilder<TranscodeType>) super.s(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a t(@NonNull f_2 key) {
        return (GlideRequestBuilder<TranscodeType>) super.t(key);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a u(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.u(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a v(boolean useAnimationPool) {
        return (GlideRequestBuilder<TranscodeType>) super.v(useAnimationPool);
    }


    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a w(@NonNull c.b.a.n.k downsampleTransformation) {
        // Calls x with true as its second argument and casts the result, instead of calling a
        // superclass w.
        c.b.a.r.a temp = x(downsampleTransformation, true);
        return (GlideRequestBuilder<TranscodeType>) temp;
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a A(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.A(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 B(@Nullable e_2 requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.B(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 C_2(@NonNull c.b.a.r.a requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.C_2(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 F() {
        // Builds a new builder typed to File from this one's state through the copying
        // constructor, then applies this builder's O field as options on the new builder.
        return new GlideRequestBuilder<>(
                File.class,
                this).applyRequestOptions(O);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 K(@Nullable Uri uri) {
        // K, L, M and N differ only in parameter type, and each hands its model to O.
        return (GlideRequestBuilder<TranscodeType>) O(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 L(@Nullable File file) {
        return (GlideRequestBuilder<TranscodeType>) O(file);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 M(@Nullable Object model) {
        return (GlideRequestBuilder<TranscodeType>) O(model);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 N(@Nullable String model) {
        return (GlideRequestBuilder<TranscodeType>) O(model);
    }

    @Override
    @CheckResult
    @NonNull
    public i_2 Q(float multiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.Q(multiplier);
    }

    /**
     * Creates a builder for the given transcode class that copies the state of another builder.
     */
    public GlideRequestBuilder(@NonNull Class<TranscodeType>
                                               transcodeClass, @NonNull i_2<?> other) {
        // The superclass gets S, Q and P from the other builder, with the new transcode class in
        // third place, matching the order of the first constructor.
        super(other.S, other.Q, transcodeClass, other.P);
        V = other.V;
        b0 = other.b0;
        // V and b0 are taken over first, and then the other builder itself goes through
        // applyRequestOptions to C_2.
        applyRequestOptions(other);
    }

}
