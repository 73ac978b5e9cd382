/*
 * Lazily exposes the circle-status LiveData and turns a CircleStatusRequest into an HTTP GET whose
 * reply goes to a CircleStatusCallback.
 */
package app.moments.circle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.circle.model.Circle;
import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;

import java.util.List;
import java.util.Locale;

import app.event.job.AppHelper;

public class CircleStatusRepository extends DataViewModel {
    @Override
    public LiveData<List<Circle>> getLiveData() {
        // Created on first access, so every later caller observes the same instance.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
        }
        return liveData;
    }

    @Override
    public void process(ModelItem value) {
        // Only CircleStatusRequest values may be passed; any other ModelItem fails this cast.
        CircleStatusRequest request = (CircleStatusRequest) value;
        boolean isHomeTimeline = request.isHomeTimeline;
        String mUserId = request.userId;
        long mSinceId = request.sinceId;
        long mMaxId = request.maxId;
        int mCount = request.count;

        CircleStatusCallback callback = new CircleStatusCallback(this);
        String url;
        // The per-user endpoint carries u_id; the home timeline leaves it out. For a home request
        // with sinceId -1, maxId 42 and count 20, the query becomes
        // since_id=-1&max_id=42&count=20.
        if (!isHomeTimeline) {
            // Locale.US keeps the formatted numbers in plain ASCII digits whatever the device
            // locale.
            url = String.format(Locale.US, AppHelper.buildUrl("/fcir/status?u_id=%s&since_id=%s&max_id=%s&count=%s"), mUserId, mSinceId, mMaxId, mCount);
        } else {
            url = String.format(Locale.US, AppHelper.buildUrl("/fcir/home_timeline?since_id=%s&max_id=%s&count=%s"), mSinceId, mMaxId, mCount);
        }
        AppHelper.getRequest(url, callback);
    }
}
