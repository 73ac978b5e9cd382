/*
 * Abstract holder of lazily created LiveData, plus a processing hook that subclasses implement for
 * one item.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public abstract class DataViewModel<T, I extends ModelItem> {
    public MutableLiveData<T> liveData = null;

    public ProgressListener listener;

    public LiveData<T> getLiveData() {
        if (null == liveData) {
            liveData = new MutableLiveData<>();
        }

        return liveData;
    }

    /**
     * Null data is ignored. A non-null value needs liveData to have been created through
     * getLiveData first.
     */
    public void setData(T data) {
        if (null != data) {
            liveData.setValue(data);
        }
    }

    public abstract void process(I item);

    public void loadStatuses(I item) {
        process(item);
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }
}
