/*
 * Binds java.io.File items to list rows that show either one folder's contents or, in root mode,
 * one row per storage volume. getView reuses a ViewHolder kept in the row's tag. It attaches a
 * click handler to the select area that toggles the file's selection and notifies the listener,
 * then calls bindFile. The root-mode flag is adapter-wide state set by the owning fragment before
 * data is shown. It switches every row between volume mode (storage label, size string, arrow, no
 * icon or select area) and file mode (name, size or child count, selectable).
 */
package com.zenbezo.minishare.ui.activity.localfile.file.all;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import image.cache.ImageCaches;
import app.util.common.AppUtil;
import app.ui.checkable.CheckableItem;
import app.usb.StorageVolumeInfo;
import app.usb.VolumeManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllFileAdapter extends SpecialSwitchAdapter<File> {

    /**
     * When true, every item is a volume root, so rows are labeled inner or outer storage instead
     * of by file name; AllFileFragment sets it on each getMedia call.
     */
    private boolean mIsMultiSdcardRoot;

    public void setIsMultiSdcardRoot(boolean isMultiSdcardRoot) {
        mIsMultiSdcardRoot = isMultiSdcardRoot;
    }

    public AllFileAdapter(Context context) {
        super(context);
    }

    // selectView is inherited from CheckableItem
    public class ViewHolder extends CheckableItem {

        public ImageView iconView;
        public TextView titleView;
        public TextView sizeView;
        public TextView descView;
        public TextView installStateView;
        public View selectLayout;
        public ImageView rightArrowView;

        /**
         * Answers from the adapter's selection; the object is cast to File, so only File items may
         * be passed.
         */
        @Override
        public boolean isItemChecked(Object o) {
            File file = (File)o;
            return hasSelected(file);
        }

        /**
         * Exposes the adapter's select-mode flag to the inherited check handling.
         */
        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }

        /**
         * Rows are recycled, so the icon, select area, arrow and install-state visibility are set
         * on every path rather than kept from the previous file.
         */
        public void bindFile(File file) {
            // Images, mp3, video and apk files go through AppHelper.displayImage with the document
            // cache; any other file gets the cache's file-type icon.
            if (FileUtils2.isImageFile(file) || FileUtils2.isMp3Name(file.getName()) || FileUtils2.isVideoName(file.getName()) 
                    || FileUtils2.isApkFile(file)) {
                AppHelper.displayImage(iconView, file, ImageCaches.getDocumentCache(), null);
            } else {
                Bitmap bitmap = ImageCaches.getDocumentCache().getFileTypeIcon(file);
                iconView.setImageBitmap(bitmap);
            }

            // Volume rows hide the icon even though one was just assigned above.
            if (mIsMultiSdcardRoot) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }

            if(mIsMultiSdcardRoot) {
            	// Only removable volumes count; a root whose path starts with one of their paths
            	// gets the outer-storage label, and every other root gets the inner-storage label.
            	// The volume list is fetched again for each bound row.
            	ArrayList<StorageVolumeInfo> USBPorts = new ArrayList<StorageVolumeInfo>();
            	List<StorageVolumeInfo> volumeList = VolumeManager.getInstance().getUsableVolumes();
                for(StorageVolumeInfo info : volumeList) {
                	if(info.removable) {
                		USBPorts.add(info);
                	}
                }
            	boolean contains = false;
            	String path = file.getAbsolutePath();
            	for (StorageVolumeInfo usbItem : USBPorts) {
            		if(path.startsWith(usbItem.path)) {
            			contains = true;
            			break;
            		}
            	}
            	if(contains) {
            		titleView.setText(R.string.localfile_allfile_outer_storage);
            	}else {
            		titleView.setText(R.string.localfile_allfile_inner_storage);
            	}
            } else {
                titleView.setText(file.getName());
            }
            if (mIsMultiSdcardRoot) {
                // sizes[1] is formatted short and sizes[0] formatted full, passed in that order as
                // the two arguments of the sdcard-size string.
                long[] sizes = AppHelper.getStorageSizes(file.getAbsolutePath());
                sizeView.setText(String.format(AppUtil.getStringOrEmpty(R.string.localfile_allfile_sdcard_size), FileUtils2.formatSizeShort(sizes[1]), FileUtils2.formatSize(sizes[0])));
            } else if (file.isDirectory()) {
                int num = 0;
                // File.list returns null for a non-directory or on an I/O error, which is shown as
                // zero children.
                String[] names = file.list();
                if (null != names) {
                    num = names.length;
                }
                sizeView.setText(String.format(AppUtil.getStringOrEmpty(R.string.comm_files_num_in_folder), num));
            } else {
                sizeView.setText(FileUtils2.formatFileSize(file));
            }
            if (FileUtils2.isMp3Name(file.getName())) {
                AppUtil.loadIcon(file.getAbsolutePath(), null, descView);
                installStateView.setVisibility(View.GONE);
            } else if (FileUtils2.isApkFile(file)) {
                AppUtil.loadThumbnail(file.getAbsolutePath(), descView, installStateView);
                installStateView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
                installStateView.setVisibility(View.GONE);
            }
            // Volume rows cannot be selected and show a navigation arrow instead; file rows
            // refresh their check display through updateView.
            if (mIsMultiSdcardRoot) {
                selectLayout.setVisibility(View.GONE);
                rightArrowView.setVisibility(View.VISIBLE);
            } else {
                updateView(file);
                selectLayout.setVisibility(View.VISIBLE);
                rightArrowView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates listitem_comm_file only when no recycled view is given and caches its child views
     * in a ViewHolder tag. The click listener is replaced on every call so it captures the current
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.listitem_comm_file, null);
            holder.iconView = (ImageView)convertView.findViewById(R.id.imageview_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.textview_title);
            holder.sizeView = (TextView)convertView.findViewById(R.id.textview_size);
            holder.descView = (TextView)convertView.findViewById(R.id.textview_desc);
            holder.installStateView = (TextView)convertView.findViewById(R.id.textview_appinstallstate);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.imageview_select);
            holder.selectLayout = convertView.findViewById(R.id.layout_select);
            holder.rightArrowView = (ImageView)convertView.findViewById(R.id.imageview_right_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // tipSelectEmptyFolder runs before switchItem, and updateView runs after it so the check
        // icon reflects the new state.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File file = getItem(position);
                tipSelectEmptyFolder(file);
                switchItem(file);
                holder.updateView(file);
                if (null != mListener) {
                    mListener.onSpecialSelect();
                }
            }
        });
        // Binding errors are printed and swallowed, so a failing file leaves the row showing
        // whatever the reused view last held.
        try {
            holder.bindFile(getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
