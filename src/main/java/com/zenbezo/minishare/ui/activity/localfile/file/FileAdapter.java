/*
 * List adapter for five file category rows, each showing the icon from mList and the title from
 * mTitleId at the same position. Rows also show a size text and a count taken from mFileData, but
 * only once that list holds exactly five entries.
 */
package com.zenbezo.minishare.ui.activity.localfile.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseItem;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

import java.util.List;

/**
 * 文件标签适配器
 */
public class FileAdapter extends DmBaseAdapter<Integer> {
    /**
     * Titles indexed by row position; their order must match the icon order added in the
     * constructor.
     */
    private final int[] mTitleId = new int[] {
            R.string.localfile_file_allfile,
            R.string.comm_apk,
            R.string.comm_document,
            R.string.comm_zip,
            R.string.localfile_file_big
    };

    private List<String> mFileData;

    public FileAdapter(Context context) {
        super(context);
        // Adds five icons in mTitleId order, giving five rows; FileFragment opens all files for
        // position 0 and a sub list for 1 to 4.
        this.mList.add(R.mipmap.ic_comm_folder);
        this.mList.add(R.mipmap.ic_comm_apk);
        this.mList.add(R.mipmap.ic_comm_document);
        this.mList.add(R.mipmap.ic_comm_zip);
        this.mList.add(R.mipmap.ic_comm_big);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(getContext(), R.layout.listitem_localfile_file, null);

            holder.icon = view.findViewById(R.id.imageview_icon);
            holder.title = view.findViewById(R.id.textview_title);
            holder.sdcardSize = view.findViewById(R.id.textview_sdcard_available_size);
            holder.count = view.findViewById(R.id.textview_num);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Integer item = this.getItem(position);
        holder.icon.setImageResource(item);
        holder.title.setDmText(this.mTitleId[position]);
        //设置大小文字
        List<String> fileData = this.mFileData;
        if (fileData != null && fileData.size() == 5) {
            String countFormat = fileData.get(position);
            if (holder.sdcardSize != null && holder.count != null) {
                // Each entry is split at its first slash, which stays with the count part: "ab/12"
                // shows "ab" and "/12". With no slash, or one at index 0, the size view is blanked
                // and the whole string goes to the count view.
                int index = countFormat.indexOf("/");

                if (index > 0) {
                    holder.sdcardSize.setText(countFormat.substring(0, index));
                    holder.count.setText(countFormat.substring(index));
                } else {
                    holder.sdcardSize.setText("");
                    holder.count.setText(countFormat);
                }
            }

        }

        return view;
    }

    /**
     * The list is stored whatever its size, but a redraw is requested only for exactly five
     * entries, and getView ignores any other size.
     */
    public void setFileData(final List<String> fileData) {
        this.mFileData = fileData;
        if (this.mFileData != null && this.mFileData.size() == 5) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Per-row view cache kept as the row view's tag so recycled rows skip the findViewById calls.
     */
    public class ViewHolder extends BaseItem<Integer> {
        public ImageView icon;
        public DmTextView title;
        public TextView sdcardSize;
        public TextView count;
    }
}
