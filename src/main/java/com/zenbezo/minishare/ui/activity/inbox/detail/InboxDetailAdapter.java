/*
 * Binds a list of File rows that the user can select through SpecialSwitchAdapter's selection set.
 * Each row picks its icon by file type, shows a size, and fills a description line only for
 * folders (direct child count), audio files and APKs. An image-only view of the data supports
 * deselecting all selected images and finding a file's index among the images. The select area's
 * click handler is re-bound on each getView so it always acts on the row's current position.
 */
package com.zenbezo.minishare.ui.activity.inbox.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.job.AppHelper;
import image.cache.ImageCaches;
import app.util.common.AppUtil;
import app.ui.checkable.CheckableItem;
import app.file2.FileUtils2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;

import java.io.File;
import java.util.ArrayList;

public class InboxDetailAdapter extends SpecialSwitchAdapter<File> {

    /**
     * Check state comes from the adapter's selection (hasSelected), and select mode from the
     * adapter's mIsSelectMode, so every holder reflects shared adapter state.
     */
    public class DetailViewHolder extends CheckableItem {
        public ImageView iconImage;
        public View layoutSelect;
        public TextView titleText;
        public TextView sizeText;
        public TextView descText;
        public TextView installStateText;

        @Override
        public boolean isItemChecked(Object o) {
            boolean bool = false;
            File file = (File) o;
            if (hasSelected(file)) {
                bool = true;
            }
            return bool;
        }

        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }
    }

    public InboxDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Loops over a copy because switchItem toggles selection and may change the collection being
     * walked. Toggling a selected image unselects it, so every selected image ends up cleared,
     * followed by one redraw.
     */
    public void disSelectImage() {
        for (File f : new ArrayList<>(getSelectItems())) {
            if (FileUtils2.isImageFile(f) && hasSelected(f)) {
                switchItem(f);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilt on every call in getData order, so each call costs a full scan.
     */
    public ArrayList<File> getImageList() {
        ArrayList<File> imageList = new ArrayList<>();
        for (File f : getData()) {
            if (FileUtils2.isImageFile(f)) {
                imageList.add(f);
            }
        }
        return imageList;
    }

    /**
     * Index within the image-only list, not the full data. It is -1 for a non-image or a file not
     * in the data, and matching uses File.equals.
     */
    public int getImagePosition(File file) {
        return getImageList().indexOf(file);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DetailViewHolder holder;
        if (convertView == null) {
            holder = new DetailViewHolder();
            convertView = View.inflate(getContext(), R.layout.listitem_comm_file, null);

            holder.iconImage = ((ImageView) convertView.findViewById(R.id.imageview_icon));
            holder.titleText = ((TextView) convertView.findViewById(R.id.textview_title));
            holder.sizeText = ((TextView) convertView.findViewById(R.id.textview_size));
            holder.descText = ((TextView) convertView.findViewById(R.id.textview_desc));
            holder.installStateText = ((TextView) convertView.findViewById(R.id.textview_appinstallstate));
            holder.checkIcon = ((ImageView) convertView.findViewById(R.id.imageview_select));
            holder.layoutSelect = convertView.findViewById(R.id.layout_select);

            convertView.setTag(holder);
        } else {
            holder = ((DetailViewHolder) convertView.getTag());
        }

        // Re-bound on every getView because recycled views would otherwise act on the position
        // they were first built for. The order is: tip for an empty folder, toggle, redraw this
        // row, then notify the listener.
        holder.layoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = getItem(position);
                tipSelectEmptyFolder(f);
                switchItem(f);
                holder.updateView(f);
                if (mListener != null) {
                    mListener.onSpecialSelect();
                }
            }
        });

        File item = getItem(position);
        boolean isFolder = item.isDirectory();
        String fileName = item.getName();
        String absolutePath = item.getAbsolutePath();
        // Folders get a fixed grey icon. Files that are not APK, image, video or MP3 get a type
        // icon bitmap from the large file cache. The remaining four types go through
        // AppHelper.displayImage with that cache.
        if (isFolder) {
            holder.iconImage.setImageResource(R.mipmap.ic_comm_folder_grey);
        } else if (!FileUtils2.isApkName(fileName) && !FileUtils2.isImageName(fileName)
                && !FileUtils2.isVideoName(fileName) && !FileUtils2.isMp3Name(fileName)) {
            holder.iconImage.setImageBitmap(ImageCaches.getLargeFileCache().getFileTypeIcon(item));
        } else {
            AppHelper.displayImage(holder.iconImage, item, ImageCaches.getLargeFileCache(), null);
        }
        holder.titleText.setText(item.getName());
        // Folder sizes come from FileUtils2.getFileSize and the short format, while plain files
        // use formatFileSize on the File directly.
        if (isFolder) {
            holder.sizeText.setText(FileUtils2.formatSizeShort(FileUtils2.getFileSize(item)));
        } else {
            holder.sizeText.setText(FileUtils2.formatFileSize(item));
        }
        if (isFolder) {
            holder.descText.setVisibility(View.VISIBLE);
            // number of direct children; an unreadable folder counts as empty
            String[] children = item.list();
            int childCount = children != null ? children.length : 0;
            holder.descText.setText(String.format(AppUtil.getStringOrEmpty(R.string.comm_files_num_in_folder), new Object[]{Integer.valueOf(childCount)}));
        }
        // Audio rows hand the path, title view and description view to AppUtil.loadIcon, which may
        // write into both.
        boolean isAudio = FileUtils2.isMp3Name(fileName);
        if (isAudio) {
            holder.descText.setVisibility(View.VISIBLE);
            AppUtil.loadIcon(absolutePath, holder.titleText, holder.descText);
        }
        boolean isApk = FileUtils2.isApkName(fileName);
        if (isApk) {
            holder.descText.setVisibility(View.VISIBLE);
            AppUtil.loadThumbnail(absolutePath, holder.descText, holder.installStateText);
        }
        // Recycled rows may carry views left visible by an earlier file type, so the install-state
        // and description visibilities are set on every bind. The description stays visible only
        // for folders, audio and APKs.
        if (!isApk) {
            holder.installStateText.setVisibility(View.GONE);
        }
        if ((!isFolder) && (!isAudio) && (!isApk)) {
            holder.descText.setVisibility(View.GONE);
        }
        holder.updateView(item);

        holder.layoutSelect.setVisibility(View.VISIBLE);
        return convertView;
    }
}
