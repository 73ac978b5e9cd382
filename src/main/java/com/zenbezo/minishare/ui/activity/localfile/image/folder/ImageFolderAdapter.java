/*
 * Lists image folders as rows in which selecting a folder stands for selecting every image inside
 * it. Selection state lives in the base adapter. The methods here flatten the selected folders
 * into their images, and getSelectNum reports the image total, while getSelectFolderNum and
 * hasSelectedAll keep working in folders. Depending on the select mode, a row either toggles its
 * folder from its select area or shows a navigation arrow instead.
 */
package com.zenbezo.minishare.ui.activity.localfile.image.folder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.image.DmImage;
import com.zenbezo.minishare.manager.file.media.image.DmImageFolder;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;

import app.event.job.AppHelper;
import app.ui.checkable.CheckableItem;
import image.cache.ImageCaches;

import java.io.File;
import java.util.ArrayList;

public class ImageFolderAdapter extends SpecialSwitchAdapter<DmImageFolder> {
    /**
     * Value 1 gives each row a toggle listener on its select area, and value 2 hides that area and
     * shows the arrow. Any other value leaves the row as inflated.
     */
    private int mSelectMode;

    public ImageFolderAdapter(Context context, int selectMode) {
        super(context);
        mSelectMode = selectMode;
    }

    /**
     * Flattens the selected folders into their image files. For example, two selected folders
     * holding 3 and 5 images give 8 files, in folder order and then in each folder's own image
     * order.
     */
    public ArrayList<File> getSelectFiles() {
        ArrayList<DmImageFolder> imageList = getSelectItems();
        ArrayList<File> fileList = new ArrayList<>();
        for (DmImageFolder imageFolder : imageList) {
            fileList.addAll(imageFolder.images);
        }
        return fileList;
    }

    /**
     * Uses the base count because getSelectNum below is overridden to count images. Folder-level
     * checks such as hasSelectedAll need this number.
     */
    public int getSelectFolderNum() {
        return super.getSelectNum();
    }

    /**
     * Same flattening as getSelectFiles, but typed as DmImage for callers that need image fields.
     */
    public ArrayList<DmImage> getSelectImages() {
        ArrayList<DmImageFolder> imageList = getSelectItems();
        ArrayList<DmImage> fileList = new ArrayList<>();
        for (DmImageFolder imageFolder : imageList) {
            fileList.addAll(imageFolder.images);
        }
        return fileList;
    }

    // Counts the images inside the selected folders, not the folders themselves.
    @Override
    public int getSelectNum() {
        int count = 0;
        ArrayList<DmImageFolder> imageList = getSelectItems();
        for (DmImageFolder imageFolder : imageList) {
            count = count + imageFolder.count();
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A new row inflates its layout and caches its views in the tag, and a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_localfile_imagefolder, null);
            holder = new FolderViewHolder();
            holder.icon = ((ImageView) convertView.findViewById(R.id.imageview_icon));
            holder.title = ((TextView) convertView.findViewById(R.id.textview_title));
            holder.num = ((TextView) convertView.findViewById(R.id.textview_num));
            holder.selectLayout = ((LinearLayout) convertView.findViewById(R.id.layout_select));
            holder.checkIcon = ((ImageView) convertView.findViewById(R.id.imageview_select));
            holder.rightArrow = ((ImageView) convertView.findViewById(R.id.imageview_right_arrow));
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        if (mSelectMode == 1) {
            // The listener is set again on every bind, so a recycled row toggles the folder at its
            // current position rather than the one it was first built for.
            final FolderViewHolder finalHolder = holder;
            holder.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DmImageFolder item = getItem(position);
                    switchItem(item);
                    // Refreshes only this row's check state, then notifies the owner so it can
                    // update counts and titles.
                    finalHolder.updateView(item);
                    if (mListener != null) {
                        mListener.onSpecialSelect();
                    }
                }
            });
        } else if (mSelectMode == 2) {
            holder.selectLayout.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.VISIBLE);
        }
        final DmImageFolder item = getItem(position);
        AppHelper.displayImage(holder.icon, item, ImageCaches.getFolderCache(), null);
        holder.title.setText(item.getName());
        // Shows the number of images in the folder, not a file size.
        holder.num.setText(String.valueOf(item.count()));
        holder.updateView(item);
        return convertView;
    }

    @Override
    public boolean hasSelectedAll() {
        // Compares folder counts, so an empty list is never all selected. With 4 folders and 4
        // selected this is true, however many images those folders hold.
        return getCount() != 0 && getSelectFolderNum() == getCount();
    }

    public class FolderViewHolder extends CheckableItem {
        public ImageView icon;
        public TextView num;
        public TextView title;
        public LinearLayout selectLayout;
        public ImageView rightArrow;

        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }

        @Override
        public boolean isItemChecked(Object data) {
            // Casts the bound data, so updateView must be given a DmImageFolder. The checked state
            // comes from the adapter's own selection.
            DmImageFolder imageFolder = (DmImageFolder) data;
            return hasSelected(imageFolder);
        }
    }
}
