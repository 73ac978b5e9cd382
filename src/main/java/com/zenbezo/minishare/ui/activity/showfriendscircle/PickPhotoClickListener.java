/*
 * Opens the multi-select photo picker, with the camera shown, for the comment bar. The result
 * returns to CircleFragment.onActivityResult under request 10.
 */
package com.zenbezo.minishare.ui.activity.showfriendscircle;

import android.view.View;

import com.zenbezo.minishare.ui.activity.photopicker.SelectModel;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;

public class PickPhotoClickListener implements View.OnClickListener {

    public final CircleItemListener listener;

    public PickPhotoClickListener(CircleItemListener circleItemListener) {
        listener = circleItemListener;
    }

    @Override
    public void onClick(View view) {
        // The selection is cleared first, so max_select_count works out as 1 - 0 = 1 and the
        // picker starts with no photos preselected.
        this.listener.fragment.selectedPhotos.clear();
        PhotoPickerIntent intent = new PhotoPickerIntent(this.listener.fragment.getContext());
        intent.setSelectMode(SelectModel.MULTI);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1 - this.listener.fragment.selectedPhotos.size());
        intent.putStringArrayListExtra("default_result", this.listener.fragment.selectedPhotos);
        this.listener.fragment.startActivityForResult(intent, 10);
    }
}
