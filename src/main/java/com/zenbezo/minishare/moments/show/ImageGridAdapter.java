/*
 * Shows a grid of picture URLs through a BaseAdapter. A flag fixed at construction picks the cell
 * layout and whether each cell shows a delete icon. update replaces the list and redraws, and a
 * delete tap empties the list and notifies the DeleteListener. Cell views are reused through an
 * ItemHolder stored as the view's tag.
 */
package com.zenbezo.minishare.moments.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import c.b.a.c_2;
import c.b.a.n.m.i_2;
import c.b.a.r.f_2;

import com.brivanix.zapyago.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DeleteListener callback;
    /**
     * True selects the top-picture layout with a visible delete icon; false selects the
     * add-picture layout with the icon hidden.
     */
    private boolean mBoolean;
    private ArrayList<String> listUrls = new ArrayList<>();

    public ImageGridAdapter(Context context, boolean mBoolean, DeleteListener adeleteListener) {
        this.inflater = LayoutInflater.from(context);
        this.mBoolean = mBoolean;
        this.context = context;
        this.callback = adeleteListener;
    }

    @Override
    public int getCount() {
        return listUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return listUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        // Layout and delete visibility are set only when a new view is made, and recycled views
        // keep them; this holds because the flag never changes after construction.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.item_comment_top_picture, parent, false);
            if (!mBoolean) {
                convertView = inflater.inflate(R.layout.item_comment_add_picture, parent, false);
            }
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.previe_delete);
            if (mBoolean) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        String url = listUrls.get(position);
        //1.加载指定图片
        f_2 options = new f_2()
                .p(R.mipmap.default_error)
                .h(R.mipmap.default_error)
                .f(i_2.a)
                .c();
        c_2.e(context).q(url).C_2(options).J(holder.imageView);
        //2.删除
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any delete tap empties every URL, not just this position. The listener runs
                // next, and then the grid redraws with a count of zero.
                listUrls.clear();
                callback.onDelete();
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    public void update(ArrayList<String> loadedPhotos) {
        // A null argument leaves the current URLs as they are. Otherwise the items are copied in,
        // so later changes to the caller's list reach the adapter only through another update.
        if (loadedPhotos != null) {
            listUrls.clear();
            listUrls.addAll(loadedPhotos);
            notifyDataSetChanged();
        }
    }

    public class ItemHolder {
        public ImageView imageView;
        public ImageView deleteView;
    }

    public interface DeleteListener {
        void onDelete();
    }
}
