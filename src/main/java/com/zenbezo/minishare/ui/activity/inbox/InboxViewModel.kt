/*
 * Holds the inbox screen's two observable lists, filled off the main thread by the
 * loadCategoryData and loadVolumeData extensions. One holds per-category count and size text, and
 * the other per-volume space text.
 */
package com.zenbezo.minishare.ui.activity.inbox

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class InboxViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val categoryData = MutableLiveData<List<Array<String>>>()
    @JvmField
    val volumeData = MutableLiveData<List<String>>()
}
