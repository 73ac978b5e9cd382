/*
 * Fills the select-user dialog's list with one row per Peer, showing an avatar, a display name and
 * a select toggle, and stays in select mode from the start. getView reuses rows through a
 * ViewHolder kept as the view tag. The holder's isItemChecked asks the adapter's own selection
 * (hasSelected), so updateView can redraw a row's check state. Clicking a row's select area
 * toggles that peer through switchItem and redraws only that row. Avatar loading shares one
 * ThumbnailCache, built on first use and kept in ImageCaches.avatarOptions, across all rows.
 */
package com.zenbezo.minishare.ui.dialog.list.selectuser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.job.AppHelper;
import image.cache.ImageCaches;
import app.thumbnail.cache.ThumbnailCache;
import app.ui.checkable.CheckableItem;
import app.screen.ScreenMetrics;
import app.transfer.Peer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;

import java.net.URL;

public class SelectUserAdapter extends BaseMultiSelectAdapter<Peer> {

    public SelectUserAdapter(Context context) {
        super(context);
        // Rows start checkable, because the holder's isSelectMode reports this flag, so updateView
        // shows the selection from the first draw.
        mIsSelectMode = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_dialog_select_user, null);
            holder = new ViewHolder();
            holder.avatarView = convertView.findViewById(R.id.imageview_avatar);
            holder.titleView = convertView.findViewById(R.id.textview_title);
            holder.selectLayout = convertView.findViewById(R.id.layout_select);
            holder.checkIcon = convertView.findViewById(R.id.imageview_select);

            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }
        // The listener is set on every bind, not only when the row is inflated, so a recycled row
        // toggles the peer at its current position rather than the one it first showed.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Peer peer = getItem(position);
                switchItem(peer);
                holder.updateView(getItem(position));
            }
        });
        Peer peer = getItem(position);
        try {
            DmCircularImageView avatarView = holder.avatarView;
            // A malformed or null avatar URL throws here. The catch below logs it and skips the
            // avatar, but the name and check state are still set.
            URL url = new URL(peer.getAvatarUrl());
            // shared avatar options, created once with a 46dp size
            if (ImageCaches.avatarOptions == null) {
                // Double-checked locking: the outer check skips the lock once the options exist,
                // and the inner one stops two threads from both building them.
                synchronized (ImageCaches.class) {
                    if (ImageCaches.avatarOptions == null) {
                        int size = ScreenMetrics.dpToPx(46.0F);
                        ImageCaches.avatarOptions = new ThumbnailCache<URL>(size, size, true, true, null);
                    }
                }
            }
            AppHelper.displayImage(avatarView, url, ImageCaches.avatarOptions, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.titleView.setText(peer.profile.displayName);
        holder.updateView(peer);
        return convertView;
    }

    /**
     * Holds a row's views plus the hooks CheckableItem uses; a row counts as checked when the
     * adapter has selected its Peer.
     */
    public class ViewHolder extends CheckableItem {
        public DmCircularImageView avatarView;
        public TextView titleView;
        public LinearLayout selectLayout;

        @Override
        public boolean isItemChecked(Object item) {
            Peer peer = (Peer) item;
            return hasSelected(peer);
        }

        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }
    }
}
