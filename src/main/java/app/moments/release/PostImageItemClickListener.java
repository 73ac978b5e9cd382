/*
 * Handles taps and long presses on the release screen's image grid. A tile whose path contains the
 * plus-icon string opens the picker for the remaining slots. Any other tile opens a preview of the
 * photos without the trailing plus tile. Long-pressing a tile other than the last enlarges it and
 * starts a drag through the fragment's touchHelper. Raw touches go to the inherited
 * gestureDetector.
 */
package app.moments.release;

import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.release.OnRecyclerItemClickListener;
import com.zenbezo.minishare.moments.release.PostArticleImgAdapter;
import com.zenbezo.minishare.moments.release.ReleaseMomentFragment;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;

import java.util.List;

public class PostImageItemClickListener extends OnRecyclerItemClickListener {
    public final ReleaseMomentFragment fragment;

    public PostImageItemClickListener(ReleaseMomentFragment fragment, RecyclerView recyclerView) {
        super(recyclerView);
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh) {
        if (fragment.photoList.get(vh.getAdapterPosition()).contains(fragment.getString(R.string.glide_plus_icon_string))) {
            PhotoPickerIntent intent = new PhotoPickerIntent(fragment.getContext());
            intent.setSelectCountMode(2);
            intent.putExtra("show_camera", true);
            // photoList holds the photos plus one plus tile. With 3 photos (size 4), the picker
            // allows 9 - 4 + 1 = 6 more, which caps the total at 9. The current list is passed as
            // the default result.
            intent.putExtra("max_select_count", 9 - fragment.photoList.size() + 1);
            intent.putStringArrayListExtra("default_result", fragment.photoList);
            fragment.startActivityForResult(intent, 10);
        } else {
            Intent photoPreviewIntent = new PhotoPreviewIntent(fragment.getActivity());
            photoPreviewIntent.putExtra("extra_current_item", vh.getAdapterPosition());
            // The last entry, the plus tile, is dropped so preview indices match the photos.
            // pendingPhotos is refilled in place and passed as both the photo list and the
            // selected list.
            List<String> subList = fragment.photoList.subList(0, fragment.photoList.size() - 1);
            fragment.pendingPhotos.clear();
            for (String str : subList) {
                fragment.pendingPhotos.add(str);
            }
            photoPreviewIntent.putStringArrayListExtra("extra_photos", fragment.pendingPhotos);
            photoPreviewIntent.putStringArrayListExtra("extra_selected_photos", fragment.pendingPhotos);
            photoPreviewIntent.putExtra("skip_code", 1004);
            fragment.startActivityForResult(photoPreviewIntent, 20);
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder vh) {
        // 如果item不是最后一个，则执行拖拽
        if (vh.getLayoutPosition() != fragment.photoPaths.size() - 1) {
            final PostArticleImgAdapter.MyViewHolder myViewHolder = (PostArticleImgAdapter.MyViewHolder) vh;
            // Scales the pressed tile to 1.2 in both axes before the drag starts.
            myViewHolder.itemContainer.setScaleX(1.2f);
            myViewHolder.itemContainer.setScaleY(1.2f);
            fragment.touchHelper.startDrag(vh);
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every touch is fed to gestureDetector, which reports the taps and long presses above.
        gestureDetector.onTouchEvent(e);
    }
}
