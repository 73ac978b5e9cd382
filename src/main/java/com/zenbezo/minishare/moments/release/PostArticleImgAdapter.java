/*
 * Shows a list of image paths as thumbnails in one of two cell layouts. layoutMode 1 uses
 * item_post_activity. Any other value uses item_preview_little_img and outlines the cell at
 * selectedPosition. Positions from 9 onward keep their cell but hide the thumbnail.
 */
package com.zenbezo.minishare.moments.release;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import c.b.a.c_2;
import c.b.a.n.m.i_2;
import c.b.a.r.f_2;

import com.brivanix.zapyago.R;

import java.util.List;

/**
 * <p>Description: 动态裁剪完成后的展示图片和跳转到相册外面的图片</p>
 */
public class PostArticleImgAdapter extends RecyclerView.Adapter {

    /**
     * datas
     */
    public List<String> imageUrls;

    /**
     * 把Layout装换成view
     */
    public final LayoutInflater inflater;

    /**
     * 上下文
     */
    public final Context context;

    /**
     * 选中的位置
     */
    public int selectedPosition;
    /**
     * 1：删除模式的布局，其他为预览布局
     */
    public int layoutMode;


    public PostArticleImgAdapter(Context context, List<String> imageUrls, int layoutMode, int selectedPosition) {
        this.imageUrls = imageUrls;
        this.selectedPosition = selectedPosition;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutMode = layoutMode;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Index 9 and above, the tenth image onward, is bound but hidden, so at most nine
        // thumbnails show while the extra cells still take space.
        if (position >= 9) {
            Log.d("隐藏了啊",position+"");
            //当位置大于等于9的时候，隐藏图片view
            myViewHolder.thumbnail.setVisibility(View.INVISIBLE);
        } else {
            myViewHolder.thumbnail.setVisibility(View.VISIBLE);
        }
        // 在编辑预览界面 展示选中效果
        if (layoutMode != 1) {
            // Every cell is set one way or the other because holders are recycled. Moving the
            // outline needs a rebind of both the old and the new selected cells.
            if (selectedPosition == position) {
                myViewHolder.selectedRect.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.selectedRect.setVisibility(View.INVISIBLE);
            }
        }

        // A fresh options object referring to default_error is built on every bind. It is passed
        // with the path at this position and the thumbnail view.
        f_2 options = new f_2()
                .p(R.mipmap.default_error)
                .h(R.mipmap.default_error)
                .f(i_2.a)
                .c();

        c_2.e(context).q(imageUrls.get(position)).C_2(options).J(myViewHolder.thumbnail);

    }

    public MyViewHolder createViewHolder(ViewGroup parent) {
        // The layout is chosen by layoutMode, not viewType, so all cells of one adapter share a
        // layout. Holders made before layoutMode changes keep the layout they were created with.
        if (layoutMode == 1) {
            return new MyViewHolder(inflater.inflate(R.layout.item_post_activity, parent, false));
        } else {
            return new MyViewHolder(inflater.inflate(R.layout.item_preview_little_img, parent, false));
        }
    }

    /**
     * View Holder
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        public ImageView thumbnail;
        public View selectedRect;
        public View itemContainer;


        /**
         * Any of these is null when the inflated layout lacks that id.
         */
        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.sdv);
            itemContainer =  view.findViewById(R.id.item);
            selectedRect = view.findViewById(R.id.selected_rect);
        }
    }
}
