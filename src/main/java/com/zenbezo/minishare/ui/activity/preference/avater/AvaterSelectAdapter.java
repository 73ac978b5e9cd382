/*
 * Grid adapter that shows a fixed list of avatar resources. Each cell is inflated from one layout
 * and recycled through a ViewHolder kept in the view's tag. A cell's checkmark and mask show
 * whether it matches the one avatar passed to select, compared by id. Its image is loaded only
 * once a positive item size is known. Callers change the selection or the cell size through select
 * and setItemSize, and both redraw every visible cell.
 */
package com.zenbezo.minishare.ui.activity.preference.avater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import c.b.a.c_2;
import c.b.a.f_2;
import c.b.a.g_2;
import com.app.main.ui.activity.preference.avatar.AvatarItem;

import com.brivanix.zapyago.R;

import java.util.ArrayList;

public class AvaterSelectAdapter extends BaseAdapter {

    public ArrayList<AvatarItem> listUrls;
    public Context mContext;
    /**
     * Cell edge length in pixels; zero or less means getView loads no image.
     */
    public int mItemSize;
    public AbsListView.LayoutParams mItemLayoutParams;
    public LayoutInflater inflater;
    /**
     * Last avatar passed to select; null means no cell shows the selected state.
     */
    public AvatarItem selectedAvater;
    public boolean showCamera = true;
    /**
     * When false, getView hides the checkmark and leaves the mask as the recycled view had it.
     */
    public boolean showSelectIndicator = true;

    public class ViewHolder {
        public ImageView imageView;
        public ImageView checkmarkView;
        public View maskView;

        /**
         * Looks up the three child views once and stores itself as the view's tag, so getView can
         * reuse it for recycled views.
         */
        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            checkmarkView = (ImageView) view.findViewById(R.id.checkmark);
            maskView = view.findViewById(R.id.mask);
            view.setTag(this);
        }
    }

    public AvaterSelectAdapter(Context context, ArrayList<AvatarItem> listUrls, boolean showCamera, int itemSize) {
        this.listUrls = listUrls;
        mContext = context;
        mItemSize = itemSize;
        this.showCamera = showCamera;
        mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listUrls.size();
    }

    @Override
    public AvatarItem getItem(int position) {
        return listUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.default_avatar_select, parent, false);
            holder = new ViewHolder(view);
        } else {
            // A recycled view that carries no holder tag cannot be rebound, so a fresh cell is
            // inflated instead.
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                view = inflater.inflate(R.layout.default_avatar_select, parent, false);
                holder = new ViewHolder(view);
            }
        }
        AvatarItem avatarItem = getItem(position);
        if (avatarItem != null) {
            if (showSelectIndicator) {
                holder.checkmarkView.setVisibility(View.VISIBLE);
                // The selected look needs both a matching id and the stored item's selected flag;
                // e.g. select(item with id 3, selected false) leaves cell 3 showing the empty oval
                // with no mask.
                if (selectedAvater != null && selectedAvater.id == avatarItem.id) {
                    if (selectedAvater.selected) {
                        holder.checkmarkView.setImageResource(R.drawable.group_3);
                        holder.maskView.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkmarkView.setImageResource(R.drawable.oval_copy_2);
                        holder.maskView.setVisibility(View.GONE);
                    }
                } else {
                    holder.checkmarkView.setImageResource(R.drawable.oval_copy_2);
                    holder.maskView.setVisibility(View.GONE);
                }
            } else {
                holder.checkmarkView.setVisibility(View.GONE);
            }

            int resourceId = avatarItem.resourceId;
            // Skips loading while the size is not yet positive; a later setItemSize with a
            // positive value redraws the cells and loads the images.
            if (mItemSize > 0) {
                // Load the avatar resource with a version signature, then apply the size and error images
                c.b.a.p.d_2 options = new c.b.a.p.d_2().b(R.mipmap.default_error).a(R.mipmap.default_error)
                        .a(mItemSize, mItemSize).b();
                g_2 requestManager = c_2.d(mContext);
                Integer model = resourceId;
                f_2 requestBuilder = requestManager.e();
                requestBuilder.i = model;
                requestBuilder.l = true;
                c.b.a.l.c_2 signature = c.b.a.q.a.a(requestBuilder.a_3);
                requestBuilder.a(new c.b.a.p.d_2().a(signature));
                requestBuilder.a(options);
                requestBuilder.a(holder.imageView);
            }
        }
        return view;
    }

    /**
     * Replaces the single selection and redraws all cells; passing null returns every checkmark to
     * the empty state.
     */
    public void select(AvatarItem avatarItem) {
        selectedAvater = avatarItem;
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        // Returns early on an unchanged size, so repeated calls do not force a redraw.
        if (mItemSize == size) return;
        mItemSize = size;
        mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
        notifyDataSetChanged();
    }
}
