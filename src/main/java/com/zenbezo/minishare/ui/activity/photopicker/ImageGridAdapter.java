package com.zenbezo.minishare.ui.activity.photopicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.job.AppHelper;
import app.file.TimedFileItem;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Grid of the photo picker: an optional camera cell first, then one square thumbnail per photo with
 * a select mark; a tap on the mark goes to the callback, which decides and calls select().
 */
public class ImageGridAdapter extends BaseAdapter {
    public static final int TYPE_CAMERA = 0;
    public static final int TYPE_NORMAL = 1;

    /** Told when the select mark of a photo is tapped. */
    public interface GridClearCallback {
        void onItemSelected(int viewType, TimedFileItem value);
    }

    private final Context context;
    private final GridClearCallback callback;
    private final List<TimedFileItem> items = new ArrayList<>();
    private final HashSet<String> selectedPaths = new HashSet<>();
    private boolean showCamera;
    private boolean showSelectIndicator = true;
    private int itemSize;

    public ImageGridAdapter(Context context, boolean showCamera, int itemSize, GridClearCallback callback) {
        this.context = context;
        this.showCamera = showCamera;
        this.itemSize = itemSize;
        this.callback = callback;
    }

    public void setData(List<TimedFileItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Marks the photos whose paths are given as selected, and only those. */
    public void setDefaultSelected(ArrayList<String> paths) {
        selectedPaths.clear();
        selectedPaths.addAll(paths);
        notifyDataSetChanged();
    }

    /** Flips the photo's selection. */
    public void select(TimedFileItem item) {
        if (!selectedPaths.remove(item.name)) {
            selectedPaths.add(item.name);
        }
        notifyDataSetChanged();
    }

    public void showSelectIndicator(boolean show) {
        showSelectIndicator = show;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean show) {
        if (showCamera != show) {
            showCamera = show;
            notifyDataSetChanged();
        }
    }

    public void setItemSize(int size) {
        if (itemSize != size) {
            itemSize = size;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public TimedFileItem getItem(int position) {
        if (showCamera) {
            return position == 0 ? null : items.get(position - 1);
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            TextView camera = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            camera.setGravity(Gravity.CENTER);
            camera.setText(R.string.photopicker_camera);
            camera.setBackgroundColor(0xFF424242);
            camera.setTextColor(0xFFFFFFFF);
            camera.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            return camera;
        }
        FrameLayout cell;
        ImageView image;
        ImageView mark;
        if (convertView instanceof FrameLayout) {
            cell = (FrameLayout) convertView;
            image = (ImageView) cell.getChildAt(0);
            mark = (ImageView) cell.getChildAt(1);
        } else {
            cell = new FrameLayout(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mark = new ImageView(context);
            int markSize = itemSize / 4;
            cell.addView(mark, new FrameLayout.LayoutParams(markSize, markSize, Gravity.TOP | Gravity.END));
        }
        cell.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        final TimedFileItem item = getItem(position);
        AppHelper.displayImage(image, new File(item.name), ImageCaches.getDefaultFileCache(), null);
        mark.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
        mark.setImageResource(selectedPaths.contains(item.name)
                ? R.drawable.comm_checkbox_checked_bg : R.drawable.comm_checkbox_unchecked_bg);
        mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemSelected(TYPE_NORMAL, item);
                }
            }
        });
        return cell;
    }
}
