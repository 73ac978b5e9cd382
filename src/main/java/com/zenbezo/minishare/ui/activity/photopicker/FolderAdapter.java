package com.zenbezo.minishare.ui.activity.photopicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.job.AppHelper;
import app.file.FileEntry;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder list of the photo picker's popup: "all pictures" first, then each folder with its latest
 * photo as cover, its name and photo count; the chosen row is marked.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    private final List<FileEntry> folders = new ArrayList<>();
    private int selectIndex;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FileEntry> data) {
        folders.clear();
        if (data != null) {
            folders.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectIndex(int index) {
        if (selectIndex != index) {
            selectIndex = index;
            notifyDataSetChanged();
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public int getCount() {
        return folders.size() + 1;
    }

    /** Position 0 is "all pictures" (null); the folders follow. */
    @Override
    public FileEntry getItem(int position) {
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int totalCount() {
        int total = 0;
        for (FileEntry folder : folders) {
            total += folder.children != null ? folder.children.size() : 0;
        }
        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        ImageView cover;
        TextView title;
        TextView count;
        ImageView mark;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            cover = (ImageView) row.getChildAt(0);
            title = (TextView) row.getChildAt(1);
            count = (TextView) row.getChildAt(2);
            mark = (ImageView) row.getChildAt(3);
        } else {
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.folder_padding);
            int coverSize = context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundColor(0xFFFFFFFF);
            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));
            title = new TextView(context);
            title.setPadding(padding, 0, padding, 0);
            title.setTextColor(0xFF212121);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            count = new TextView(context);
            count.setTextColor(0xFF757575);
            row.addView(count);
            mark = new ImageView(context);
            mark.setImageResource(R.drawable.comm_checkbox_checked_bg);
            row.addView(mark);
        }
        FileEntry folder = getItem(position);
        if (folder == null) {
            title.setText(R.string.all_image);
            count.setText(context.getString(R.string.comm_files_num_in_folder, totalCount()));
            cover.setImageResource(R.mipmap.ic_localfile_imagefolder);
            if (!folders.isEmpty() && folders.get(0).latest != null) {
                AppHelper.displayImage(cover, new File(folders.get(0).latest.name), ImageCaches.getDefaultFileCache(), null);
            }
        } else {
            title.setText(folder.title);
            count.setText(context.getString(R.string.comm_files_num_in_folder,
                    folder.children != null ? folder.children.size() : 0));
            if (folder.latest != null) {
                AppHelper.displayImage(cover, new File(folder.latest.name), ImageCaches.getDefaultFileCache(), null);
            }
        }
        mark.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
