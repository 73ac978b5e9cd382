/*
 * Shows a dialog whose layout holds a grid of four fixed instruction cards, each with an image, an
 * HTML-formatted title and a plain description. The Builder picks the layout. onCreate finds the
 * grid, attaches a GridAdapter and hands it the list built by getDesInfo. The adapter copies that
 * list and binds each card through a ViewHolder kept in the cell's tag.
 */
package com.zenbezo.minishare.ui.dialog.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.dialog.base.BaseDialog;

import java.util.ArrayList;

public class AuthSdcardDialog extends BaseDialog {

    /**
     * Sets only the layout resource; every other setting comes from BaseDialog.Builder.
     */
    public static class Builder extends BaseDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
            layoutId = R.layout.dialog_auth_sdcard;
        }
    }

    /**
     * Caches the three child views of one grid cell, so each inflated cell looks them up once
     * instead of on every bind.
     */
    public static class ViewHolder {
        public TextView desc1;
        public TextView desc2;
        public ImageView icon;
    }

    public static class GridAdapter extends BaseAdapter {
        
        private Context mContext;
        
        /**
         * The adapter's own list; setList replaces its contents rather than keeping the caller's
         * list object.
         */
        private ArrayList<DescInfo> mList = new ArrayList<>();

        public GridAdapter(Context context) {
            this.mContext = context;
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public DescInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id points to whatever item sits at that
            // position after a setList call.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated and tagged with a new holder only when no recycled view is
            // offered; a recycled view already carries its holder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.listitem_dialog_select_sdcard, null);
                holder.desc1 = convertView.findViewById(R.id.tv_desc1);
                holder.desc2 = convertView.findViewById(R.id.tv_desc2);
                holder.icon = convertView.findViewById(R.id.iv_desc);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            DescInfo descInfo = getItem(position);
            // The title string is parsed as HTML so markup inside the resource is styled, while
            // the description is set straight from its resource id.
            holder.desc1.setText(Html.fromHtml(mContext.getString(descInfo.titleRes)));
            holder.desc2.setText(descInfo.descRes);
            holder.icon.setImageResource(descInfo.imageRes);
            return convertView;
        }
        
        /**
         * Clears first, so a null or empty list leaves the grid empty; notifyDataSetChanged then
         * makes the grid rebind in either case.
         */
        public void setList(ArrayList<DescInfo> list) {
            mList.clear();
            if (list != null && !list.isEmpty()) {
                mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public class DescInfo {
        public int imageRes;
        public int titleRes;
        public int descRes;
    }

    public AuthSdcardDialog(Builder builder) {
        super(builder);
    }
    
    /**
     * Builds the four cards in display order, each from matching image, title and description
     * resources; a new DescInfo is created per entry so the list items do not share one object.
     */
    private ArrayList<DescInfo> getDesInfo() {
        ArrayList<DescInfo> list = new ArrayList<>();
        DescInfo info = new DescInfo();
        info.imageRes = R.mipmap.img_dialog_select_sdcard_1;
        info.titleRes = R.string.selectsdcard_dialog_tip_1_1;
        info.descRes = R.string.selectsdcard_dialog_tip_1_2;
        list.add(info);
        
        info = new DescInfo();
        info.imageRes = R.mipmap.img_dialog_select_sdcard_2;
        info.titleRes = R.string.selectsdcard_dialog_tip_2_1;
        info.descRes = R.string.selectsdcard_dialog_tip_2_2;
        list.add(info);
        
        info = new DescInfo();
        info.imageRes = R.mipmap.img_dialog_select_sdcard_3;
        info.titleRes = R.string.selectsdcard_dialog_tip_3_1;
        info.descRes = R.string.selectsdcard_dialog_tip_3_2;
        list.add(info);
        
        info = new DescInfo();
        info.imageRes = R.mipmap.img_dialog_select_sdcard_4;
        info.titleRes = R.string.selectsdcard_dialog_tip_4_1;
        info.descRes = R.string.selectsdcard_dialog_tip_4_2;
        list.add(info);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is attached before setList, so the notify fired inside setList reaches the
        // grid that already shows it.
        GridView gridView = findViewById(R.id.gridview);
        GridAdapter adapter = new GridAdapter(getContext());
        gridView.setAdapter(adapter);
        adapter.setList(getDesInfo());
    }
}
