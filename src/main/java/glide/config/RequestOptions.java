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

/**
 * Options subclass whose overrides keep every chained call typed as RequestOptions.
 */
public final class RequestOptions extends f_2 implements Cloneable {

    @CheckResult
    @NonNull
    @Override
    public c.b.a.r.a A(boolean flag) {
        return (RequestOptions) super.A(flag);
    }

    @CheckResult
    @NonNull
    public RequestOptions applyOptions(@NonNull c.b.a.r.a<?> o) {
        return (RequestOptions) super.a(o);
    }

    @CheckResult
    @NonNull
    @Override
    public c.b.a.r.a a(@NonNull c.b.a.r.a options) {
        return (RequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public c.b.a.r.a b() {
        return (RequestOptions) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a c() {
        return (RequestOptions) super.c();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return (RequestOptions) super.d_5();
    }

    @Override
    @CheckResult
    public c.b.a.r.a d_5() {
        return (RequestOptions) super.d_5();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a e(@NonNull Class resourceClass) {
        return (RequestOptions) super.e(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a f(@NonNull i_2 diskCacheStrategy) {
        return (RequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a g(@NonNull k downsampleStrategy) {
        return (RequestOptions) super.g(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a h(@DrawableRes int
                                                       placeholderId) {
        return (RequestOptions) super.h(placeholderId);
    }

    @Override
    @NonNull
    public c.b.a.r.a j() {
        // Sets the flag directly and returns this without the superclass call.
        H = true;
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a k() {
        return (RequestOptions) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a l() {
        return (RequestOptions) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a m() {
        return (RequestOptions) super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a o(int width, int height) {
        return (RequestOptions) super.o(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a p(@DrawableRes int
                                                  errorId) {
        return (RequestOptions) super.p(errorId);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a q(@NonNull Priority priority) {
        return (RequestOptions) super.q(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a s(@NonNull g_2 option, @NonNull Object value) {
        return (RequestOptions) super.s(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a t(@NonNull c.b.a.n.f_2 key) {
        return (RequestOptions) super.t(key);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a u(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (RequestOptions) super.u(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a v(boolean useAnimationPool) {
        return (RequestOptions) super.v(useAnimationPool);
    }


    @Override
    @CheckResult
    @NonNull
    public c.b.a.r.a w(@NonNull c.b.a.n.k downsampleTransformation) {
        // The true argument is passed through to x with the given transformation.
        c.b.a.r.a temp = x(downsampleTransformation, true);
        return (RequestOptions) temp;
    }
}
