/*
 * Binds files to list rows that show an icon, name, size and optional detail lines, plus a
 * tappable select area. Tapping that area toggles the file's selection in the adapter, redraws the
 * row's check mark and notifies the registered OnSpecialSelectListener. The inner ViewHolder reads
 * check state and select mode straight from the adapter. Icons come from the shared document
 * cache, either via AppHelper.displayImage or as a stored thumbnail.
 */
package com.zenbezo.minishare.ui.activity.localfile.file.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.ui.checkable.CheckableItem;
import app.util.common.AppUtil;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;

import java.io.File;

public class SubFileAdapter extends SpecialSwitchAdapter<File>
{
    public SubFileAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder p;
        View view;
        // A row is inflated once and then reused. The ViewHolder in its tag keeps the child
        // lookups so they are not repeated on each bind.
        if (convertView == null)
        {
            p = new ViewHolder();
            view = View.inflate(getContext(), R.layout.listitem_comm_file, null);
            p.iconView = (ImageView) view.findViewById(R.id.imageview_icon);
            p.titleView = (TextView) view.findViewById(R.id.textview_title);
            p.sizeView = (TextView) view.findViewById(R.id.textview_size);
            p.descView = (TextView) view.findViewById(R.id.textview_desc);
            p.installStateView = (TextView) view.findViewById(R.id.textview_appinstallstate);
            p.checkIcon = (ImageView) view.findViewById(R.id.imageview_select);
            p.selectLayout = view.findViewById(R.id.layout_select);
            view.setTag(p);
        }
        else
        {
            view = convertView;
            p = (ViewHolder) convertView.getTag();
        }

        // Set again on every bind because a reused row may now stand for another position. The
        // item is fetched anew when the tap happens.
        p.selectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final File file = getItem(position);
                // Order matters: the empty-folder hint comes first, then the selection toggle,
                // then this row's redraw, then the listener so the fragment can refresh.
                tipSelectEmptyFolder(file);
                switchItem(file);
                p.updateView(file);

                if (null != mListener)
                {
                    mListener.onSpecialSelect();
                }
            }
        });

        File file = getItem(position);
        // For a null item no child view is rebound, and the row is returned as it is.
        if (file != null)
        {
            String filename = file.getName();
            // Apk, image, video and mp3 names are drawn via AppHelper.displayImage. Any other file
            // gets the cache's thumbnail set directly.
            if (FileUtils2.isApkName(filename) || FileUtils2.isImageName(filename) || FileUtils2.isVideoName(filename) || FileUtils2.isMp3Name(filename))
            {
                AppHelper.displayImage(p.iconView, file, ImageCaches.getDocumentCache(), null);
            }
            else
            {
                Bitmap bitmap = ImageCaches.getDocumentCache().getThumbnail(file);
                p.iconView.setImageBitmap(bitmap);
            }

            p.sizeView.setText(FileUtils2.formatFileSize(file));

            String path = file.getAbsolutePath();
            boolean isMp3 = FileUtils2.isMp3Name(filename);
            // Reused rows need every visibility set on each bind. Example: song.mp3 shows desc and
            // hides install state, app.apk shows both, and notes.txt hides both.
            if (isMp3)
            {
                p.descView.setVisibility(View.VISIBLE);
                // For mp3 files the path is handed to AppUtil.loadIcon together with the title and
                // desc views, so the title is not set from the file name here.
                AppUtil.loadIcon(path, p.titleView, p.descView);
            }
            else
            {
                p.titleView.setText(file.getName());
            }

            boolean isApk = FileUtils2.isApkName(filename);
            if (isApk)
            {
                p.descView.setVisibility(View.VISIBLE);
                // Apk rows hand the path to AppUtil.loadThumbnail, which receives the desc and
                // install-state views.
                AppUtil.loadThumbnail(path, p.descView, p.installStateView);
            }
            else
            {
                p.installStateView.setVisibility(View.GONE);
            }

            if (!(isMp3 || isApk))
            {
                p.descView.setVisibility(View.GONE);
            }

            p.updateView(file);

            p.selectLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Non-static, so check state and select mode are read from the enclosing adapter on each query
     * instead of being copied into the row.
     */
    public class ViewHolder extends CheckableItem
    {
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        public TextView sizeView;
        public TextView installStateView;
        public View selectLayout;

        @Override
        public boolean isItemChecked(Object data)
        {
            File file = (File) data;

            return SubFileAdapter.this.hasSelected(file);
        }

        @Override
        public boolean isSelectMode()
        {
            return SubFileAdapter.this.mIsSelectMode;
        }
    }
}
