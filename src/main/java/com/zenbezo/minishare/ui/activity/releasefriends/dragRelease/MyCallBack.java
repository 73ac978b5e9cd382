/*
 * Drives drag-to-reorder and drag-to-delete for an image grid through ItemTouchHelper, and keeps
 * pathList and selectedList in the same order as the adapter. getMovementFlags records the held
 * item. onMove swaps both lists step by step and notifies the adapter. onChildDraw stores the
 * vertical offset and tells the listener whether the item is over the delete area. On release,
 * getAnimationDuration checks the stored offset and, in mode 1, removes the item from both lists
 * and updates the fragment's publish button; clearView then rebinds the list, restores every
 * attached tile and asks the fragment to refresh.
 */
package com.zenbezo.minishare.ui.activity.releasefriends.dragRelease;

import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.releasefriends.ReleaseFriendsCircleFragment;

import app.boot.AppContext;
import app.core.common.ui.activity.release.ReleaseFriendsDragListener;

import java.util.Collections;
import java.util.List;

public class MyCallBack extends ItemTouchHelper.Callback {
    /**
     * Held item captured in getMovementFlags; the release handling in getAnimationDuration reads
     * its position and view from here.
     */
    public RecyclerView.ViewHolder selectedViewHolder;
    public PostArticleImgAdapter adapter;
    public List<String> pathList;
    public List<String> selectedList;
    /**
     * Every use casts this to ReleaseFriendsDragListener to reach dragState, deleteState and its
     * fragment, so a listener of any other type throws ClassCastException; with null, onChildDraw
     * returns early and clearView skips its tile reset.
     */
    public DragListener listener;
    /**
     * Set only for staggered grids; with any other layout manager the flags keep their last value,
     * starting at 0, which allows no movement.
     */
    public int dragFlags;
    public int swipeFlags;
    /**
     * Last vertical offset seen by onChildDraw, read on release to decide whether the drop counts
     * as a delete.
     */
    public float dragY;
    /**
     * Set true when getAnimationDuration starts and cleared once the release is handled; in mode 2
     * onChildDraw also clears it when any tile shows its selection frame.
     */
    public boolean dragging;
    public int startPosition;

    public int mode;//mode=1为典型拖拽模式，mode=2为超大预览图模式

    public interface DragListener {
    }

    /**
     * The lists are stored by reference, so the swaps and removals below change the caller's
     * lists; both must have the same size because they are swapped and trimmed by the same
     * indices.
     */
    public MyCallBack(PostArticleImgAdapter adapter, List<String> pathList, List<String> selectedList, int mode) {
        this.adapter = adapter;
        this.pathList = pathList;
        this.selectedList = selectedList;
        this.mode = mode;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag starts only when code calls startDrag, as the long-press handler in
        // OnRecyclerItemClickListener does for every tile but the last.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
//        获取UI控件
        selectedViewHolder = viewHolder;
//        获取当前选中的position
        startPosition = viewHolder.getAdapterPosition();
        Log.d("dev_oveflag", selectedViewHolder.getAdapterPosition() + "");
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // 拖拽的方向标志位,允许拖拽的方向,上下左右都允许
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Called each time the held item passes over another. Example: moving from 1 to 3 swaps pairs
     * (1,2) then (2,3), so the held entry lands at 3 and the entries from 2 and 3 shift down to 1
     * and 2; selectedList gets the same swaps so both lists stay aligned.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        int srcPosition = srcViewHolder.getAdapterPosition();
        int targetPosition = targetViewHolder.getAdapterPosition();
        //mode=1时最后一项不参与交换
        if (mode == 1 && (targetPosition == pathList.size() - 1 || pathList.size() - 1 == srcPosition)) {
            return true;
        }
        // swap，上下所有item都能滑动交换
        if (srcPosition < targetPosition) {
            for (int i = srcPosition; i < targetPosition; i++) {
                Collections.swap(pathList, i, i + 1);
                Collections.swap(selectedList, i, i + 1);
            }
        } else {
            for (int i = srcPosition; i > targetPosition; i--) {
                Collections.swap(pathList, i, i - 1);
                Collections.swap(selectedList, i, i - 1);
            }
        }
        adapter.notifyItemMoved(srcPosition, targetPosition);
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // 已经拖拽并改变了顺序的情况
        Log.d("dev_执行次数", "onmoved");
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * Entering drag state tells the listener dragging has begun; clearView and the release
     * handling send the opposite signal.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (listener != null) {
                ((ReleaseFriendsDragListener) listener).dragState(true);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    /**
     * Runs after the release animation; notifyDataSetChanged rebinds every tile so what is shown
     * matches the lists after any swaps or removal.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            ((ReleaseFriendsDragListener) listener).deleteState(false);
            ((ReleaseFriendsDragListener) listener).dragState(false);
        }
        dragging = false;
        if (listener != null) {
            Log.d("是否执行了这边","clearView");
            // Tiles are read from the fragment's recyclerView, not the one passed in, and every
            // attached child must be a MyViewHolder for the cast below.
            ReleaseFriendsCircleFragment fragment = ((ReleaseFriendsDragListener) listener).fragment;
            Log.d("drag数据大小：", "" + fragment.dragImages.size());
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Log.d("是不是主线程：", "是");
            }
            RecyclerView.LayoutManager layoutManager = fragment.recyclerView.getLayoutManager();
            Log.d("有多少个view", layoutManager.getChildCount() + "个");
            // 拖拽结束后恢复所有子项的缩放和可见性
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View child = layoutManager.getChildAt(i);
                PostArticleImgAdapter.MyViewHolder holder = (PostArticleImgAdapter.MyViewHolder) fragment.recyclerView.getChildViewHolder(child);
                // This undoes the 1.2 scale set on long press and the INVISIBLE state given to a
                // deleted tile.
                holder.itemContainer.setScaleX(1.0F);
                holder.itemContainer.setScaleY(1.0F);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                Log.d("执行了显示操作", i + "position");
            }
            fragment.refreshImageList();
            fragment.refreshPublishState();
        }
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Returning before super.onChildDraw means the held tile is not moved with the finger.
        if (listener == null) {
            Log.d("dev_dragging", "dragListener == null");
            return;
        }
        dragY = dY;
        if (mode == 1) {
            // The item is over the delete area when its bottom plus dY comes within
            // article_post_delete of the list's bottom. Example: list height 1000, item bottom
            // 300, dimension 150 give a threshold of 550, so dY 560 sets delete state and dY 500
            // clears it.
            if (dY >= recyclerView.getHeight() - viewHolder.itemView.getBottom() - AppContext.context.getResources().getDimensionPixelSize(R.dimen.article_post_delete)) {
                ((ReleaseFriendsDragListener) listener).deleteState(true);
                Log.d("dev_dragging", "拖拽到删除区域了" + dY);
            } else {
                Log.d("dev_dragging_no", "没有拖拽到删除区域" + dY);
                if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                    ((ReleaseFriendsDragListener) listener).dragState(false);
                }
                ((ReleaseFriendsDragListener) listener).deleteState(false);
                Log.e("dev callback", selectedList.toString());
                Log.e("dev_callback2", pathList.toString());
            }
        } else if (mode == 2) {

            Log.d("dev_dragging_preview", "跳转位置不对");
            // While dragging is set, the held tile is kept at scale 1.0 and the flag is cleared
            // once any attached tile shows its selection frame.
            if (dragging) {
                PostArticleImgAdapter.MyViewHolder holders = (PostArticleImgAdapter.MyViewHolder) viewHolder;
                holders.itemContainer.setScaleX(1.0F);
                holders.itemContainer.setScaleY(1.0F);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                for (int i = 0; i < layoutManager.getChildCount(); i++) {
                    View targetChild = layoutManager.getChildAt(i);
                    PostArticleImgAdapter.MyViewHolder holder = (PostArticleImgAdapter.MyViewHolder) recyclerView.getChildViewHolder(targetChild);
                    if (holder.selectedRect.getVisibility() == View.VISIBLE) {
                        dragging = false;
                        break;
                    }
                }
            }
            ((ReleaseFriendsDragListener) listener).dragState(false);
            if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                ((ReleaseFriendsDragListener) listener).dragState(false);
            }
            ((ReleaseFriendsDragListener) listener).deleteState(false);
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * ItemTouchHelper asks for this duration when a held item is released, so the drop is handled
     * here, using the last dY stored by onChildDraw.
     */
    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        dragging = true;
        Log.d("执行抬手动作", "asas" + dragging);
        if (mode == 1) {
            if (dragY >= recyclerView.getHeight() - selectedViewHolder.itemView.getBottom() - AppContext.context.getResources().getDimensionPixelSize(R.dimen.article_post_delete)) {
                Log.d("dev_dragging_anima", "拖拽到删除区域了" + dragY);
                ((ReleaseFriendsDragListener) listener).deleteState(true);
                if (dragging) {
                    Log.d("实际上是哪个:", "" + startPosition);
                    Log.d("当前拖拽删除的是哪个:", "" + (selectedViewHolder.getAdapterPosition() + 1));
                    // The adapter position is read before notifyItemRemoved, so both lists and the
                    // notification use the same index; the tile stays hidden until clearView makes
                    // it visible again.
                    selectedList.remove(selectedViewHolder.getAdapterPosition());
                    pathList.remove(selectedViewHolder.getAdapterPosition());
                    adapter.notifyItemRemoved(selectedViewHolder.getAdapterPosition());
                    selectedViewHolder.itemView.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        ((ReleaseFriendsDragListener) listener).deleteState(false);
                        ((ReleaseFriendsDragListener) listener).dragState(false);
                    }
                    dragging = false;
                    Log.d("dev_dragging_anima", "拖拽到删除区域并且抬手删除" + dragY);
                    // 根据剩余的图片和文字刷新发布按钮状态
                    ReleaseFriendsCircleFragment fragment = ((ReleaseFriendsDragListener) listener).fragment;
                    // selectedPaths keeps the plus tile as its last entry, so deleting the only
                    // photo leaves size 1 and, with empty text, the button is disabled; one photo
                    // left or any text enables it.
                    if (ReleaseFriendsCircleFragment.canPublish(fragment)) {
                        if (fragment.selectedPaths.size() <= 1 && fragment.contentText.length() <= 0) {
                            fragment.disablePublish();
                        } else {
                            fragment.enablePublish();
                        }
                    } else {
                        fragment.disablePublish();
                    }
                    dragging = false;
                }
            } else {
                Log.d("dev_dragging_anima_no", "没有拖拽到删除区域" + dragY);
                if (dragging) {
                    Log.d("dev_dragging_anima_noup", "没有拖拽到删除区并且域抬手" + dragY);
                    // Dropped outside the delete area, the tile returns to scale 1.0 from the 1.2
                    // set on long press.
                    PostArticleImgAdapter.MyViewHolder holders = (PostArticleImgAdapter.MyViewHolder) selectedViewHolder;
                    holders.itemContainer.setScaleX(1.0F);
                    holders.itemContainer.setScaleY(1.0F);
                    dragging = false;
                }
                Log.d("dev_dragging_no", "没有拖拽到删除区域" + dragY);
                if (View.INVISIBLE == selectedViewHolder.itemView.getVisibility()) {
                    ((ReleaseFriendsDragListener) listener).dragState(false);
                }
                ((ReleaseFriendsDragListener) listener).deleteState(false);
            }
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }
}
