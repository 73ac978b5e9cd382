/*
 * List adapter for DmVideo items that shows each item's thumbnail, name and size and toggles
 * selection when the select area of a row is tapped. In select mode 2 it caps the selection at
 * nine: a tap that would make it ten is undone and a toast is shown. Each accepted toggle updates
 * the row's check state and notifies the OnSpecialSelectListener, so the hosting fragment can
 * refresh.
 */
package com.zenbezo.minishare.ui.activity.localfile.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.ui.checkable.CheckableItem;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.video.DmVideo;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.util.comm.VersionUtil;

public class VideoAdapter extends SpecialSwitchAdapter<DmVideo> {
    /**
     * Set by the creating fragment. Only the value 2 changes behaviour here, by enabling the
     * nine-item cap.
     */
    private int mSelectMode;

    public VideoAdapter(Context context, int selectMode) {
        super(context);
        mSelectMode = selectMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated and its subviews are cached in a ViewHolder tag
        // only when convertView is null.
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.listitem_localfile_video, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageview_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            holder.sizeView = (TextView) convertView.findViewById(R.id.textview_size);
            holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.layout_select);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageview_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder holderRef = holder;
        // The listener is replaced on every bind, so a recycled row acts on the position it was
        // last bound to.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DmVideo video = getItem(position);
                // The item is toggled first and the count is checked afterwards. With nine
                // selected, a tenth toggle makes the count 10, so the second switchItem reverts
                // it.
                switchItem(video);
                if ((mSelectMode == 2) && getSelectNum() > 9) {
                    switchItem(video);
                    VersionUtil.showToast(R.string.group_chat_most_select_nine_files);
                } else {
                    holderRef.updateView(getItem(position));
                    if (null != mListener) {
                        mListener.onSpecialSelect();
                    }
                }
            }
        });
        DmVideo video = getItem(position);
        AppHelper.displayImage(holder.iconView, video, ImageCaches.getVideoCache(), null);
        holder.titleView.setText(FileUtils2.getFileNameWithoutExtension(video));
        holder.sizeView.setText(FileUtils2.formatFileSize(video));
        holder.updateView(video);
        return convertView;
    }

    /**
     * Answers CheckableItem's check-state queries: an item counts as checked when the adapter's
     * selection holds it.
     */
    public class ViewHolder extends CheckableItem {
        public ImageView iconView;
        public TextView titleView;
        public TextView sizeView;
        public LinearLayout selectLayout;

        @Override
        public boolean isItemChecked(Object obj) {
            DmVideo video = (DmVideo) obj;
            return hasSelected(video);
        }

        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }
    }
}
