package com.zenbezo.minishare.ui.view.scrollmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.client.share.ui.view.scrollmenu.ScrollMenuListener;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of page tabs (an optional icon over a label). One item is selected at a time; a tap
 * selects it and tells the listener.
 */
public class ScrollMenu extends LinearLayout {
    private final List<TextView> items = new ArrayList<>();
    private ScrollMenuListener listener;
    private int selected = -1;

    /** The menu's height in its layouts. */
    private static final int HEIGHT_DP = 48;

    public static int getHeightInDp() {
        return HEIGHT_DP;
    }

    public ScrollMenu(Context context) {
        this(context, null);
    }

    public ScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnScrollMenuListener(ScrollMenuListener listener) {
        this.listener = listener;
    }

    public void addMenuItem(int textResId) {
        addMenuItem(0, textResId);
    }

    public void addMenuItem(int iconResId, int textResId) {
        TextView item = new TextView(getContext());
        item.setText(textResId);
        item.setGravity(Gravity.CENTER);
        if (iconResId != 0) {
            item.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        final int position = items.size();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenu(position, true);
            }
        });
        items.add(item);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected < 0) {
            select(0);
        }
    }

    /**
     * Selects an item and tells the listener (whose page switch skips the page already shown);
     * smooth asks for an animated move, which this plain row does not draw.
     */
    public void clickMenu(int position, boolean smooth) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        select(position);
        if (listener != null) {
            listener.onMenuItemClicked(position);
        }
    }

    /** Labels only: the group header above already shows who is linked. */
    public void switchToGroupLinkStyle() {
        for (TextView item : items) {
            item.setCompoundDrawables(null, null, null, null);
        }
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
            items.get(i).setTextColor(getResources().getColor(i == position
                    ? R.color.scrollmenu_text_selected : R.color.scrollmenu_text_normal, null));
        }
    }
}
