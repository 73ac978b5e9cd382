package com.zenbezo.minishare.moments.show;

import android.view.View;

import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;

/**
 * Opens the photo picker for one picture; its result comes back with request code 10.
 */
public class CircleFragment$CircleItemListener$PhotoPickClickListener implements View.OnClickListener {
    public final CircleFragment$CircleItemListener itemListener;

    public CircleFragment$CircleItemListener$PhotoPickClickListener(CircleFragment$CircleItemListener c2) {
        this.itemListener = c2;
    }

    @Override
    public void onClick(View view) {
        this.itemListener.fragment.selectedPictures.clear();
        PhotoPickerIntent intent =
                new PhotoPickerIntent(this.itemListener.fragment.getContext());
        intent.setSelectCountMode(2);
        intent.putExtra("show_camera", true);
        // The selection was just cleared, so this is always 1.
        int maxCount = 1 - this.itemListener.fragment.selectedPictures.size();
        intent.putExtra("max_select_count", maxCount);
        intent.putStringArrayListExtra("default_result", this.itemListener.fragment.selectedPictures);
        this.itemListener.fragment.startActivityForResult(intent, 10);
    }
}
