package com.zenbezo.minishare.moments.show.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.message.TextContent;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The like / comment popup beside a post's action button. Item 0 is the like toggle (its text is
 * "Like" or "Cancel" as the caller sets it), item 1 opens the comment input.
 */
public class SnsPopupWindow extends PopupWindow {
    private final TextView likeView;
    private final TextView commentView;
    private final List<TextContent> actionItems = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(TextContent item, int position);
    }

    public SnsPopupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.moments_sns_popup, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        likeView = view.findViewById(R.id.digBtn);
        commentView = view.findViewById(R.id.commentBtn);
        actionItems.add(new TextContent(context.getString(R.string.zan_action)));
        actionItems.add(new TextContent(context.getString(R.string.comment_action)));
        likeView.setOnClickListener(new ItemClick(0));
        commentView.setOnClickListener(new ItemClick(1));
        update();
    }

    public List<TextContent> getmActionItems() {
        return actionItems;
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void update() {
        likeView.setText(actionItems.get(0).text);
        commentView.setText(actionItems.get(1).text);
        super.update();
    }

    /** Shows the popup to the left of the anchor, or dismisses it when already shown. */
    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
            return;
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, -content.getMeasuredWidth(), -(anchor.getHeight() + content.getMeasuredHeight()) / 2);
    }

    private class ItemClick implements View.OnClickListener {
        private final int position;

        ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(actionItems.get(position), position);
            }
        }
    }
}
