/*
 * Passes every touch on the list to a gesture detector without intercepting it, so scrolling still
 * works, and turns long presses and taps into actions on the owning fragment. A long press on any
 * tile but the last enlarges it to 1.2 and starts a drag through the fragment's ItemTouchHelper. A
 * tap on the plus tile opens the photo picker, and a tap on a photo opens the preview with that
 * photo current. The subclass must be a ReleaseFriendsClickListener, because both handlers cast
 * this object to reach its fragment.
 */
package com.zenbezo.minishare.ui.activity.releasefriends.dragRelease;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.photopicker.SelectModel;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;

import app.core.common.ui.activity.release.ReleaseFriendsClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public GestureDetectorCompat gestureDetector;
    public RecyclerView recyclerView;


    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves every event to RecyclerView; the detector only watches them to
        // spot taps and long presses.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {


    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // findChildViewUnder returns null when the press lands between tiles, and then nothing
            // happens.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                ReleaseFriendsClickListener clickListener = (ReleaseFriendsClickListener) OnRecyclerItemClickListener.this;
                // 最后一项不可拖拽
                if (childViewHolder.getLayoutPosition() != clickListener.fragment.dragImages.size() - 1) {
                    PostArticleImgAdapter.MyViewHolder holder = (PostArticleImgAdapter.MyViewHolder) childViewHolder;
                    // The 1.2 scale marks the held tile; clearView and the release handling in
                    // MyCallBack set it back to 1.0.
                    holder.itemContainer.setScaleX(1.2F);
                    holder.itemContainer.setScaleY(1.2F);
                    clickListener.fragment.itemTouchHelper.startDrag(childViewHolder);
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child != null) {
                RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(child);
                ReleaseFriendsClickListener clickListener = (ReleaseFriendsClickListener) OnRecyclerItemClickListener.this;
                // A tile counts as the plus tile when its path contains the plus-icon string
                // resource.
                if (clickListener.fragment.selectedPaths.get(childViewHolder.getAdapterPosition())
                        .contains(clickListener.fragment.getString(R.string.glide_plus_icon_string))) {
                    // 点击“+”号，打开图片选择
                    PhotoPickerIntent intent = new PhotoPickerIntent(clickListener.fragment.getContext());
                    intent.setSelectModel(SelectModel.MULTI);
                    intent.putExtra("show_camera", true);
                    // selectedPaths includes the plus tile, so the limit is 9 minus the photos
                    // already chosen; 3 photos plus the tile give 9 - 4 + 1 = 6.
                    intent.putExtra("max_select_count", 9 - clickListener.fragment.selectedPaths.size() + 1);
                    intent.putStringArrayListExtra("default_result", clickListener.fragment.selectedPaths);
                    clickListener.fragment.startActivityForResult(intent, 10);
                } else {
                    // 点击图片，打开预览
                    Intent intent = new PhotoPreviewIntent(clickListener.fragment.getActivity());
                    intent.putExtra("extra_current_item", childViewHolder.getAdapterPosition());
                    ArrayList<String> selectedPaths = clickListener.fragment.selectedPaths;
                    // The last entry is left out of the preview; previewPaths is cleared first so
                    // repeated taps don't pile up duplicates, and the same list is sent as both
                    // all photos and selected photos.
                    List<String> list = selectedPaths.subList(0, selectedPaths.size() - 1);
                    clickListener.fragment.previewPaths.clear();
                    for (String path : list) {
                        clickListener.fragment.previewPaths.add(path);
                    }
                    intent.putStringArrayListExtra("extra_photos", clickListener.fragment.previewPaths);
                    intent.putStringArrayListExtra("extra_selected_photos", clickListener.fragment.previewPaths);
                    intent.putExtra("skip_code", 1004);
                    clickListener.fragment.startActivityForResult(intent, 20);
                }
            }
            // Returning true marks the tap as consumed.
            return true;
        }
    }
}
