// Stand-in for androidx.loader.app.LoaderManager: keeps an activity's or fragment's loaders, runs them while the owner is started and hands results to the callbacks.
package androidx.loader.app;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.content.Loader;

public abstract class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager getInstance(T owner) {
        Loaders loaders = new ViewModelProvider(owner, Loaders.FACTORY).get(Loaders.class);
        if (loaders.owner != owner) {
            loaders.owner = owner;
            owner.getLifecycle().addObserver(loaders);
        }
        return loaders.manager;
    }

    public abstract <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback);

    public abstract <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback);

    public abstract void destroyLoader(int id);

    public abstract <D> Loader<D> getLoader(int id);

    /** one loader, its callbacks and whether they have had data */
    static final class Info<D> implements Loader.OnLoadCompleteListener<D> {
        final Loaders loaders;
        final Loader<D> loader;
        final LoaderCallbacks<D> callbacks;
        boolean delivered;

        Info(Loaders loaders, Loader<D> loader, LoaderCallbacks<D> callbacks) {
            this.loaders = loaders;
            this.loader = loader;
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(Loader<D> l, D data) {
            if (loaders.started()) {
                delivered = true;
                callbacks.onLoadFinished(l, data);
            }
        }

        void destroy() {
            loader.cancelLoad();
            loader.stopLoading();
            if (delivered) {
                callbacks.onLoaderReset(loader);
            }
            loader.unregisterListener(this);
            loader.reset();
        }
    }

    /** the loaders of one owner, kept in its ViewModelStore */
    public static final class Loaders extends ViewModel implements LifecycleEventObserver {
        static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new Loaders();
            }
        };

        final SparseArray<Info<?>> infos = new SparseArray<>();
        LifecycleOwner owner;
        final LoaderManager manager = new LoaderManager() {
            @Override
            public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
                @SuppressWarnings("unchecked")
                Info<D> info = (Info<D>) infos.get(id);
                if (info == null) {
                    return create(id, args, callback);
                }
                if (info.loader.isStarted() && started()) {
                    // an existing loader keeps its data; its latest result goes to the callbacks
                    info.loader.startLoading();
                }
                return info.loader;
            }

            @Override
            public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
                destroyLoader(id);
                return create(id, args, callback);
            }

            @Override
            public void destroyLoader(int id) {
                Info<?> info = infos.get(id);
                if (info != null) {
                    infos.remove(id);
                    info.destroy();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public <D> Loader<D> getLoader(int id) {
                Info<?> info = infos.get(id);
                return info == null ? null : (Loader<D>) info.loader;
            }
        };

        private <D> Loader<D> create(int id, Bundle args, LoaderCallbacks<D> callback) {
            Loader<D> loader = callback.onCreateLoader(id, args);
            if (loader == null) {
                throw new IllegalArgumentException("Object returned from onCreateLoader must not be null");
            }
            Info<D> info = new Info<>(this, loader, callback);
            loader.registerListener(id, info);
            infos.put(id, info);
            if (started()) {
                loader.startLoading();
            }
            return loader;
        }

        boolean started() {
            return owner != null && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (source != owner) {
                return;
            }
            for (int i = 0; i < infos.size(); i++) {
                Loader<?> loader = infos.valueAt(i).loader;
                if (event == Lifecycle.Event.ON_START && !loader.isStarted()) {
                    loader.startLoading();
                } else if (event == Lifecycle.Event.ON_STOP && loader.isStarted()) {
                    loader.stopLoading();
                }
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                owner = null;
            }
        }

        @Override
        protected void onCleared() {
            for (int i = 0; i < infos.size(); i++) {
                infos.valueAt(i).destroy();
            }
            infos.clear();
        }
    }
}
