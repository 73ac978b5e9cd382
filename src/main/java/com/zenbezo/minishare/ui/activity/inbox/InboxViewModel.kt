package com.zenbezo.minishare.ui.activity.inbox

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class InboxViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each entry is a pair of count text and size text, one per category index.
     */
    val categoryData = MutableLiveData<List<Array<String>>>()
    /**
     * One formatted total and free size line per volume.
     */
    val volumeData = MutableLiveData<List<String>>()
}
