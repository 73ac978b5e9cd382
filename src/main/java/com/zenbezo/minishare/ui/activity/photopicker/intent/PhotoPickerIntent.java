package com.zenbezo.minishare.ui.activity.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenbezo.minishare.ui.activity.photopicker.SelectModel;

/** Starts the photo picker; the picker reads its options from these extras. */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        // Named, not referenced, so callers compile without the picker screens.
        setClassName(context, "com.zenbezo.minishare.ui.activity.photopicker.PhotoPickerActivity");
    }

    public void setSelectCountMode(int mode) {
        putExtra("select_count_mode", mode);
    }

    public void setSelectModel(SelectModel model) {
        setSelectCountMode(model.ordinal());
    }

    public void setSelectMode(SelectModel model) {
        setSelectModel(model);
    }
}
