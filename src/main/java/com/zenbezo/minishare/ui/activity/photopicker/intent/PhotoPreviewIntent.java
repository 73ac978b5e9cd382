package com.zenbezo.minishare.ui.activity.photopicker.intent;

import android.content.Context;
import android.content.Intent;


/** Opens the photo preview; callers put the photos, selection and position as extras. */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        // Named, not referenced, so callers compile without the picker screens.
        setClassName(context, "com.zenbezo.minishare.ui.activity.photopicker.PhotoPreviewActivity");
    }
}
