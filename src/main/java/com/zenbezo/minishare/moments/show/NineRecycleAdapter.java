/*
 * Lays out a post's pictures as square cells in a RecyclerView. setItems copies each Picture's url
 * into urls and redraws. Binding wraps each url in a SignedUrl and sets a
 * PhotoPreviewClickListener that carries the adapter and the position. Cell size is chosen when a
 * holder is created, from the number of urls at that moment.
 */
package com.zenbezo.minishare.moments.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import glide.config.SignedUrl;
import app.circle.model.Circle;
import app.circle.model.Picture;
import app.moments.circle.PhotoPreviewClickListener;
import app.screen.ScreenMetrics;

import c.b.a.c_2;
import c.b.a.r.f_2;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.List;

public class NineRecycleAdapter extends RecyclerView.Adapter {
    public ArrayList<String> urls = new ArrayList<>();
    public boolean singleImage;
    public Circle callback;
    public Context context;
    public int spanCount;

    public NineRecycleAdapter(Context context, boolean isSingleImage, Circle callback, int spanCount) {
        this.context = context;
        singleImage = isSingleImage;
        this.callback = callback;
        this.spanCount = spanCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @NonNull
    public ImageHolder createHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nine_single, parent, false);
        ImageHolder holder = new ImageHolder(view);
        return holder;
    }

    /**
     * Replaces the current urls with one entry per picture, keeping their order, then redraws
     * every cell.
     */
    public void setItems(List<Picture> pictures) {
        urls.clear();
        for (Picture picture : pictures) {
            urls.add(picture.url);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageHolder roundHolder = (ImageHolder) holder;
        //加载
        f_2 options = new f_2()
                .p(R.color.black_300)
                .h(R.mipmap.default_error)
                .c();
        // With no context the cell keeps whatever it showed before, but the click listener is
        // still set below.
        if (context != null) {
            c_2.e(context).p(new SignedUrl(urls.get(position))).C_2(options).J(roundHolder.imageView);
        }
        //点击
        roundHolder.imageView.setOnClickListener(new PhotoPreviewClickListener(this, position));
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            //初始化
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Size is fixed per holder at creation from the current url count. One url makes a
            // square half the screen width, e.g. 540x540 on a 1080 px screen. More than one makes
            // a third of the width less the pixels for 30dp, so three cells fit in a row. With no
            // urls the layout's own size stands.
            if(urls.size() == 1){
                itemView.getLayoutParams().width = width / 2;
                itemView.getLayoutParams().height = width / 2;
            }
            if(urls.size()>1){
                itemView.getLayoutParams().width = (width - ScreenMetrics.dpToPx(30.0F)) / 3;
                itemView.getLayoutParams().height = itemView.getLayoutParams().width;
            }
            imageView = itemView.findViewById(R.id.image_single);
            // A 3 px padding on every side leaves a thin gap between neighbouring images.
            imageView.setPadding(3,3,3,3);
        }
    }
}
