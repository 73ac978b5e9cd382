/*
 * An Android Handler that holds its target through a WeakReference, so get and get2 return null
 * once the target is collected.
 */
package app.ui.weak;

import android.os.Handler;

import java.lang.ref.WeakReference;

// Handler that holds its target only weakly.
public class WeakHandler<T> extends Handler {

    public WeakReference<T> ref;

    public WeakHandler(T target) {
        ref = new WeakReference<>(target);
    }

    public T get() {
        return ref.get();
    }

    public T get2(){
        return ref.get();
    }
}
