/*
 * Binds a list of Integer items to popup rows, each made of a DmTextView and a divider line. The
 * style set by the popup changes the text layout only of newly inflated rows. The divider is
 * hidden on the last row and shown on all others.
 */
package com.zenbezo.minishare.ui.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.base.BaseItem;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

public class ListPopupWindowAdapter extends DmBaseAdapter<Integer> {
    
    /**
     * Read only when a row is inflated, so a recycled row keeps the layout of the style that was
     * active when it was created.
     */
    private int mStyle = 0;
    
    public ListPopupWindowAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder item = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_popupwindow_list, null);
            item = new ItemViewHolder();
            LinearLayout rootLayout = convertView.findViewById(R.id.layout_root);
            item.text = convertView.findViewById(R.id.textview);
            item.divider = convertView.findViewById(R.id.view_line);
            // Styles 0 and 1 keep the row as inflated; style 2 centers the text vertically and
            // adds 16 dp of padding on both sides.
            if (mStyle == 0 || mStyle == 1) {
            } else if (mStyle == 2) {
                item.text.setGravity(Gravity.CENTER_VERTICAL);
                item.text.setPadding(ScreenMetrics.dpToPx(16), 0, ScreenMetrics.dpToPx(16), 0);
            }
            convertView.setTag(item);
        } else {
            item = (ItemViewHolder) convertView.getTag();
        }
        
        Integer menuName = getItem(position);
        item.text.setDmText(menuName);
        // Set on every bind because a recycled row may have been the last row earlier.
        if (position == getCount() - 1) {
            item.divider.setVisibility(View.GONE);
        } else {
            item.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    
    public void setStyle(int style) {
        this.mStyle = style;
    }
    
    public class ItemViewHolder extends BaseItem<Integer> {
        public DmTextView text;
        public View divider;
    }

}
