/*
 * Shows scanned apps as grid cells with an icon, a label and a selection marker, on top of the
 * multi-select base adapter. The constructor works out one icon height from the screen metrics.
 * getView applies that height to each newly inflated cell and keeps the looked-up views in an
 * AppGridHolder stored as the view's tag, so recycled cells skip the lookups. The holder is an
 * inner class, so its check-state callbacks read the adapter's select mode and selection directly.
 */
package com.zenbezo.minishare.ui.activity.localfile.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.scan.AppInfo;
import image.cache.ImageCaches;
import app.ui.checkable.CheckableItem;
import app.screen.ScreenMetrics;
import app.event.job.AppHelper;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.multiselect.BaseMultiSelectAdapter;

public class AppAdapter extends BaseMultiSelectAdapter<AppInfo> {
    /**
     * Pixel height used for every icon, fixed once per adapter; on a 1080px-wide screen at density
     * 3 it is (1080 - 90) / 4 - 66 = 181.5, cast down to 181.
     */
    private int mImageHeight;

    public AppAdapter(Context context) {
        super(context);
        ScreenMetrics screenMetrics =ScreenMetrics.getInstance();
        // a quarter of the width left after 30dp, less another 22dp
        mImageHeight = (int)((screenMetrics.screenWidth - 30.0F * screenMetrics.density) / 4.0F - screenMetrics.density * 22.0F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGridHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.griditem_comm, null);
            holder = new AppGridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageview);
            holder.icon.setBackgroundResource(0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.icon.getLayoutParams();
            layoutParams.height = mImageHeight;
            holder.icon.setLayoutParams(layoutParams);
            holder.icon.setPadding(0, ScreenMetrics.dpToPx(4f), 0, ScreenMetrics.dpToPx(4f));
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageview_select);
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.title.setVisibility(View.VISIBLE);
            holder.selectLayout = convertView.findViewById(R.id.layout_select);
            holder.selectLayout.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (AppGridHolder) convertView.getTag();
        }
        AppInfo info = getItem(position);
        // This binding runs for recycled cells too, so the icon, label and check state follow the
        // item at this position rather than the cell's previous one.
        AppHelper.displayImage(holder.icon, info, ImageCaches.getAppIconCache(), null);
        holder.title.setText(info.appLabel);
        holder.bindData(info);
        return convertView;
    }

    public class AppGridHolder extends CheckableItem {
        public ImageView icon;

        public TextView title;

        public View selectLayout;

        @Override
        public int getUncheckedResId() {
            return R.drawable.comm_checkbox_unchecked_grid_bg;
        }

        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }

        @Override
        public boolean isItemChecked(Object appInfo){
            return hasSelected((AppInfo) appInfo);
        }

        public void bindData(AppInfo item) {
            updateView(item);
            // The check icon is hidden unless the adapter is in select mode and this item is
            // selected.
            if (!AppAdapter.this.isSelectMode() || !hasSelected(item)) {
                checkIcon.setVisibility(View.GONE);
            }
        }

    }
}
