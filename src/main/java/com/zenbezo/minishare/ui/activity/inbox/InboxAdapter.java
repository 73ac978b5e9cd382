/*
 * Feeds the inbox grid with exactly eight fixed cells. mList holds one icon resource per position,
 * and categoryData holds a parallel count-and-size string pair per position. Placeholder pairs are
 * filled in at construction so getView works before any data arrives. update swaps in a new list
 * only when it has eight entries, keeping every position in range.
 */
package com.zenbezo.minishare.ui.activity.inbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.common.AppUtil;
import app.ui.base.BaseItem;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends DmBaseAdapter<Integer> {

    private List<String[]> categoryData;
    /**
     * Built once in the constructor and shared by every cell's image view, so all icons get the
     * same computed height.
     */
    private ConstraintLayout.LayoutParams mImageLayoutParams;

    public class ViewHolder extends BaseItem<Integer> {
        public ImageView imageView;
        public View layoutTitle;
        public TextView secondTitleText;
        public TextView titleText;
        public TextView descText;
    }

    /**
     * The size check keeps categoryData.get(position) valid for all eight positions; null or
     * wrongly sized lists are dropped without a redraw.
     */
    public void update(List<String[]> d) {
        if (d != null && d.size() == 8) {
            categoryData = d;
            notifyDataSetChanged();
        }
    }

    public InboxAdapter(Context context) {
        super(context);
        categoryData = new ArrayList<>();
        // The icon order defines the category order. getView takes titles from
        // AppUtil.getCategoryNameResId(position), so this order and the incoming data order must
        // match by position.
        mList.add(Integer.valueOf(R.mipmap.ic_comm_apk));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_image));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_video));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_audio));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_document));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_zip));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_folder));
        mList.add(Integer.valueOf(R.mipmap.ic_comm_misc));

        // Height is a quarter of the width left after the 30dp gap, minus 32dp. For example, width
        // 1080 px at density 3 gives (1080 - 90) / 4 - 96 = 151.5, truncated to 151 px.
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        float w = metrics.screenWidth;
        float density = metrics.density;
        // 30dp为间隔，4列布局
        mImageLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                (int) (((w - 30 * density) / 4) - 32 * density));

        // Each pair is shown as second title (count) and description (size).
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
        categoryData.add(new String[]{"(0)", "0 B"});
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells are inflated once and their holder is stored as the tag. Recycled cells reuse
        // the holder, so the one-time setup below (layout params, visibility) is not repeated.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.griditem_comm, null);
            holder = new ViewHolder();
            holder.imageView = ((ImageView) convertView.findViewById(R.id.imageview));
            holder.imageView.setBackgroundResource(0);
            holder.imageView.setLayoutParams(mImageLayoutParams);
            holder.layoutTitle = convertView.findViewById(R.id.layout_title);
            holder.titleText = ((TextView) convertView.findViewById(R.id.textview_title));
            holder.titleText.setVisibility(View.VISIBLE);
            holder.secondTitleText = ((TextView) convertView.findViewById(R.id.textview_second_title));
            holder.secondTitleText.setVisibility(View.VISIBLE);
            holder.descText = ((TextView) convertView.findViewById(R.id.textview_desc));
            holder.descText.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        Integer b = getItem(position);

        holder.imageView.setImageResource(b.intValue());
        holder.titleText.setText(AppUtil.getStringOrEmpty(AppUtil.getCategoryNameResId(position)));
        String[] s = categoryData.get(position);
        holder.secondTitleText.setText(s[0]);
        holder.descText.setText(s[1]);
        return convertView;
    }
}
