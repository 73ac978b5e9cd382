/*
 * Shows picked image URLs in a RecyclerView panel sized to the soft keyboard. setUrls replaces the
 * list and redraws. Each bound cell gets a PanelImagePreviewListener that carries this adapter and
 * the cell's position. The PictureClickListener passed to the constructor is kept in the public
 * listener field.
 */
package com.zenbezo.minishare.moments.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import c.b.a.c_2;
import c.b.a.n.m.i_2;
import c.b.a.r.f_2;

import app.moments.circle.PanelImagePreviewListener;
import app.moments.widget.panel.KeyboardHelper;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.List;

public class PanelImageAdapter extends RecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    public List<String> urls = new ArrayList<>();
    public PictureClickListener listener;

    public PanelImageAdapter(Context context, PictureClickListener listener) {

        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public PictureHolder createHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_comment_add_picture, parent, false);
        return new PictureHolder(view);
    }

    /**
     * A null argument keeps the current list. Otherwise the items are copied in, so later changes
     * to the caller's list need another setUrls call.
     */
    public void setUrls(ArrayList<String> loadedPhotos) {
        if (loadedPhotos != null) {
            urls.clear();
            urls.addAll(loadedPhotos);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PictureHolder roundHolder = (PictureHolder) holder;
        //加载
        f_2 options = new f_2()
                .p(R.mipmap.default_error)
                .h(R.mipmap.default_error)
                .f(i_2.a);
        c_2.e(context).q(urls.get(position)).C_2(options).J(roundHolder.imageView);
        //点击
        roundHolder.imageView.setOnClickListener(new PanelImagePreviewListener(this, position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    public class PictureHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PictureHolder(View itemView) {
            super(itemView);

            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Every cell is a third of the screen width wide and two fifths of the keyboard height
            // minus 10 tall, with integer division throughout. For example, a 1080 px screen and
            // an 810 px keyboard give a 360 px wide cell that is (800*2)/5 = 320 px tall.
            itemView.getLayoutParams().width = width / 3;
            int height = KeyboardHelper.getKeyboardHeight(context);
            itemView.getLayoutParams().height = (height - 10) * 2 / 5;
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public interface PictureClickListener {
        void onClick(int position);
    }
}
