package com.zenbezo.minishare.ui.activity.localfile.file;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * Holds the file page's disk text and category counts; SizeCalculateRunnable posts them through
 * the handler so the value is set on the main thread.
 */
public class FileViewModel extends ViewModel {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MutableLiveData<List<String>> fileData = new MutableLiveData<>();
    public final MutableLiveData<List<String>> liveData = fileData;
}
