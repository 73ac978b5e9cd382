/*
 * Opens the photo picker for a comment with the camera option shown. Request code 11 returns the
 * result to the fragment.
 */
package app.moments.detail;

import android.view.View;

import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;

public class PickPhotoClickListener implements View.OnClickListener {
    public final MomentsDetailFragment fragment;

    public PickPhotoClickListener(MomentsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PhotoPickerIntent intent = new PhotoPickerIntent(fragment.getActivity());
        intent.setSelectCountMode(2);
        intent.putExtra("show_camera", true);
        // Because the selection is cleared first, max_select_count is always 1 - 0 = 1 and
        // default_result is empty. Each pick therefore replaces any earlier photo.
        fragment.selectedPhotos.clear();
        intent.putExtra("max_select_count", 1 - fragment.selectedPhotos.size());
        intent.putStringArrayListExtra("default_result", fragment.selectedPhotos);
        intent.putExtra("skip_code", 1000);
        fragment.startActivityForResult(intent, 11);
    }
}
