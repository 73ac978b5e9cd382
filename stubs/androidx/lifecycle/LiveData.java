// Stand-in for androidx.lifecycle.LiveData (lifecycle-livedata-core): holds a value and delivers it on the main looper to observers whose owner is started.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private static Handler mainHandler;

    private final Map<Observer<? super T>, Binding> bindings = new LinkedHashMap<>();
    private final Object postLock = new Object();
    private Object data = NOT_SET;
    private Object pending = NOT_SET;
    private int version = -1;

    public LiveData() {
    }

    public LiveData(T value) {
        data = value;
        version = 0;
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        assertMainThread("observe");
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || bindings.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        bindings.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = bindings.remove(observer);
        if (binding != null) {
            binding.owner.getLifecycle().removeObserver(binding);
            binding.active = false;
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        Object value = data;
        return value == NOT_SET ? null : (T) value;
    }

    protected void setValue(T value) {
        assertMainThread("setValue");
        version++;
        data = value;
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.deliver();
        }
    }

    @SuppressWarnings("unchecked")
    protected void postValue(T value) {
        boolean post;
        synchronized (postLock) {
            post = pending == NOT_SET;
            pending = value;
        }
        if (!post) {
            return;
        }
        main().post(() -> {
            Object next;
            synchronized (postLock) {
                next = pending;
                pending = NOT_SET;
            }
            setValue((T) next);
        });
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void assertMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke " + method + " on a background thread");
        }
    }

    private class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int lastVersion = -1;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
                return;
            }
            active = state.isAtLeast(Lifecycle.State.STARTED);
            deliver();
        }

        @SuppressWarnings("unchecked")
        void deliver() {
            if (!active || lastVersion >= version || bindings.get(observer) != this) {
                return;
            }
            lastVersion = version;
            observer.onChanged((T) data);
        }
    }
}
