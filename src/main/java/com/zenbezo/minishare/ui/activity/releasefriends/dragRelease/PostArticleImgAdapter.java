/*
 * Binds a list of image paths to grid tiles, inflating the post-page tile when layoutType is 1 and
 * the preview thumbnail otherwise, and loads each path into its ImageView with Glide. In preview
 * layouts the tile at selectedPosition shows its selection frame. MyViewHolder exposes the image,
 * the scalable container and the frame, which the drag and click handlers in this package change
 * directly.
 */
package com.zenbezo.minishare.ui.activity.releasefriends.dragRelease;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brivanix.zapyago.R;

import java.util.List;

/**
 * 为了适应发帖子的要求，设定两种类型预览图
 * 1、点击"+"号+小预览图（最多展示9张）
 * 2、超大预览图（点击小预览图展示）
 */
public class PostArticleImgAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final Context context;
    public List<String> paths;
    public int layoutType;//预览图类型：1为发帖页小图，其它为预览页小图
    /**
     * Position whose selection frame is shown in preview layouts; unused when layoutType is 1.
     */
    public int selectedPosition;

    public PostArticleImgAdapter(Context context, List<String> paths, int layoutType, int position) {
        // paths is stored by reference, so edits to the caller's list appear on the next bind once
        // the adapter is notified.
        this.paths = paths;
        selectedPosition = position;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; every tile uses the layout chosen by layoutType.
        return createViewHolder(parent);
    }

    public MyViewHolder createViewHolder(ViewGroup parent) {
        View itemView;

        if (layoutType == 1) {
            itemView = inflater.inflate(R.layout.item_post_activity, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.item_preview_little_img, parent, false);
        }
        return new MyViewHolder(itemView);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holders = (MyViewHolder) holder;
        // Tiles from position 9 onward keep their image invisible, so at most nine show; both
        // branches set visibility because a recycled holder keeps the value from its previous
        // position.
        if (position >= 9) {
            Log.d("隐藏了啊", position + "");
            holders.image.setVisibility(View.INVISIBLE);
        } else {
            holders.image.setVisibility(View.VISIBLE);
        }
        // The frame is set on every bind for the same reason, so only the tile at selectedPosition
        // shows it.
        if (layoutType != 1) {
            if (selectedPosition == position) {
                holders.selectedRect.setVisibility(View.VISIBLE);
            } else {
                holders.selectedRect.setVisibility(View.INVISIBLE);
            }
        }
        RequestOptions requestOptions = new RequestOptions()
                .k(R.mipmap.default_error)
                .g(R.mipmap.default_error)
                .diskCacheStrategy(DiskCacheStrategy.a)
                .c();
        // Glide loads the path asynchronously, and into() on a recycled view replaces any request
        // still pending for its previous position.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(paths.get(position));
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holders.image);

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View itemContainer;
        public View selectedRect;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv);
            itemContainer = itemView.findViewById(R.id.item);
            selectedRect = itemView.findViewById(R.id.selected_rect);
        }


    }
}
