/*
 * Final subclass of f_2 that narrows the return type of its option methods to RequestOptions, so
 * chained calls stay on this type. Most methods call the superclass version of the same name and
 * cast its result. The exceptions are applyOptions, clone, j and w, which route differently.
 * GlideRequestManager.t uses applyOptions to turn any other options object into this type.
 */
package glide.config;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import c.b.a.n.g_2;
import c.b.a.n.m.i_2;
import c.b.a.n.o.c.k;
import c.b.a.r.f_2;

import com.bumptech.glide.Priority;

public final class RequestOptions extends f_2 implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public RequestOptions A(boolean flag) {
        // Returns the superclass result cast to RequestOptions; the methods below follow this
        // pattern unless noted.
        return (RequestOptions) super.A(flag);
    }

    @CheckResult
    @NonNull
    public RequestOptions applyOptions(@NonNull c.b.a.r.a<?> o) {
        // Makes the same call as a(), but under its own name and with a wildcard-typed parameter,
        // which is the form GlideRequestManager.t calls.
        return (RequestOptions) super.a(o);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestOptions a(@NonNull c.b.a.r.a options) {
        return (RequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public RequestOptions b() {
        return (RequestOptions) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions c() {
        return (RequestOptions) super.c();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Routes to super.d_5 instead of Object.clone, so clone() and d_5() return the same kind
        // of copy.
        return (RequestOptions) super.d_5();
    }

    @Override
    @CheckResult
    public RequestOptions d_5() {
        return (RequestOptions) super.d_5();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions e(@NonNull Class resourceClass) {
        return (RequestOptions) super.e(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions f(@NonNull i_2 diskCacheStrategy) {
        return (RequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions g(@NonNull k downsampleStrategy) {
        return (RequestOptions) super.g(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions h(@DrawableRes int
                                                       placeholderId) {
        return (RequestOptions) super.h(placeholderId);
    }

    @Override
    @NonNull
    public RequestOptions j() {
        // Sets H and returns this same instance, like the builder's j, with no copy and no
        // superclass call.
        H = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions k() {
        return (RequestOptions) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions l() {
        return (RequestOptions) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions m() {
        return (RequestOptions) super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions o(int width, int height) {
        return (RequestOptions) super.o(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions p(@DrawableRes int
                                                  errorId) {
        return (RequestOptions) super.p(errorId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions q(@NonNull Priority priority) {
        return (RequestOptions) super.q(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions s(@NonNull g_2 option, @NonNull Object value) {
        return (RequestOptions) super.s(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions t(@NonNull c.b.a.n.f_2 key) {
        return (RequestOptions) super.t(key);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions u(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (RequestOptions) super.u(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions v(boolean useAnimationPool) {
        return (RequestOptions) super.v(useAnimationPool);
    }


    @Override
    @CheckResult
    @NonNull
    public RequestOptions w(@NonNull c.b.a.n.k downsampleTransformation) {
        // Calls x with true as its second argument instead of a superclass w.
        c.b.a.r.a temp = x(downsampleTransformation, true);
        return (RequestOptions) temp;
    }
}
