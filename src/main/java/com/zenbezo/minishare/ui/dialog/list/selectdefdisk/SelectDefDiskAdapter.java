/*
 * Adapter listing disk labels as strings, each with an icon that marks whether its row is the
 * selected one. mSelectPos holds the single selected position, and setSelectPos changes it and
 * redraws the list.
 */
package com.zenbezo.minishare.ui.dialog.list.selectdefdisk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import app.ui.base.BaseItem;

public class SelectDefDiskAdapter extends DmBaseAdapter<String> {

    public class ViewHolder extends BaseItem<String> {
        public TextView titleView;
        public ImageView selectIcon;
    }

    /**
     * Starts at 0, so the first row shows as selected until setSelectPos is called; -1 matches no
     * row.
     */
    private int mSelectPos;

    public SelectDefDiskAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_dialog_select_def_disk, null);
            holder = new ViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.imageview_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(getItem(position));

        // Both icons are set explicitly because a recycled row would otherwise keep the icon of
        // the position it last showed.
        if (mSelectPos == position) {
            holder.selectIcon.setImageResource(R.mipmap.ic_dialog_select_def_disc_selected);
        }else {
            holder.selectIcon.setImageResource(R.mipmap.ic_dialog_select_def_disk_unselected);
        }
        return convertView;
    }

    public void setSelectPos(int pos) {
        mSelectPos = pos;
        // Redraws every visible row so that the old and the new selection both update their icons.
        notifyDataSetChanged();
    }

}
