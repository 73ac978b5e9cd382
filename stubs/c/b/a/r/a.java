// Stand-in for the image loader's BaseRequestOptions under its short name: the options a request carries.
package c.b.a.r;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Priority;

import c.b.a.n.f_2;
import c.b.a.n.g_2;
import c.b.a.n.k;
import c.b.a.n.m.i_2;

@SuppressWarnings("unchecked")
public abstract class a<T extends a<T>> implements Cloneable {
    /** The bit in fields() that says a fitting (centre crop and such) was set. */
    public static final int SCALE_FIELD = 1 << 3;
    static final int PLACEHOLDER = 1;
    static final int ERROR = 1 << 1;
    static final int DISK_CACHE = 1 << 2;
    static final int SCALE = 1 << 3;
    static final int OVERRIDE = 1 << 4;
    static final int PRIORITY = 1 << 5;
    static final int SIGNATURE = 1 << 6;
    static final int SIZE_MULTIPLIER = 1 << 7;
    static final int SKIP_MEMORY_CACHE = 1 << 8;
    static final int TRANSFORMATION = 1 << 9;
    static final int DECODE_CLASS = 1 << 10;
    static final int DOWNSAMPLE = 1 << 11;
    static final int ANIMATION_POOL = 1 << 12;

    /** How a decoded bitmap is fitted to the target size. */
    public enum Scale { NONE, CENTER_CROP, CENTER_INSIDE, FIT_CENTER }

    /** Locked: the options are shared and must not change any more. */
    public boolean H;

    int fields;
    public int placeholderId;
    public int errorId;
    public i_2 diskCacheStrategy = i_2.a;
    public Scale scale = Scale.NONE;
    public boolean scaleOptional;
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public Priority priority = Priority.NORMAL;
    public f_2 signature;
    public float sizeMultiplier = 1f;
    public boolean skipMemoryCache;
    public k transformation;
    public Class<?> decodeClass = Object.class;
    public c.b.a.n.o.c.k downsampleStrategy;
    public boolean useAnimationPool;
    public Map<g_2<?>, Object> optionValues = new HashMap<>();

    /** Which options were set, as bits. */
    public int fields() {
        return fields;
    }

    final T self() {
        return (T) this;
    }

    private T set(int field) {
        fields |= field;
        return self();
    }

    /** Applies every option that the other options set on top of these. */
    public T a(a<?> o) {
        if (o == null) {
            return self();
        }
        int f = o.fields;
        if ((f & PLACEHOLDER) != 0) placeholderId = o.placeholderId;
        if ((f & ERROR) != 0) errorId = o.errorId;
        if ((f & DISK_CACHE) != 0) diskCacheStrategy = o.diskCacheStrategy;
        if ((f & SCALE) != 0) {
            scale = o.scale;
            scaleOptional = o.scaleOptional;
        }
        if ((f & OVERRIDE) != 0) {
            overrideWidth = o.overrideWidth;
            overrideHeight = o.overrideHeight;
        }
        if ((f & PRIORITY) != 0) priority = o.priority;
        if ((f & SIGNATURE) != 0) signature = o.signature;
        if ((f & SIZE_MULTIPLIER) != 0) sizeMultiplier = o.sizeMultiplier;
        if ((f & SKIP_MEMORY_CACHE) != 0) skipMemoryCache = o.skipMemoryCache;
        if ((f & TRANSFORMATION) != 0) transformation = o.transformation;
        if ((f & DECODE_CLASS) != 0) decodeClass = o.decodeClass;
        if ((f & DOWNSAMPLE) != 0) downsampleStrategy = o.downsampleStrategy;
        if ((f & ANIMATION_POOL) != 0) useAnimationPool = o.useAnimationPool;
        optionValues.putAll(o.optionValues);
        fields |= f;
        return self();
    }

    /** Marks the options shared (locked). */
    public T b() {
        H = true;
        return self();
    }

    /** Crops the decoded image to fill the target size, centred. */
    public T c() {
        scale = Scale.CENTER_CROP;
        scaleOptional = false;
        return set(SCALE);
    }

    /** A copy of these options that is not locked. */
    public T d_5() {
        try {
            a<?> copy = (a<?>) super.clone();
            copy.H = false;
            copy.optionValues = new HashMap<>(optionValues);
            return (T) copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The class the source is decoded into. */
    public T e(Class<?> resourceClass) {
        decodeClass = resourceClass;
        return set(DECODE_CLASS);
    }

    /** Which data is kept in the disk cache. */
    public T f(i_2 strategy) {
        diskCacheStrategy = strategy;
        return set(DISK_CACHE);
    }

    /** How the source is sampled down while decoding. */
    public T g(c.b.a.n.o.c.k strategy) {
        downsampleStrategy = strategy;
        return set(DOWNSAMPLE);
    }

    /** The drawable shown when the load fails. */
    public T h(int resourceId) {
        errorId = resourceId;
        return set(ERROR);
    }

    /** Locks the options. */
    public T j() {
        H = true;
        return self();
    }

    /** Centre-crops the image when no other fitting is set. */
    public T k() {
        return optionalScale(Scale.CENTER_CROP);
    }

    /** Fits the image inside the target when no other fitting is set. */
    public T l() {
        return optionalScale(Scale.CENTER_INSIDE);
    }

    /** Scales the image to fit the target when no other fitting is set. */
    public T m() {
        return optionalScale(Scale.FIT_CENTER);
    }

    private T optionalScale(Scale s) {
        scale = s;
        scaleOptional = true;
        return set(SCALE);
    }

    /** Loads the image at this size in pixels instead of the target's size. */
    public T o(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return set(OVERRIDE);
    }

    /** The drawable shown while the image loads. */
    public T p(int resourceId) {
        placeholderId = resourceId;
        return set(PLACEHOLDER);
    }

    public T q(Priority p) {
        priority = p;
        return set(PRIORITY);
    }

    /** Sets an option's value for the decoder. */
    public T s(g_2 option, Object value) {
        optionValues.put(option, value);
        return self();
    }

    /** A key mixed into the cache key, so a changed signature loads anew. */
    public T t(f_2 key) {
        signature = key;
        return set(SIGNATURE);
    }

    /** Loads the image at this fraction of the target's size. */
    public T u(float multiplier) {
        sizeMultiplier = multiplier;
        return set(SIZE_MULTIPLIER);
    }

    /** Whether the memory cache is skipped. */
    public T v(boolean skip) {
        skipMemoryCache = skip;
        return set(SKIP_MEMORY_CACHE);
    }

    /** Applies the transformation to the decoded image. */
    public T w(k transformation) {
        return x(transformation, true);
    }

    public T x(k transformation, boolean required) {
        this.transformation = transformation;
        return set(TRANSFORMATION);
    }

    public T A(boolean flag) {
        useAnimationPool = flag;
        return set(ANIMATION_POOL);
    }
}
