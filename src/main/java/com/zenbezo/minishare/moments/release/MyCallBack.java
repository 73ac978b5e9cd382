/*
 * Drives drag-to-reorder, and in mode 1 drag-to-delete, for a grid of post images as an
 * ItemTouchHelper.Callback. getMovementFlags remembers the held item. onMove swaps imageList and
 * shadowList in step so both stay aligned with the adapter. onChildDraw records the vertical
 * offset in dragY on every frame and lights or dims the delete zone. getAnimationDuration runs as
 * the released item animates back and reads the last dragY to decide on deletion, and clearView
 * then resets every visible cell and asks the fragment to relayout and rebind. All UI feedback
 * goes through dragListener, which must be a ReleaseStateCallback.
 */
package com.zenbezo.minishare.moments.release;

import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.boot.AppContext;
import app.moments.release.ReleaseStateCallback;

import com.brivanix.zapyago.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MyCallBack extends ItemTouchHelper.Callback{

    /**
     * Set true each time getAnimationDuration runs, and cleared once the lift has been handled or
     * in clearView. In mode 2, onChildDraw also reads and clears it.
     */
    public boolean dragging;
    public PostArticleImgAdapter adapter;
    public List<String> imageList;
    public List<String> shadowList;
    public DragListener dragListener;
    /**
     * The holder last passed to getMovementFlags. getAnimationDuration reads its position and view
     * because it is given no holder itself.
     */
    public RecyclerView.ViewHolder dragHolder;
    /**
     * The last vertical offset seen by onChildDraw, kept so getAnimationDuration can judge the
     * drop point.
     */
    public float dragY;
    /**
     * Only ever assigned for a StaggeredGridLayoutManager. With any other layout manager it keeps
     * its previous value, which starts as 0.
     */
    public int dragFlags;
    public int mode;//1：删除模式 2：跳转预览模式
    public int fromPosition;

    /**
     * The two lists are stored as references, so every swap and removal here changes the caller's
     * lists directly. They must be the same length and in the same order as the adapter's items,
     * since both are indexed by adapter position.
     */
    public MyCallBack(PostArticleImgAdapter adapter, List<String> realList, List<String> shadowList, int mode) {
        this.adapter = adapter;
        this.imageList = realList;
        this.shadowList = shadowList;
        this.mode = mode;
    }
    public static interface DragListener {
    }

    @Override

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Stores the holder and its position whenever ItemTouchHelper asks for flags, so the later
        // callbacks know which item is in hand.
        this.dragHolder = viewHolder;
        fromPosition= viewHolder.getAdapterPosition();
        Log.d("dbg_oveflag",fromPosition+"");
        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
            dragFlags=ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT;
        }
        // Swipe is always off, which is why onSwiped has no work to do.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
        int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position

        // In mode 1 the last slot is fixed. With 4 images, any move to or from index 3 is refused.
        // Returning true still reports the move, but neither list changes and the adapter is not
        // told.
        if (mode == 1 && (toPosition == (imageList.size() - 1) || imageList.size() - 1 == fromPosition)) {
            // 删除模式下，最后一张不管是上移还是下移都到达不了
            return true;
        }
        // Items shift one step at a time, so everything between the two positions moves by one,
        // matching notifyItemMoved. Moving 0 to 2 on [a,b,c] swaps (0,1) then (1,2), giving
        // [b,c,a].
        if (fromPosition < toPosition) {
            //分别把中间所有的item的位置重新交换
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(imageList, i, i + 1);
                Collections.swap(shadowList, i, i + 1);
            }
        } else {
            // Moving 2 to 0 on [a,b,c] swaps (2,1) then (1,0), giving [c,a,b].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(imageList, i, i - 1);
                Collections.swap(shadowList, i, i - 1);

            }
        }



        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        Log.d("dbg_执行次数","onmoved");
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    /**
     * With long-press dragging off, a drag starts only when startDrag is called on the
     * ItemTouchHelper.
     */
    @Override

    public boolean isLongPressDragEnabled() {
        //长按不会自动开始拖拽
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * 松手后
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rebinds every cell after the step-by-step move notifications. The delete zone and input
        // are then switched off through the listener.
        adapter.notifyDataSetChanged();
        if(null != dragListener) {
            ReleaseStateCallback releaseStateCallback = (ReleaseStateCallback) dragListener;
            releaseStateCallback.setDeleteZoneActive(false);
            releaseStateCallback.setInputVisible(false);
        }
        dragging=false;
        if (dragListener != null) {
            Log.d("是否执行了这边","clearView");
            ReleaseStateCallback releaseStateCallback = (ReleaseStateCallback) dragListener;
            Log.d("drag数据大小：",""+ releaseStateCallback.fragment.photoPaths.size());

            // 1,首先刷新整个列表
            // 2,刷新当前页的所有view
            // 3,控件大小刷新
            // 4,绑定事件
            if(Looper.getMainLooper() == Looper.myLooper()){
                Log.d("是不是主线程：","是");
            }
            // Every attached child is reset to full scale and made visible. This undoes any
            // scaling and the INVISIBLE state a drag-delete leaves on its cell, before the
            // fragment relayouts and rebinds its touch listener.
            RecyclerView.LayoutManager layoutManager = releaseStateCallback.fragment.recyclerView.getLayoutManager();
            Log.d("有多少个view",layoutManager.getChildCount()+"个");
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View itemView = layoutManager.getChildAt(i);
                PostArticleImgAdapter.MyViewHolder itemViewHolder = (PostArticleImgAdapter.MyViewHolder)releaseStateCallback.fragment.recyclerView.getChildViewHolder(itemView);
                itemViewHolder.itemContainer.setScaleX(1.0f);
                itemViewHolder.itemContainer.setScaleY(1.0f);
                itemViewHolder.itemView.setVisibility(View.VISIBLE);
                itemViewHolder.thumbnail.setVisibility(View.VISIBLE);
                Log.d("执行了显示操作",i+"position");
            }
            releaseStateCallback.fragment.updateListLayout();
            releaseStateCallback.fragment.bindTouchListener();
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Set here so the checks below take effect. The duration returned is always the default
        // one; this override only adds the release handling.
        dragging=true;
        Log.d("执行抬手动作","asas"+dragging);

        if( mode == 1){

            //拖拽到删除处
            if (dragY >= recyclerView.getHeight() - dragHolder.itemView.getBottom() - AppContext.app.getResources().getDimensionPixelSize(R.dimen.article_post_delete)) {
                Log.d("dbg_dragging_anima","拖拽到删除区域了"+dragY);
                ((ReleaseStateCallback) dragListener).setDeleteZoneActive(true);
                if(dragging==true) {
                    Log.d("实际上是哪个:",""+fromPosition);

                    Log.d("当前拖拽删除的是哪个:",""+(dragHolder.getAdapterPosition()+1));
                    // Both lists lose the same index so they stay aligned. notifyItemRemoved comes
                    // last, so all three calls read the same adapter position.
                    shadowList.remove(dragHolder.getAdapterPosition());
                    imageList.remove(dragHolder.getAdapterPosition());
                    adapter.notifyItemRemoved(dragHolder.getAdapterPosition());
                    // Hidden so the removed cell does not animate back into a slot.
                    dragHolder.itemView.setVisibility(View.INVISIBLE);
                    if (null != dragListener) {
                        ((ReleaseStateCallback) dragListener).setDeleteZoneActive(false);
                        ((ReleaseStateCallback) dragListener).setInputVisible(false);
                    }
                    dragging = false;
                    Log.d("dbg_dragging_anima", "拖拽到删除区域并且抬手删除" + dragY);
                    ReleaseStateCallback releaseStateCallback = (ReleaseStateCallback) dragListener;
                    // The right button stays enabled only if checkAgreeProtocol passes and there
                    // is still content. A photoList of size 1 or less combined with empty text
                    // disables it.
                    if(ReleaseMomentFragment.checkAgreeProtocol(releaseStateCallback.fragment)) {
                        if (releaseStateCallback.fragment.photoList.size() <= 1 && releaseStateCallback.fragment.contentEdit.length() <= 0) {
                            releaseStateCallback.fragment.disableRightButton();
                        } else {
                            releaseStateCallback.fragment.enableRightButton();
                        }
                    }else{
                        releaseStateCallback.fragment.disableRightButton();
                    }

                    dragging = false;
                }
            }else {
                Log.d("dbg_dragging_anima_no","没有拖拽到删除区域"+dragY);
                if(dragging==true){
                    Log.d("dbg_dragging_anima_noup","没有拖拽到删除区并且域抬手"+dragY);
                    // Dropped outside the zone: the cell returns to full scale and the lists are
                    // left unchanged.
                    PostArticleImgAdapter.MyViewHolder vholder = ((PostArticleImgAdapter.MyViewHolder) dragHolder);
                    vholder.itemContainer.setScaleX(1.0f);
                    vholder.itemContainer.setScaleY(1.0f);
                    dragging = false;
                }
                Log.d("dbg_dragging_no","没有拖拽到删除区域"+dragY);
                if(View.INVISIBLE ==  dragHolder.itemView.getVisibility()){
                    ((ReleaseStateCallback) dragListener).setInputVisible(false);
                }
                ((ReleaseStateCallback) dragListener).setDeleteZoneActive(false);
            }
        }
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Returning before super.onChildDraw also skips the default drawing of the held item's
        // offset.
        if (dragListener == null) {
            Log.d("dbg_dragging","dragListener == null");
            return;
        }

        // Refreshed on every frame, so the release handler sees the last offset before the finger
        // lifted.
        dragY = dY;
        if (mode == 1) {
            // Uses the same zone test as getAnimationDuration, but here it only lights the zone
            // up; deletion waits for the release.
            if (dY >= recyclerView.getHeight() - viewHolder.itemView.getBottom() - AppContext.app.getResources().getDimensionPixelSize(R.dimen.article_post_delete)) {
                ((ReleaseStateCallback) dragListener).setDeleteZoneActive(true);
                Log.d("dbg_dragging","拖拽到删除区域了"+dY);
            } else {
                Log.d("dbg_dragging_no","没有拖拽到删除区域"+dY);
                if(View.INVISIBLE ==  viewHolder.itemView.getVisibility()){
                    ((ReleaseStateCallback) dragListener).setInputVisible(false);
                }
                ((ReleaseStateCallback) dragListener).setDeleteZoneActive(false);
                Log.e("dbg callback", shadowList.toString());
                Log.e("dbg_callback2", imageList.toString());
            }
        } else if (mode == 2) {
            Log.d("dbg_dragging_preview","跳转位置不对");
            // In preview mode, the scan stops at the first attached cell whose selectedRect is
            // visible and clears dragging there; neither list is changed.
            if(dragging==true){
                PostArticleImgAdapter.MyViewHolder vholder = ((PostArticleImgAdapter.MyViewHolder) viewHolder);
                vholder.itemContainer.setScaleX(1.0f);
                vholder.itemContainer.setScaleY(1.0f);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                for (int i = 0; i < layoutManager.getChildCount(); i++) {
                    View itemView = layoutManager.getChildAt(i);
                    PostArticleImgAdapter.MyViewHolder itemViewHolder = (PostArticleImgAdapter.MyViewHolder) recyclerView.getChildViewHolder(itemView);
                    if(View.VISIBLE == itemViewHolder.selectedRect.getVisibility()){
                        itemViewHolder.getAdapterPosition();
                        Objects.requireNonNull((ReleaseStateCallback) dragListener);
                        dragging=false;
                        break;
                    }
                }
            }
            ((ReleaseStateCallback) dragListener).setInputVisible(false);

            if(View.INVISIBLE ==  viewHolder.itemView.getVisibility()){
                ((ReleaseStateCallback) dragListener).setInputVisible(false);
            }
            ((ReleaseStateCallback) dragListener).setDeleteZoneActive(false);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * 选中item做操作
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag shows the input view through the listener; every other state
        // goes straight to the default handling.
        if(ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            if (null != dragListener) {
                ((ReleaseStateCallback) dragListener).setInputVisible(true);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
