/*
 * Adapter for a menu list whose items are Integer values. Each value is handed to setDmText in a
 * recycled row view that holds a text view and a divider line, and the divider is hidden on the
 * last row.
 */
package com.zenbezo.minishare.ui.dialog.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import app.ui.base.BaseItem;

public class MenuDialogAdapter extends DmBaseAdapter<Integer> {

    public MenuDialogAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row builds a ViewHolder and stores it as the view's tag; a recycled row takes the
        // holder back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_dialog_menu, null);
            holder = new ViewHolder();
            holder.textView = (DmTextView) convertView.findViewById(R.id.textview);
            holder.divider = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Integer dialogItem = getItem(position);
        holder.textView.setDmText(dialogItem);
        // With 3 items, rows 0 and 1 show the divider and row 2 hides it; both branches are set
        // because a recycled row keeps its old visibility.
        if (position == (getCount() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder extends BaseItem<Integer> {
        public DmTextView textView;
        public View divider;
    }

}
